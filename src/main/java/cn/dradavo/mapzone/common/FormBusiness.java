package cn.dradavo.mapzone.common;

import cn.dradavo.mapzone.common.bean.TabBean;

import com.lorvetec.common.formview.business.IFormBusiness;

import java.util.List;

/**
 * 窗体操作接口。
 *
 */

public interface FormBusiness extends IFormBusiness {

    /**
     * v1使用
     */
    List<TabBean> getTabs(String tableName);
}
