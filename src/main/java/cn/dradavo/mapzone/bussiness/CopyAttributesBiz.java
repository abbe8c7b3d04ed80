/*
 * Copies attribute values from one selected map feature to another feature of the same layer. copy
 * stores a reference (table name and record id) to the single selected feature. paste checks that
 * reference, the layer lock and the current selection, then opens a field chooser. On confirm, the
 * selection is read again and the chosen fields are copied row to row, saved, and the map is
 * redrawn. The chosen field names are remembered per data set and layer in SharedPreferences and
 * preselected next time.
 */
package cn.dradavo.mapzone.bussiness;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.SelectCopyFieldsFragment;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class CopyAttributesBiz {

	/**
	 * Used for SharedPreferences and for the messages and map access in copyAttributes; several
	 * other methods take their own context instead.
	 */
	private Context context;
	private static final String SHARED_PREFERENCES_NAME = "CopyFields";
	private CopyPasteBean copyFeature;
	private SelectCopyFieldsFragment selectCopyFieldsFragment;
	/**
	 * Optional field list set through setFields; when it is non-empty, it is handed to the
	 * chooser.
	 */
	private List<StructField> showFields;
	public CopyAttributesBiz(Context context) {
		this.context = context;
	}

	/**
	 * 复制当前选中要素的属性
	 */
	public void copy(Context context, MapControl mapControl) {
		MZLog.MZStabilityLog("CopyAttributesBiz，执行copy：复制当前选中要素的属性");
		List<MapSelectedObject> featureBeans = getSelectFeatures(mapControl);
		// Only a single selection is copied. A feature outside a FeatureLayer counts as nothing
		// selected, and more than one selection goes to showSelectFeatureView.
		if (featureBeans != null && featureBeans.size() > 0) {
			if (featureBeans.size() == 1) {
				CopyPasteBean bean = mapSelectObj2FeatureBean(featureBeans.get(0));
				if (bean == null) {
					showMessage(context, "请选择要复制的图形");
					return;
				}
				copy(bean);
				toast(context, "复制成功");
			} else {
				showSelectFeatureView(featureBeans);
			}
		} else {
			showMessage(context, "请选择要复制的图形");
		}
	}
	
	private void showSelectFeatureView(List<MapSelectedObject> featureBeans) {

	}

	/**
	 * 复制属性
	 */
	private void copy(CopyPasteBean bean) {
		// Only the table name and id are kept; the row is loaded on the first getDataRow call and
		// reused after that.
		copyFeature = bean;
	}

	/**
	 * 获取复制的对象
	 */
	public CopyPasteBean getCopyFeature() {
		return copyFeature;
	}

	/**
	 * 复制要素的属性到相同图层的另一个要素上
	 */
	public void paste(final Context context, MapControl mapControl) {
		if (copyFeature == null) {
			showMessage(context, "请先复制一个图形，再进行粘贴操作。");
			return;
		}
		// A locked layer stops here; isLayerLocked has already shown the reason.
		if(isLayerLocked(copyFeature.getTableName())){
		return;
		}

		paste(context, getSelectBean(context, mapControl));
	}

	/**
	 * Returns a bean only for exactly one selected feature. Otherwise it shows why and returns
	 * null, which paste treats as a silent stop.
	 */
	private CopyPasteBean getSelectBean(Context context, MapControl mapControl) {
		List<MapSelectedObject> featurebeans = getSelectFeatures(mapControl);
		if (featurebeans != null && featurebeans.size() > 0) {
			if (featurebeans.size() == 1) {
				return mapSelectObj2FeatureBean(featurebeans.get(0));
			} else {
				showMessage(context, "选择多个图形，无法进行粘贴操作。");
			}
		} else {
			showMessage(context, "请先选择一个粘贴图形，再进行粘贴操作。");
		}
		return null;
	}

	private void paste(final Context context, CopyPasteBean bean) {
		MZLog.MZStabilityLog("CopyAttributesBiz，执行paste：将复制要素的属性粘贴到选中的要素");
		if (bean == null) {
			return;
		} else if (copyFeature == null) {
			return;
		} else if (!copyFeature.getTableName().equalsIgnoreCase(bean.getTableName())) {
			showMessage(context, "粘贴的图形和复制的图形不是同一图层，不能执行粘贴操作");
			return;
		} else if (this.copyFeature.equals(bean)) {
			showMessage(context, "粘贴的图形和复制的图形为同一图形，不能执行粘贴操作");
			return;
		}
		showSelectCopyFieldsView(context,new IPasteListen() {
			@Override
			public void onPaste(List<String> fields) {
				if(fields != null && fields.size() > 0){
					// The selection is read again at confirm time, so copyAttributes repeats the
					// layer and identity checks. The context must be a BaseMainActivity.
					BaseMainActivity a = (BaseMainActivity)context;
					CopyPasteBean	bean = getSelectBean(context, a.getMapControl());
					copyAttributes(copyFeature, bean, fields);
				}else {
					showMessage(context, "请选择粘贴的字段。");
				}
			}
		});
	}

	/**
	 * 执行复制
	 */
	private void copyAttributes(CopyPasteBean copy, CopyPasteBean paste, List<String> fields) {
		if (paste == null) {
			return;
		} else if (!copy.getTableName().equalsIgnoreCase(paste.getTableName())) {
			showMessage(context, "粘贴的图形和复制的图形不是同一图层，不能执行粘贴操作");
			return;
		} else if (copy.equals(paste)) {
			showMessage(context, "粘贴的图形和复制的图形为同一图形，不能执行粘贴操作");
			return;
		}
		//保存上次粘贴的字段
		savePasteFields(paste.getTableName(),fields);
		DataRow copyRow = copy.getDataRow();
		DataRow pasteRow = paste.getDataRow();
		if (copyRow == null || pasteRow == null) {
			return;
		}
		// Each value is copied by field name, then the target row is saved once and the map is
		// redrawn asynchronously.
		for (String field : fields) {
			pasteRow.setValue(field, copyRow.getValue(field));
		}
		pasteRow.save();
		((BaseMainActivity) context).getMapControl().getGeoMap().refreshAsync();
		toast(context, "粘贴成功");
	}

	private void savePasteFields(String layerName,List<String> fields){
		// The key is the data name plus the table name, and the value is the comma-joined list;
		// commit writes synchronously.
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		String key = getLayerKey(layerName);
		String value = list2String(fields);
		editor.putString(key,value).commit();
	}

	/**
	 * For example, [NAME, AREA] becomes "NAME,AREA", and an empty list gives "".
	 */
	private String list2String(List<String> fields){
		StringBuilder sb = new StringBuilder();
		for(int i =0;i<fields.size();i++){
			if(i!=0){
				sb.append(",");
			}
			sb.append(fields.get(i));
		}
		return sb.toString();
	}

	/**
	 * 显示复制字段选择界面
	 */
	private void showSelectCopyFieldsView(Context context, IPasteListen pasteListen) {
		// Only one chooser at a time: while a fragment is still alive, this does nothing.
		if(selectCopyFieldsFragment != null && !selectCopyFieldsFragment.isDestroy()){
			return;
		}
		List<String> fields = getLastSelectFields(copyFeature);
		// A null or empty showFields uses the overload without a field list.
		if(showFields == null){
			selectCopyFieldsFragment = SelectCopyFieldsFragment.createInstance(fields,copyFeature,pasteListen);
		}else{
			if(showFields != null && showFields.size() >0) {
				selectCopyFieldsFragment = SelectCopyFieldsFragment.createInstance(fields, copyFeature, pasteListen,showFields);
			}else {
				selectCopyFieldsFragment = SelectCopyFieldsFragment.createInstance(fields, copyFeature, pasteListen);
			}
		}
		// The context must be a FragmentActivity for the chooser to show.
		FragmentActivity fa = (FragmentActivity)context;
		selectCopyFieldsFragment.show(fa);
	}

	public void setFields(List<StructField> fields){
		showFields = fields;
	}

	/**
	 * 关闭选择窗口
	 */
	public void close(){
		if(selectCopyFieldsFragment != null){
			if(!selectCopyFieldsFragment.isDestroy()){
				selectCopyFieldsFragment.close();
			}
			selectCopyFieldsFragment = null;
		}
	}

	/**
	 * Reads the fields that savePasteFields stored for the copied feature's layer; nothing stored
	 * yields an empty list.
	 */
	private List<String> getLastSelectFields(CopyPasteBean bean) {
		String key = getLayerKey(bean.getTableName());
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		String value = sp.getString(key,"");
		return string2List(value);
	}

	/**
	 * Inverse of list2String: "NAME,AREA" gives [NAME, AREA], and "" gives an empty list.
	 */
	private List<String> string2List(String value){
		List<String> list = new ArrayList<>();
		if(!TextUtils.isEmpty(value)){
			String values[] = value.split(",");
			for(String v:values){
				list.add(v);
			}
		}
		return list;
	}

	private String getLayerKey(String tableName){
		// Prefixing the current data name keeps the saved choices of same-named layers in
		// different data sets apart.
		return DataManager.getInstance().getDataName()+"-"+tableName;
	}

	private void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private void showMessage(Context context, String message) {
		String title = MapzoneConfig.getInstance().getAppName();
		AlertDialogs d = AlertDialogs.getInstance();
		d.showAlertDialog(context, title, message);
	}

	private CopyPasteBean mapSelectObj2FeatureBean(MapSelectedObject selectedObject) {
		// Only features in a FeatureLayer have a table; any other container yields null.
		ILayer layer = selectedObject.getContainer();
		if (layer instanceof FeatureLayer) {
			String tableName = ((FeatureLayer) layer).getTable().getTableName();
			String id = selectedObject.getId();
			return new CopyPasteBean(tableName, id);
		}
		return null;
	}

	private List<MapSelectedObject> getSelectFeatures(MapControl mapControl) {
		return mapControl.getGeoMap().getMapSelectedObjects();
	}

	public boolean isShowPasteFragment(){
		if(selectCopyFieldsFragment != null){
			return !selectCopyFieldsFragment.isDestroy();
		}
		return false;
	}

	/**
	 * Forgets the copied feature and closes any open chooser, so the next paste asks for a new
	 * copy first.
	 */
	public void clear() {
		copyFeature = null;
		close();
	}

	private boolean isLayerLocked(String layerName){


		// 数据锁定不能编辑
		Table table = DataManager.getInstance().getTable(layerName);
		Struct struct = null == table ? null : table.getStructInfo();
		// A layer counts as locked when its structure's lock value is set and is not "0". A
		// missing table or structure counts as unlocked.
		if (null != struct && !TextUtils.isEmpty(struct.getIsDataClockValue())
				&& !struct.getIsDataClockValue().equals("0")) {
			// The message uses the layer's display name rather than its table name.
			String name =
					MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(layerName).getName();

			AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name,
					"“" + name + "”图层被锁定，无法编辑");
			return true;
		}
		return false;
	}


	public static class CopyPasteBean {
		private String tableName;
		private String dataId;
		private DataRow dataRow;

		public CopyPasteBean(String tableName, String dataId) {
			this.tableName = tableName;
			this.dataId = dataId;
		}

		public String getTableName() {
			return this.tableName;
		}

		public String getDataId() {
			return this.dataId;
		}

		public DataRow getDataRow() {
			// Queries the table where its auto-increment field equals dataId in quotes, and caches
			// the first row. When nothing matches, the field stays null and the query runs again
			// on the next call.
			if (dataRow == null) {
				Table table = DataManager.getInstance().getTableByName(this.tableName);
				String where = table.getAutoIncrementField() + "='" + this.dataId + "'";
				RecordSet records = table.Query("*", where);
				if (records != null && records.size() > 0) {
					dataRow = records.get(0);
				}
			}
			return dataRow;
		}

		@Override
		public boolean equals(Object obj) {
			// Two beans are equal when their ids match ignoring case. The table name is not
			// compared, so callers compare table names first.
			if (obj instanceof CopyPasteBean) {
				CopyPasteBean bean = (CopyPasteBean) obj;
				return bean.getDataId().equalsIgnoreCase(this.getDataId());
			}
			return false;
		}
	}

	/**
	 * Receives the fields picked in the chooser; a null or empty list shows a message instead of
	 * pasting.
	 */
	public interface IPasteListen{
		void onPaste(List<String> fields);
	}
}
