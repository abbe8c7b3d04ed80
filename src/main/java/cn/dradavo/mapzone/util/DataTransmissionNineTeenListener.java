/*
 * Callbacks a caller supplies around a district-based data transmission. They build per-table
 * upload conditions from a custom option map and react to upload, zdb-upload and per-table
 * download success. They also cover the pre- and post-processing steps around a
 * DataTransmissionCASToDistrict run, where the post step receives the dialog in use and the result
 * map.
 */
package cn.dradavo.mapzone.util;

import android.app.AlertDialog;
import android.content.Context;

import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.tordedor.DataTransmissionCASToDistrict;

import java.util.List;
import java.util.Map;

public interface DataTransmissionNineTeenListener {


	//确定按钮上传表名对应的条件
	public Map<String, Object> getTablecondition(String tablename,Map<String,Object> customOptionMap);
	//更新成功 操作
	public void onUpDataSuccess(Context context);
	//zdb上传成功页面更新
	public void onZDBUpDataSuccess(Context context);
	//下载成功加载的函数
	public boolean onDownLoadSuccess(String tableName,List<TreeAdapterBean> treeAdapterBeans, Context context);
	//区划前处理:主要是字段选择的,更新的
	public Map<String, Object> districtBefore(DataTransmissionCASToDistrict mDataTransmission, boolean isZDBUpLoad);
	//区划后处理:主要是更新zdb上传结果的,下载的日志
	public boolean districtAfter(AlertDialog alertDialogShow,DataTransmissionCASToDistrict mDataTransmission,Map<String, Object> resultData ,String str, Context context);
}
