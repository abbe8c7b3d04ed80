/*
 * Static helpers for actions on the features currently selected on the application's map: opening
 * a detail view, taking a photo for a feature and moving to a feature for navigation. The start
 * methods only switch MainPageStateBiz into an edit or navigation state. The execute methods run
 * an edit through the sketch tool or an EditCommand, and the sketch-tool ones call afterDo when it
 * succeeds. Several of them read the selection from MapzoneApplication's GeoMap and use its first
 * entry.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.view.SelectShowPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands.EditCommand;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.com.mapzone_utils_camera.CameraActivity;

public class EditToolHelper {

	public static void showDetails(final Activity activity) {
		MZLog.MZStabilityLog("");

		ArrayList<MapSelectedObject> objectSelected = (ArrayList<MapSelectedObject>) MapzoneApplication.getInstance()
				.getGeoMap().getMapSelectedObjects();
		// With nothing selected only a toast is shown; runOnUiThread lets the toast appear even
		// when this is called off the UI thread.
		if (objectSelected == null || objectSelected.size() == 0) {

			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "请先选择要素", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// A single selection opens straight away; several selections open a popup listing them,
		// and the chosen one follows the same detail path.
		if (objectSelected.size() == 1) {
			MapSelectedObject mapselectobj = objectSelected.get(0);
			jumpToDetail(mapselectobj,activity);
		} else {

			View rootView = activity.getWindow().getDecorView();
			SelectShowPopupWindow sSPopupWindow = new SelectShowPopupWindow(activity, rootView, objectSelected);
			sSPopupWindow.setOpenDetaileListen(new SelectShowPopupWindow.IOpenDetailedListen() {

				@Override
				public void openDetailed(MapSelectedObject mapSelectedObject) {

					jumpToDetail(mapSelectedObject,activity);
				}
			});
			sSPopupWindow.show();

		}

	}

	private static void jumpToDetail(MapSelectedObject mapSelectedObject, Activity activity) {
		// In landscape on a BaseMainActivity the record opens in the side form with mode 2 and no
		// activity starts. Otherwise only features from a FeatureLayer get a detail screen, and
		// other containers do nothing.
		if(mapSelectedObject ==null){
			return;
		}
		DataRow dataRow = mapSelectedObject.getDataRow();
		String tableName = dataRow.getTableName();
		String id = dataRow.getId();
		if (com.draderio.mapzone.utils.Utils.isLandscape()) {
			if(activity instanceof BaseMainActivity){
				BaseMainActivity baseMainActivity = (BaseMainActivity) activity;
				baseMainActivity.showSideForm(tableName, id, "2");
				return;
			}

		}
		if (mapSelectedObject.getContainer() instanceof FeatureLayer) {
			// The detail activity class is looked up by table name and receives the table name and
			// the row id; the result comes back under request code 117.
			Intent intent = new Intent(activity, APPConfiguration.DetailSettings.getActivityClass(tableName));
			Bundle bundle = new Bundle();
			bundle.putString("tableName",tableName);
			bundle.putString("PRIMARY_KEY", id);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 117);
		}
	}

	public static void takePicture(Context context) {

		ArrayList<MapSelectedObject> objectSelected = (ArrayList<MapSelectedObject>) MapzoneApplication.getInstance()
				.getGeoMap().getMapSelectedObjects();
		// Runs only for exactly one selected object held by a FeatureLayer. Its container is cast to FeatureLayer.
		if (objectSelected.size() != 1 || !(objectSelected.get(0).getContainer() instanceof FeatureLayer)) {
			return;
		}
		FeatureLayer featureLayer = (FeatureLayer) objectSelected.get(0).getContainer();
		DataRow dataRow = objectSelected.get(0).getDataRow();
		
		// The table name comes from the layer's feature class rather than from the row.
		String tableName = featureLayer.getFeatureClass().getName();
		String mzgid = dataRow.getValue("mzguid");
		String pkuid = dataRow.getValue("PK_UID");
		
		// Without camera permission only an error dialog is shown.
		boolean hasCameraPermission = Utils.selfCameraPermissionGranted(context);
		if (hasCameraPermission) {
			String availableSize = FileUtils.getSDAvailableSize();
			// The available size is divided by 1024 twice, so 52428800 becomes 50. Below 10, the
			// camera is not opened. Unmounted storage (null) counts as no space.
			long availableSizeLong = availableSize == null ? 0 : Long.parseLong(availableSize) / 1024 / 1024;
			if (availableSizeLong < 10) {
				AlertDialogs.getInstance().showCustomViewDialog(context, cn.dradavo.mapzone.constances.Constances.app_name, "设备剩余空间不足");
				return;
			}
			Intent intent = new Intent(context, CameraActivity.class);
			// The photo file name and the uniqueness setting come from the table's structure info
			// for this row.
			String fieldName = DataManager.getInstance().getTable(tableName).getStructInfo().getAttachmentFileName(dataRow);
			int unique = DataManager.getInstance().getTable(tableName).getStructInfo().getAttachmentFileUnique();
			// Photos go in a folder keyed by the row's mzguid, or by PK_UID when mzguid is empty.
			// The folder is created before the camera starts.
			String picturePath = MapzoneConfig.getInstance().getMZPicturePath(TextUtils.isEmpty(mzgid) ? pkuid + "" : mzgid, tableName);
			File file = new File(picturePath);
			if (false == file.exists()) {
				file.mkdirs();
			}
			intent.putExtra("camera_picture_dir", picturePath);
			intent.putExtra("camera_picture_name", fieldName);
			intent.putExtra("camera_picture_name_unique", unique);
			context.startActivity(intent);
		} else {
			AlertDialogs.getInstance().showCustomViewDialog(context, cn.dradavo.mapzone.constances.Constances.app_name, "获取照相机权限失败");

		}
	}

	/**
	 * 导航
	 */
	public static GeoPoint navigationToGeometry(Context context) {
		// Makes three checks in order, each ending with a toast and a null return: GNSS must be
		// on, the current location must be known and something must be selected. On success the
		// map moves to the first selected geometry and the centre of its envelope is returned as
		// the navigation target.
		MZLog.MZStabilityLog("");

		if (com.calvira.dradavo.utils.Utils.gpsIsOpen(context) == false) {

			AlertDialogs.showLongToast(context, "GNSS没有打开，请开启GNSS");
			return null;

		}
		if (MapzoneApplication.getInstance().getMainMapControl() != null
				&& MapzoneApplication.getInstance().getMainMapControl().getMyLocationGeoPoint() != null) {

			ArrayList<MapSelectedObject> objectSelected = (ArrayList<MapSelectedObject>) MapzoneApplication
					.getInstance().getGeoMap().getMapSelectedObjects();
			if (objectSelected == null || objectSelected.size() <= 0) {

				AlertDialogs.showLongToast(context, "请先选择需要定位的要素");
				return null;

			}
			DataRow dataRow = objectSelected.get(0).getDataRow();
			IGeometry geometry = (IGeometry) dataRow.getGeometry();
			MapzoneApplication.getInstance().getMainMapControl().getGeoMap().moveTo(geometry);
			return geometry.getEnvelope().getCentrePoint();
		} else {
			AlertDialogs.showLongToast(context, "无法定位当前位置");
			return null;
		}
	}

	public static void startNavigation(GeoPoint startGeo) {

		// The navigation state is set before the popup opens with the given start point.
		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_NAVIGATION);
		MainPageStateBiz.getInstance().showNavViewPop(startGeo);
	}

	public static void startSplit() {

		// Like the other start methods, this only switches the main page state; no feature is
		// changed here.
		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_SPLIT);

	}

	public static void startReshap() {

		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_MATTING);
	}

	public static void startSelectSplit() {

		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_SELECT_SPLIT);
	}

	public static void startCopyLayer() {
		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_COPY_LAYER);
	}
	public static void startCreateLayer() {
		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_CREATEBYSELECT);
	}

	public static void startBufferArea() {
		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_CREATEBUFFERAREA);
	}

	public static void startMerge() {

		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_MERGE);
	}

	public static void executeMerge(MapSelectedObject feaSelected, MapControl mapControl) {
		String uid = feaSelected.getId();
		MZLog.MZStabilityLog("开始执行合并操作，合并对象ID[" + uid + "]");

		// The merge is started for the selected feature's id and finished by the CommandFinish
		// sub-command in the same call.
		EditCommand command = new EditCommand(mapControl);

		command.startMergeFeatureEdit(uid);
		command.doSubCommand("CommandFinish");
	}

	public static void executeSelectSplit(FeatureLayer featureLayer, MapControl mapControl) {

		// Reads the first selected object, so a selection is required. The current layer becomes
		// the target layer, unlike the copy and buffer methods, which use the selected row's
		// table. afterDo runs only when the sketch tool accepts.
		MZLog.MZStabilityLog("");

		MapSelectedObject mapSelectedObject = mapControl.getGeoMap().getMapSelectedObjects().get(0);
		DataRow dataRow = mapSelectedObject.getDataRow();
		MainPageStateBiz.getInstance().setCurrentLayerName(featureLayer.getFeatureClass().getName());
		if (MainPageStateBiz.getInstance().getSketchTool()
				.startSelectSplitFeatureSketch(featureLayer, mapControl)) {

			MainPageStateBiz.getInstance().afterDo();
		}
	}

	/**
	 * 复制到面图层
	 *
	 * @param mapControl 地图控件
	 */
	public static boolean executeCopyLayer(Context context, FeatureLayer featureLayer,MapControl mapControl) {
		// Needs at least one selected object, since get(0) throws on an empty list. The current
		// layer name is set from the selected row's table before the sketch tool copies the
		// feature into featureLayer, and the return value tells whether the copy was made.
		MZLog.MZStabilityLog("执行复制到...");
		// 复制选中的对象到指定的面图斑
		MapSelectedObject mapSelectedObject = mapControl.getGeoMap().getMapSelectedObjects().get(0);
		DataRow dataRow = mapSelectedObject.getDataRow();
		MainPageStateBiz.getInstance().setCurrentLayerName(dataRow.getTableName());
		if (MainPageStateBiz.getInstance().getSketchTool().startCopyLayerFeatureSketch(featureLayer,mapControl)) {
			MZLog.MZStabilityLog("执行复制到已完成");
			MainPageStateBiz.getInstance().afterDo();
			return true;
		} else {
			MZLog.MZStabilityLog("复制过程出错，复制失败");
			return false;
		}
	}

	/**
	 * 缓冲区创建
	 * @param context 上下文
	 * @param mapControl 地图控件
	 * @param buffArea 缓冲区大小
	 */
	public static boolean executeBufferArea(Context context,FeatureLayer featureLayer, MapControl mapControl,
											double buffArea, int type) {
		// Follows the same flow as executeCopyLayer, with the buffer size and type passed through
		// to the sketch tool.
		MZLog.MZStabilityLog("执行缓冲区创建...");
		MapSelectedObject mapSelectedObject = mapControl.getGeoMap().getMapSelectedObjects().get(0);
		DataRow dataRow = mapSelectedObject.getDataRow();
		MainPageStateBiz.getInstance().setCurrentLayerName(dataRow.getTableName());
		if (MainPageStateBiz.getInstance().getSketchTool().startBufferAreaSketch(context, featureLayer, mapControl,
				buffArea, type)) {
			MZLog.MZStabilityLog("执行缓冲区创建已完成");
			MainPageStateBiz.getInstance().afterDo();
			return true;
		} else {
			MZLog.MZStabilityLog("缓冲区创建出错");
			return false;
		}
	}

	/**
	 * 复制到面图层
	 *
	 * @param mapControl        地图控件
	 * @param dataRowCustomized 可自定义的dataRow对象
	 */
	public static boolean executeCopyLayer(Context context, FeatureLayer featureLayer, MapControl mapControl, DataRow dataRowCustomized) {
		// Uses the given row instead of the map selection, so no selection is needed; the current
		// layer name comes from that row's table.
		MZLog.MZStabilityLog("执行复制到...");
		MainPageStateBiz.getInstance().setCurrentLayerName(dataRowCustomized.getTableName());
		if (MainPageStateBiz.getInstance().getSketchTool().startCopyLayerFeatureSketch(featureLayer, mapControl, dataRowCustomized)) {
			MZLog.MZStabilityLog("执行复制到已完成");
			MainPageStateBiz.getInstance().afterDo();
			return true;
		} else {
			MZLog.MZStabilityLog("复制过程出错，复制失败");
			return false;
		}
	}
}
