package cn.dradavo.mapzone.util;

import android.content.Context;

import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.tornelor.ExTableRequest;

import java.util.List;

/**
 * Set by a program on a data download (DataTransmission_new): told when the data arrived; true
 * means the program put it into an existing project, so no new project is made.
 */
public interface DataTransmissionListener {
    boolean onDownLoadSuccess(String selectCode, List<TreeAdapterBean> datas, List<ExTableRequest> tableRequests, Context context);
}
