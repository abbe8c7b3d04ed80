package cn.dradavo.mapzone.listen;

import java.util.List;

import cn.dradavo.mapzone.bean.OtherBuildRequestBean;

/**
 * Set by a program on a data download (DataTransmission_new.setBuildRequestListen) to add its own
 * filters to the tables it requests.
 */
public interface BuildRequestListen {
    List<OtherBuildRequestBean> whereString();
}
