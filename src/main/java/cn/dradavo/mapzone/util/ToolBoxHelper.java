/*
 * Static helpers that the app's screens call to start work elsewhere. They launch the camera,
 * video and photo-grid activities after permission and free-space checks, and send intents with an
 * "intentFlag" to the main screen's broadcast receiver. They also check the preconditions for
 * offline tile download and parameter calculation, run the backup and cache-clearing dialogs, and
 * switch GNSS auto-fix on and off. Other jobs are downloading and installing a companion APK, and
 * opening a GPS panel that projects WGS84 fixes into a layer's coordinate system. Apart from the
 * permission array, all state is read from the application-wide singletons MapzoneApplication,
 * DataManager, MapzoneConfig and AppSettingsConfig.
 */
package cn.dradavo.mapzone.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActivityCompat;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.CoordinateParameterActivity;
import cn.dradavo.mapzone.activity.CreateLayerActivity;
import cn.dradavo.mapzone.activity.DictionaryManagerActivity;
import cn.dradavo.mapzone.activity.GpsControlActivity;
import cn.dradavo.mapzone.activity.TrackRecordActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.GPSPanelListen;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineMapActivity;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec.api.geometry.mzPoint;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.mzform.panel.GpsFragment;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.calvira.dradavo.Interface.IGpsProvider;
import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzDialogOnClickListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemHelper;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTileCache;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.NetworkUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import main.com.mapzone_utils_camera.video.activity.VideoActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ToolBoxHelper {
	/**
	 * Every permission request in this class asks for these two permissions with request code 112.
	 * The activity passed in must handle that code in its permission callback, because no request
	 * resumes the action that triggered it.
	 */
	public static String[] cameraMainifest = new String[] { Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA };

	/**
	 * Passes a null row and mode 0 straight to the five-argument overload, so the permission check
	 * and file naming both happen there.
	 */
	public static void takePicture(Activity activity,String mzGuid,String tableId) {
		takePicture(activity,mzGuid,tableId,null,0);
	}

	/**
	 * Checks the permission here, and the five-argument overload checks it again before
	 * delegating. Without permission the request is sent and the call ends; the caller has to
	 * invoke it again once the permission is granted.
	 */
	public static void takePicture(Activity activity,String mzGuid,String tableId,DataRow dataRow) {
		if (Utils.selfCameraPermissionGranted(activity)) {
			takePicture(activity,mzGuid,tableId,dataRow,0);
		} else {
			ActivityCompat.requestPermissions(activity, cameraMainifest, 112);
		}
	}

	/**
	 * With permission granted, the attachment file name is worked out from the table structure and
	 * the camera is launched. Otherwise only the permission request is sent.
	 */
	public static void takePicture(Activity activity,String mzGuid,String tableId,DataRow dataRow,int mode) {
		if (Utils.selfCameraPermissionGranted(activity)) {
			skipCameraActivity(activity,mzGuid,tableId,dataRow,mode);
		} else {
			ActivityCompat.requestPermissions(activity, cameraMainifest, 112);
		}
	}


	/**
	 * Unlike the other overloads, this one creates no directory and sends no name. It passes the
	 * photo type and the table name of the feature layer that MainPageStateBiz reports as current,
	 * so a current layer must be set before calling it.
	 */
	public static void takePicture(Activity activity,String imgtype) {
		if (Utils.selfCameraPermissionGranted(activity)) {
			// The free-space string is parsed as a long and divided by 1024 twice. A reading of
			// 52428800 gives 50 and passes; any result under 10 stops with a low-space dialog. A
			// null reading counts as 0, so it also stops.
			long freespace = FileUtils.getSDAvailableSize() == null ? 0 : Long.parseLong(FileUtils.getSDAvailableSize()) / 1024 / 1024;
			if (freespace < 10) {
				AlertDialogs.getInstance();
				AlertDialogs.showCustomViewDialog(activity, Constances.app_name, "设备剩余空间不足");
				return;
			}
			Intent intent = new Intent(activity,CameraActivity.class);
			intent.putExtra("takemode",0);
			intent.putExtra(main.java.com.mz_map_adjunct.Constances.TAKEPHOTOTYPE,imgtype);
			intent.putExtra("camera_picture_tableid",
					MapzoneApplication.getInstance().getMainMapControl().getGeoMap()
							.getFeatureLayer(MainPageStateBiz.getInstance().getCurrentLayerName()).getTable().getTableName());
			activity.startActivity(intent);
		} else {
			ActivityCompat.requestPermissions(activity, cameraMainifest, 112);
		}
	}

	/**
	 * The default picture name is the app name with unique 0. Only when both a row and a table id
	 * are present does the table's structure derive the file name from the row's values and supply
	 * the uniqueness setting.
	 */
	private static void skipCameraActivity(Activity activity,String mzguid,String tableId,DataRow dataRow,int mode) {
		String picPath = MapzoneConfig.getInstance().getMZPicturePath(mzguid, tableId);
		String mzPictureName = Constances.app_name;
		int unique = 0;
		if (dataRow != null && !TextUtils.isEmpty(tableId)) {
			mzPictureName = DataManager.getInstance().getTable(tableId).getStructInfo().getAttachmentFileName(dataRow);
			unique = DataManager.getInstance().getTable(tableId).getStructInfo().getAttachmentFileUnique();
		}
		takePicture(activity, mzguid, tableId, picPath,
				mzPictureName, unique,mode);
	}
	
	
	/**
	 * Same as the four-argument overload, but a non-empty attachFileName replaces the name derived
	 * from the table structure.
	 */
	public static void takePicture(Activity activity,String mzGuid,String tableId,DataRow dataRow,String attachFileName) {
		if (Utils.selfCameraPermissionGranted(activity)) {
			takePicture(activity,mzGuid,tableId,dataRow,0,attachFileName);
		} else {
			ActivityCompat.requestPermissions(activity, cameraMainifest, 112);
		}
	}

	public static void takePicture(Activity activity,String mzGuid,String tableId,DataRow dataRow,int mode,String attachFileName) {
		if (Utils.selfCameraPermissionGranted(activity)) {
			skipCameraActivity(activity, mzGuid, tableId, dataRow, mode, attachFileName);
		} else {
			ActivityCompat.requestPermissions(activity, cameraMainifest, 112);
		}
	}

	/**
	 * Resolves the name in the same way as the other skipCameraActivity, then lets an explicit
	 * file name win over both the default and the derived name.
	 */
	private static void skipCameraActivity(Activity activity, String mzguid, String tableId, DataRow dataRow, int mode, String fileName) {
		String picPath = MapzoneConfig.getInstance().getMZPicturePath(mzguid, tableId);
		String mzPictureName = Constances.app_name;
		int unique = 0;
		if (dataRow != null && !TextUtils.isEmpty(tableId)) {
			mzPictureName = DataManager.getInstance().getTable(tableId).getStructInfo().getAttachmentFileName(dataRow);
			unique = DataManager.getInstance().getTable(tableId).getStructInfo().getAttachmentFileUnique();
		}

		// A null or empty fileName leaves the default or derived name unchanged.
		if (!TextUtils.isEmpty(fileName)) {
			mzPictureName = fileName;
		}

		takePicture(activity, mzguid, tableId, picPath,
				mzPictureName, unique,mode);
	}

	/**
	 * @param activity
	 * @param mzguid
	 * @param tableId
	 * @param picPath 保存照片的目录
	 * @param mzPictureName 照片命名的名称
	 * @param unique
	 * @param mode
	 */
	public static void takePicture(Activity activity,String mzguid,String tableId,String picPath,String mzPictureName,int unique,int mode) {
		// This overload checks no permission itself; the shown callers check it before reaching
		// here. It is also the only entry that takes an explicit directory and name.
		long freespace = FileUtils.getSDAvailableSize() == null ? 0 : Long.parseLong(FileUtils.getSDAvailableSize()) / 1024 / 1024;
		if (freespace < 10) {
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(activity, Constances.app_name, "设备剩余空间不足");
			return;
		}
		// Creates the picture directory, including missing parents, so CameraActivity can write
		// into it; the mkdirs result is not checked.
		File dirFile = new File(picPath);
		if (!dirFile.exists()) {
			File file = new File(picPath);
			file.mkdirs();
		}
		String customName = "";
		// The custom appendix name is read only when project data is loaded and a table id is
		// given; otherwise an empty string is sent.
		if(DataManager.getInstance().isLoadData() && !TextUtils.isEmpty(tableId)) {
			customName = DataManager.getInstance().getTable(tableId).getStructInfo().getAppendixCustomName();
		}
		// CameraActivity reads these keys: directory, base name, uniqueness flag, table id,
		// feature guid, capture mode and custom name.
		Intent intent = new Intent(activity,CameraActivity.class);
		intent.putExtra("camera_picture_dir",picPath); //存储图像(父)目录
		intent.putExtra("camera_picture_name",mzPictureName);
		intent.putExtra("camera_picture_name_unique",unique);
		intent.putExtra("camera_picture_tableid",tableId);
		intent.putExtra("camera_picture_guid",mzguid);
		intent.putExtra("takemode",mode);
		intent.putExtra(main.com.mapzone_utils_camera.util.Constances.APPENDIXCUSTOMNAME, customName);
		activity.startActivity(intent);
	}

	/**
	 * Unlike the photo path, a missing permission first shows a dialog. The permission request
	 * runs only when the user confirms, and it asks for the same camera and audio permissions.
	 */
	public static void takeVideo(Activity activity,String mzguid,String tableName,DataRow dataRow) {
		if (Utils.selfVideoPermissionGranted(activity)) {
			skipVideoActivity(activity, mzguid, tableName, dataRow);
		} else {
			AlertDialogs.showCustomViewDialog(activity, Constances.app_name, "获取照相机权限失败", new MzDialogOnClickListener(activity) {
				@Override
				public void onClick_try(DialogInterface dialog, int which) throws Exception {
					ActivityCompat.requestPermissions(activity, cameraMainifest, 112);
				}
			});
		}
	}

	/**
	 * Follows the same naming rules as the photo path, but the directory comes from the video path
	 * for the guid and table.
	 */
	private static void skipVideoActivity(Activity activity, String mzguid, String tableName, DataRow dataRow) {
		String videoPath = MapzoneConfig.getInstance().getMZVidioPath(mzguid, tableName);
		String mzPictureName = Constances.app_name;
		int unique = 0;
		if (dataRow != null && !TextUtils.isEmpty(tableName)) {
			mzPictureName = DataManager.getInstance().getTable(tableName).getStructInfo().getAttachmentFileName(dataRow);
			unique = DataManager.getInstance().getTable(tableName).getStructInfo().getAttachmentFileUnique();
		}
		takeVideo(activity, mzguid, tableName, videoPath,
				mzPictureName, unique);
	}

	/**
	 *
	 * @param activity
	 * @param mzguid
	 * @param tableId
	 * @param videoPath
	 * @param mzPictureName
	 * @param unique
	 */

	public static void takeVideo(Activity activity,String mzguid,String tableId,String videoPath,String mzPictureName,int unique) {
		// Same free-space check as for photos: less than 10 after dividing the parsed value by
		// 1024 twice, or a null reading, stops with a dialog.
		long freespace = FileUtils.getSDAvailableSize() == null ? 0 : Long.parseLong(FileUtils.getSDAvailableSize()) / 1024 / 1024;
		if (freespace < 10) {
			AlertDialogs.showCustomViewDialog(activity, Constances.app_name, "设备剩余空间不足");
			return;
		}
		File dirFile = new File(videoPath);
		if (!dirFile.exists()) {
			File file = new File(videoPath);
			file.mkdirs();
		}
		// VideoActivity gets the same directory, name, uniqueness, table and guid keys as the
		// camera, but no capture mode and no custom name.
		Intent intent = new Intent(activity,VideoActivity.class);
		intent.putExtra("camera_picture_dir",videoPath); //存储图像(父)目录
		intent.putExtra("camera_picture_name",mzPictureName);
		intent.putExtra("camera_picture_name_unique",unique);
		intent.putExtra("camera_picture_tableid",tableId);
		intent.putExtra("camera_picture_guid",mzguid);
		activity.startActivity(intent);
	}

	/**
	 * Shows the pictures of an explicit directory; the boolean extra set to true marks the
	 * directory as local photos.
	 */
	public static void browsePictures(Context activity,String pictureFileDirectory) {
		Intent intent = new Intent(activity, MPhotoGridActivity.class);
		intent.putExtra(main.com.mapzone_utils_camera.util.Constances.SHOW_PHOTO_PARENTPATH,pictureFileDirectory);
		intent.putExtra(main.com.mapzone_utils_camera.util.Constances.SHOW_LOCAL_PHOTO_PARENTPATH,true);
		activity.startActivity(intent);
	}

	/**
	 *
	 * @param activity
	 * @param tableId
	 * @param guid 要素的guid
	 */
	public static void browsePictures(Context activity,String tableId,String guid) {
		String picFileDirectory = getAdjunctParentPath(tableId, guid);
		if(!TextUtils.isEmpty(picFileDirectory)) {
			Intent intent = new Intent(activity, MPhotoGridActivity.class);
			intent.putExtra(main.com.mapzone_utils_camera.util.Constances.SHOW_PHOTO_PARENTPATH, picFileDirectory);
			intent.putExtra("tableName",tableId);
			intent.putExtra("mzguid",guid);
			activity.startActivity(intent);
		}
	}
	//获取父路径
	private static String getAdjunctParentPath(String tableId,String guid) {
		// File.getParent drops the last path element, so "a/b/c" becomes "a/b". A path with no
		// separator gives null, which the caller's isEmpty check treats as empty.
		String picFileDirectory = MapzoneConfig.getInstance().getMZPicturePath(guid, tableId);
		picFileDirectory = new File(picFileDirectory).getParent();
		return picFileDirectory;
	}

	/**
	 * The list goes into the intent as a Serializable ArrayList, so every AbstractAdjunct in it
	 * must be serializable at runtime.
	 */
	public static void browsePictures(Context context,ArrayList<AbstractAdjunct> list) {
		Intent intent = new Intent(context, MPhotoGridActivity.class);
		intent.putExtra("feature_photo_list",list);
		context.startActivity(intent);
	}

	/**
	 * Each of these launchers starts its activity with no extras and no flags, so the context
	 * passed in should be an Activity.
	 */
	public static void skipTrackActivity(Context context) {
		Intent intent = new Intent(context, TrackRecordActivity.class);
		context.startActivity(intent);
	}

	public static void skipOfflineMapActivity(Context context) {
		Intent intent = new Intent(context, OfflineMapActivity.class);
		context.startActivity(intent);
	}

	public static void skipCoordinateParameterActivity(Context context) {
		context.startActivity(new Intent(context,
				CoordinateParameterActivity.class));
	}

	public static void skipDictionaryManagerActivity(Context context) {
		context.startActivity(new Intent(context,
				DictionaryManagerActivity.class));
	}

	public static void skipGpsControlActivity(Context context) {
		context.startActivity(new Intent(context, GpsControlActivity.class));
	}
	/**
	 * The action goes ahead when project data is loaded or when a visible tile layer exists.
	 * Either one supplies a coordinate system to locate against.
	 */
	public static void startCoordinateLocation(Context activity) {
		boolean isLoadingData = DataManager.getInstance().isLoadData();
		if (!isLoadingData && MapzoneApplication.getInstance().getMainMapControl()
				.getTileLayerManager().getTopVisibleLayer() == null) {
			AlertDialogs.getInstance();
			AlertDialogs.showLongToast(activity,
					"没有参照坐标系，请先打开工程数据");
		} else {
			// The main screen's receiver gets a "location" extra and intent flag 106. The
			// broadcast is sent before returning to the home page, so the main screen is handling
			// the request when it comes to the front.
			Bundle bundle = new Bundle();
			bundle.putString("location", "coordinatelocation");
			Intent intent = new Intent();
			intent.setAction(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
			intent.putExtras(bundle);
			intent.putExtra("intentFlag", 106);
			activity.sendBroadcast(intent);
			MapzoneApplication.getInstance().returnHomePage();
		}
	}

	/**
	 * The measure tool needs loaded project data. It sends flag 102 with a marker extra, then
	 * returns to the home page.
	 */
	public static void startMeasure(Context context) {
		if (DataManager.getInstance().isLoadData()) {
			Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
			intent.putExtra("measureTool", "measureTool");
			intent.putExtra("intentFlag", 102);
			context.sendBroadcast(intent);
			MapzoneApplication.getInstance().returnHomePage();
		} else {
			AlertDialogs.getInstance();
			AlertDialogs.showLongToast(context,
                    "没有参照坐标系，请先打开工程数据");
		}
	}

	/**
	 * Only sends flag 112 when data is loaded. Unlike the tool launchers, it does not bring the
	 * home page forward.
	 */
	public static void loginSuccess(Context context) {
		if (DataManager.getInstance().isLoadData()) {
			Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
			intent.putExtra("intentFlag", 112);
			context.sendBroadcast(intent);
		} else {
			AlertDialogs.getInstance();
			AlertDialogs.showLongToast(context,
					"没有参照坐标系，请先打开工程数据");
		}
	}

	/**
	 * The map layout is saved to XML before flag 113 is broadcast, so the map state is written
	 * before the main screen reacts to the logout. With no data loaded, the method does nothing.
	 */
	public static void exitLogin(Context context) {
		MapControl mapControl = MapzoneApplication.getInstance()
				.getMainMapControl();
		if (DataManager.getInstance().isLoadData()) {
			XmlMapManager.getInstance(context).saveXml(mapControl);
			Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
			intent.putExtra("intentFlag", 113);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Sends flag 114 only when data is loaded and shows nothing otherwise; noticeUploadSuccess
	 * below does the same with flag 115.
	 */
	public static void exitApp(Context context) {
		if (DataManager.getInstance().isLoadData()) {
			Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
			intent.putExtra("intentFlag", 114);
			context.sendBroadcast(intent);
		}
	}

	public static void noticeUploadSuccess(Context context) {
		if (DataManager.getInstance().isLoadData()) {
			Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
			intent.putExtra("intentFlag", 115);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Neither this nor startShowPhotoWall checks for loaded data. They send flags 111 and 116 with
	 * marker extras and return to the home page.
	 */
	public static void startRollingShutter(Context context) {
		Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
		intent.putExtra("ROLLING_SHUTTERTool", "ROLLING_SHUTTERTool");
		intent.putExtra("intentFlag", 111);
		context.sendBroadcast(intent);
		MapzoneApplication.getInstance().returnHomePage();
	}

	public static void startShowPhotoWall(Context context) {
		Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
		intent.putExtra("photowallTool", "photowallTool");
		intent.putExtra("intentFlag", 116);
		context.sendBroadcast(intent);
		MapzoneApplication.getInstance().returnHomePage();
	}

	/**
	 * Navigation needs three things in turn: GNSS switched on, a main map control, and a known
	 * current location point. Each failure shows its own toast.
	 */
	public static void startNavigtion(Context context) {
		if (!com.calvira.dradavo.utils.Utils.gpsIsOpen(context)) {
			AlertDialogs.showLongToast(context, "GNSS没有打开，请开启GNSS");
		} else if (MapzoneApplication.getInstance().getMainMapControl() != null
				&& MapzoneApplication.getInstance().getMainMapControl()
						.getMyLocationGeoPoint() != null) {
			Bundle bundle = new Bundle();
			bundle.putString("naviation", "fromMap");
			Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
			intent.putExtras(bundle);
			intent.putExtra("intentFlag", 103);
			context.sendBroadcast(intent);
			MapzoneApplication.getInstance().returnHomePage();
		} else {
			AlertDialogs.getInstance();
			AlertDialogs.showLongToast(context,
					"无法定位当前位置");
		}
	}

	/**
	 * Flips the stored transparency flag and persists the map XML. It returns the new value, so a
	 * stored false becomes true and true is returned.
	 */
	public static boolean transparent(Context context) {
		MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
		boolean ifTransparent = mapzoneConfig.getMapTransparent();
		mapzoneConfig.setMapTransparent(!ifTransparent);
		XmlMapManager.getInstance(context).saveXml(
				MapzoneApplication.getInstance().getMainMapControl());
		return !ifTransparent;
	}

	/**
	 * Sets the transparency flag explicitly rather than toggling it, then persists the map XML in
	 * the same way.
	 */
	public static void setMapTransparent(Context context,
			boolean transparent) {
		MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
		mapzoneConfig.setMapTransparent(transparent);
		XmlMapManager.getInstance(context).saveXml(
				MapzoneApplication.getInstance().getMainMapControl());

	}
	
	/**
	 * True only when a GPS provider exists and the provider class reports auto-fix as active.
	 */
	public static boolean isInGPSAutoFixing() {
		IGpsProvider gpsProvider = getGpsLocationProvider();
		return gpsProvider != null && GpsLocationProvider.isInGPSAutoFixing();
	}

	/**
	 * Runs the checks for an offline imagery download in order and returns true only after the
	 * main page has been switched to state 7 with the layer's source key. Every false path stops
	 * the download, and most of them show a message.
	 */
	public static boolean downloadMap(Context context) {
		// When the offline district data version setting is 2 and nobody is logged in, an
		// automatic login starts and false is returned. The caller has to ask again after login.
		if (AppSettingsConfig.getInstance().getOffline_get_district_data_version() == 2
				&& LoginSet.userLogin.getLoginInfo() == null) {
			AutoLoginBiz.login(context);
			return false;
		}
		if (!NetworkUtils.isAllowedDownloadOffline(context, true)) {
			return false;
		}
		List<MzWebTileLayer> mzWebTileLayer_List = getVisibleWebTileLayer();

		// getVisibleWebTileLayer always returns a list, so in practice only the empty case stops
		// here.
		if (mzWebTileLayer_List == null || mzWebTileLayer_List.isEmpty()) {
			Toast.makeText(context, "下载离线影像，需要先选择一个在线影像。",
					Toast.LENGTH_LONG).show();
			return false;
		}
		// Exactly one visible online imagery layer is required, because the download state is
		// keyed by a single source key.
		if (mzWebTileLayer_List.size() > 1) {
			final Toast toast = Toast.makeText(context,
					"影像下载，每次只能下载一个影像。",
					Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
		MzWebTileLayer webTileLayer = mzWebTileLayer_List.get(0);
		// A web tile layer that carries a table id is a data basemap, and downloading it is
		// refused.
		if (!TextUtils.isEmpty(webTileLayer.getTileLayerParameter()
				.getTableID())) {
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(context,
					"数据底图禁止下载。");
			return false;
		}
		// The two satellite source keys named by these TileLayerManager constants are refused with
		// a message about the service's call quota.
		if (webTileLayer.getSourceKey().equals(
				TileLayerManager.TIANDITU_SAT_WGS1984_KEY)
				|| webTileLayer.getSourceKey().equals(
				TileLayerManager.TIANDITU_SAT_WGS1984_LABEL_KEY)) {
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(context,"因天地图服务接口调用实行配额管理，并禁止大量频繁调用，天地图相关影像的下载功能暂时关闭。请使用在线模式或是浏览后缓存模式。带来的不便敬请谅解。");
			return false;
		}
		MainPageStateBiz.getInstance().setState(
				7, webTileLayer.getSourceKey());
		return true;
	}
	
	/**
	 * 获取打开的在线影像。
	 */
	private static List<MzWebTileLayer> getVisibleWebTileLayer() {
		List<MzWebTileLayer> webTileLayer_List = MapzoneApplication.getInstance()
				.getMainMapControl().getTileLayerManager().getWebTileLayerList();
		List<MzWebTileLayer> mzWebTileLayer_List = new ArrayList<MzWebTileLayer>();
		for(MzWebTileLayer webTileLayer: webTileLayer_List) {
			if (webTileLayer.getLayerVisible()){
				mzWebTileLayer_List.add(webTileLayer);
			}
		}
		return mzWebTileLayer_List;
	}

	// 新增数据
	public static void createLayer(Context context) {
		boolean isLoadingData = DataManager.getInstance().isLoadData();
		if (isLoadingData) {
			Intent intent = new Intent(context, CreateLayerActivity.class);
			String mzRootPath = MapzoneConfig.getInstance().getString(
					"ZDBPATH");
			intent.putExtra("zdbpath", mzRootPath);

			int srid = MapzoneApplication.getInstance().getMainMapControl()
					.getGeoMap().getOriginCoordinateSystem().getSrid();
			intent.putExtra("coorsric", srid);

			context.startActivity(intent);
		} else {
			Toast.makeText(context, "没有加载地图",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Parameter calculation is allowed only when the map has data layers, a top visible raster
	 * layer, and at least one visible feature layer. At least one feature layer must also fall
	 * into a different coordinate family from the raster, as classified by getSridtype.
	 */
	public static boolean showParameterCalculation(Context context) {

		MapControl mapControl = MapzoneApplication.getInstance()
				.getMainMapControl();
		GeoMap geoMap = mapControl.getGeoMap();

		int sridType = 0;
		boolean vectVisible = false;
		boolean isSameProjType = true; // 图层的投影坐标系是否相同

		if (!geoMap.getDataLayers().isEmpty()) {
			List<FeatureLayer> layerList = geoMap.getFeatureLayers();
			ILayer selTopRasterLayer = mapControl
					.getTileLayerManager().getTopVisibleLayer();
			if (selTopRasterLayer == null) {
				Toast.makeText(context, "当前地图没有影像数据，无法使用此功能",
						Toast.LENGTH_SHORT).show();
				return false;

			} else {
				// The raster's family comes from its coordinate system name. A raster named with
				// "WGS84" gives 1, for example.
				sridType = getSridtype(selTopRasterLayer.getCoordinateSystem()
						.getName());
			}

			// The loop stops at the first visible feature layer. If no layer is visible, or there
			// are no feature layers, vectVisible stays false.
			for (int i = 0; i < layerList.size(); i++) {
				vectVisible = layerList.get(i).getLayerVisible();
				if (vectVisible)
					break;
			}

			// One mismatch is enough. With a raster of family 1 and feature layers of families 1
			// and 3, the second layer sets isSameProjType to false and the tool may open.
			for (int i = 0; i < layerList.size(); i++) {
				int vectType = getSridtype(layerList.get(i)
						.getCoordinateSystem().getName());

				if (sridType != vectType) {
					isSameProjType = false;
					break;
				}
			}
		} else {
			Toast.makeText(context, "没有加载地图",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// 没有可见的矢量图层
		if (!vectVisible) {
			Toast.makeText(context, "当前地图没有可见的矢量数据，无法使用此功能",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// 矢量图层坐标系与当前打开影像坐标系一致，不能使用参数计算工具
		if (isSameProjType) {
			Toast.makeText(context, "当前地图矢量数据的坐标系与打开影像的坐标系相同，无法使用此功能",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// Switches the main page to state 9, which hands control to the calculation tool.
		MainPageStateBiz.getInstance().setState(
				9);
		return true;

	}
	/**
	 * 根据坐标系名称判断属于什么坐标系类型
	 * @param srid 坐标系名称，WGS84、墨卡托、国家2000：1 西安：3 北京：4 其他：0
	 * @return
	 */
	public static int getSridtype(String srid) {
		if (srid.contains("WGS84") || srid.contains("墨卡托") || srid.contains("国家2000")) {
			return 1;
		} else if (srid.contains("西安")) {
			return 3;
		} else if (srid.contains("北京")) {
			return 4;
		}
		return 0;
	}
		
	/**
	 * Builds and shows the backup dialog. It needs an open data set, and the backup runs on
	 * MzCommonTask after the confirm button is pressed.
	 */
	public static void backUpAlertDialog(final Activity context) {
		if (TextUtils.isEmpty(MapzoneConfig.getInstance().getDataName())) {
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(context, Constances.app_name,
					"没有打开数据");
			return;
		}
		final String rootPath = FileUtils
				.getStoragePath(context, true);
		List<String> listPaths = FileUtils
				.getStoragePath(context);
		String utgPath = "";
		// The OTG candidate is the first storage path that is neither the primary external storage
		// nor contains "sd" in lower case. When no path qualifies it stays empty.
		for (String path : listPaths) {
			if (!path.equals(Environment.getExternalStorageDirectory()
					.getAbsolutePath())
					&& !path.toLowerCase().contains("sd")) {
				utgPath = path;
				break;
			}
		}
		final BackupUtils backupUtils = new BackupUtils(rootPath,
				utgPath, context);

		final View dialogView = LayoutInflater.from(context).inflate(
				R.layout.back_up_alertdialog, null);
		final CheckBox back_up_rootpath = (CheckBox) dialogView
				.findViewById(R.id.back_up_rootpath);
		final CheckBox back_up_sdpath = (CheckBox) dialogView
				.findViewById(R.id.back_up_sdpath);
		final CheckBox back_up_utgpath = (CheckBox) dialogView
				.findViewById(R.id.back_up_utgpath);

		TextView last_back_up_path = (TextView) dialogView
				.findViewById(R.id.last_back_up_path);
		TextView last_back_up_time = (TextView) dialogView
				.findViewById(R.id.last_back_up_time);
		// The last backup time is kept as digits in yyyyMMddHHmmss order. It is parsed back into a
		// Date and shown in a readable format; 0 means no backup yet, and the time row is hidden.
		long lastBackUpTime = backupUtils.getLastBackUpTime();
		if (lastBackUpTime == 0) {
			last_back_up_time.setVisibility(View.GONE);

		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = null;
			try {
				date = sdf.parse(lastBackUpTime + "");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			last_back_up_time.setText("上次备份时间:"
					+ new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
							.format(date));
		}

		last_back_up_path.setText("备份路径:" + backupUtils.getBackUp().getPath());

		// 至少保留一个备份位置处于选中状态
		MzOnClickListener clickListener = new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				CheckBox cBox = (CheckBox) v;
				if (v.getId() == R.id.back_up_rootpath) {
					if (!back_up_sdpath.isChecked()
							&& !back_up_utgpath.isChecked()) {
						cBox.setChecked(true);
					}
				} else if (v.getId() == R.id.back_up_sdpath) {
					if (!back_up_rootpath.isChecked()
							&& !back_up_utgpath.isChecked()) {
						cBox.setChecked(true);
					}
				} else if (v.getId() == R.id.back_up_utgpath) {
					if (!back_up_rootpath.isChecked()
							&& !back_up_sdpath.isChecked()) {
						cBox.setChecked(true);
					}
				}
			}
		};
		back_up_rootpath.setOnClickListener(clickListener);
		back_up_sdpath.setOnClickListener(clickListener);
		back_up_utgpath.setOnClickListener(clickListener);

		// Rows for the SD and OTG targets are hidden when BackupUtils reports no such directory or
		// the directory does not exist.
		if (backupUtils.getBackUpToSD() == null
				|| !backupUtils.getBackUpToSD().exists()) {
			dialogView.findViewById(R.id.back_up_sd).setVisibility(View.GONE);
		}
		if (backupUtils.getBackUpToUSBOTG() == null
				|| !backupUtils.getBackUpToUSBOTG().exists()) {
			dialogView.findViewById(R.id.back_up_utg).setVisibility(View.GONE);
		}
		AlertDialogs.getInstance();
		AlertDialogs.showCustomViewDialog(context, dialogView, "数据备份",
				new AlertDialogs.DialogOnClickListener() {
					@Override
					public void onClickListener_try(View view, final Dialog dialog) {
						// The dialog stays open with a toast until at least one location is
						// checked.
						if (!back_up_rootpath.isChecked()
								&& !back_up_sdpath.isChecked()
								&& !back_up_utgpath.isChecked()) {
							Toast.makeText(view.getContext(), "请选择一个备份位置",
									Toast.LENGTH_LONG).show();
							return;
						}
						// doingOperate runs the backups in the background and returns the error
						// list; resultOperate then shows the outcome using that list.
						MzCommonTask backupTask = new MzCommonTask(context,
								R.string.loading, false,
								new CommonTaskListener() {

									@Override
									public void resultCancel(Context context) {

									}

									@Override
									public boolean resultOperate(Context resultContext,
											Object result) {
										@SuppressWarnings("unchecked")
										List<ProjectCheckErrorBean> errorMessageList = (List<ProjectCheckErrorBean>) result;
										// A null or empty error list means every selected backup
										// succeeded.
										if (errorMessageList == null
												|| errorMessageList.isEmpty()|| errorMessageList.size()==0) {
											AlertDialogs.getInstance();
											AlertDialogs.showCustomViewDialog(
													context,
													Constances.app_name, "备份成功");
										} else {
											// With exactly one error, a dialog appears only when
											// its code is 400 or -400. Dismissing that dialog
											// closes the whole app.
											if (errorMessageList.size() == 1) {
												String title=MapzoneConfig.getInstance().getAppName();
												ProjectCheckErrorBean errorBean = errorMessageList.get(0);
												String errorMessage = errorBean.getCheckErrorMesage();
												int errorCode = errorBean.getCheckErrorCode();
												if (Math.abs(errorCode) == 400) {
													AlertDialogs.getInstance();
													AlertDialogs.showCustomViewDialog(resultContext, title,
															errorMessage,
															true,
															new AlertDialogs.DialogOnClickListener() {

																@Override
																public void onClickListener_try(
																		View view,
																		Dialog dialog) {
																	dialog.dismiss();
																	MapzoneApplication.getInstance().closeApp();
																}
															});
												}
											} else {
												// When there are several errors,
												// ProjectValidityCheck shows them all together.
												ProjectValidityCheck.showErrorMessage(
														context,
														errorMessageList);
											}

										}
										// Always returns false once the result has been handled.
										return false;
									}

									@Override
									public Object doingOperate() {
										ArrayList<ProjectCheckErrorBean> errorMessageList = new ArrayList<ProjectCheckErrorBean>();
										try {

											if (back_up_rootpath
													.isChecked()) {
												int state = backupUtils
														.backUp("BACKUP_TO_ROOTPATH",
																errorMessageList);
												if (state != 0) {
													return errorMessageList;
												}

											}

											if (back_up_sdpath.isChecked()) {
												int state = backupUtils.backUp("BACKUP_TO_SDPATH",
														errorMessageList);

												if (state != 0) {
													return errorMessageList;
												}
											}

											if (back_up_utgpath
													.isChecked()) {
												int state = backupUtils.backUp("BACKUP_TO_OTSPATH",
														errorMessageList);

												if (state != 0) {
													return errorMessageList;
												}
											}

										} catch (IOException e) {
											e.printStackTrace();
										}
										return errorMessageList;
									}
								});
						// The choice dialog is dismissed before the task starts, so the task's
						// loading indicator is not stacked on it.
						dialog.dismiss();
						backupTask.execute();
					}
				});
	}
	/**
	 * After confirmation, the tile disk cache is deleted on a new thread and a toast is posted
	 * back on the UI thread. The cast to Activity for runOnUiThread means the context must be an
	 * Activity.
	 */
	public static void showClearDialog(final Context context){
		AlertDialogs.getInstance();
		AlertDialogs.showCustomViewDialog(context, Constances.app_name,
				"确定清除缓存？", false,
				new AlertDialogs.DialogOnClickListener() {

					@Override
					public void onClickListener_try(View view, Dialog dialog) {
						dialog.dismiss();
						// The cancel button only dismisses; any other button goes on to clear the
						// cache.
						if (view.getId() == R.id.dialog_cancel)
							return;
						new Thread() {
							public void run() {
								new TryRunMethod(context) {
									@Override
									public void run_try(Context context)
											throws Exception {
										setActionInfo("清除浏览地图缓存");
										File cacheFile = MapTileCache
												.getDiskCachePath(context);
										deleteDir(cacheFile);
										((Activity) context)
												.runOnUiThread(new MzRunnable(
														context) {
													@Override
													public void run_try(
															Context context)
															throws Exception {
														Toast.makeText(context,
																"缓存清除完成",
																Toast.LENGTH_LONG)
																.show();
													}
												});
									}

									// Recursion deletes the children before their directory,
									// because File.delete cannot remove a directory that is not
									// empty. The return value is not checked by the caller.
									private boolean deleteDir(File dir) {
										if (dir.isDirectory()) {
											File[] files = dir.listFiles();
											for (File file : files) {
												deleteDir(file);
											}
										}
										return dir.delete();
									}
								};
								super.run();
							}
						}.start();
					}
				});
	}

	/**
	 * 开启GNSS自动修正
	 * 
	 */
	public static boolean autoFix(Context context) {
		GpsLocationProvider locationProvider = (GpsLocationProvider) getGpsLocationProvider();

		if (locationProvider != null) {
			if(APPConfiguration.ShortCutLayer.isOpenDistanceRangeControlGNSSAutoFix) {
				// 只有进行中心点范围控制去修正GNSS信号，该功能才会有效
				Location location = locationProvider.getLastKnownLocation();
				if (location == null) {
					AlertDialogs.getInstance();
					AlertDialogs.showLongToast(context,
							"当前无GPS信号，不能进行GNSS纠偏功能！");
					return false;
				}
				// The limit is read from configuration with 200 metres as the default. A fix 250
				// metres from the center is refused with the limit shown in the message.
				float distanceRangeControlMeters = MapzoneConfig.getInstance().getFloatValue(
						"gnss_auto_fix_distance_range_control", 200f);
				boolean isOverRange = isOverGNSSAutoFixDistanceRang(location, distanceRangeControlMeters);
				if (isOverRange) {
					AlertDialogs.getInstance();
					AlertDialogs.showCustomViewDialog(context,
							"当前所在位置距离当前中心点超过" + distanceRangeControlMeters
									+ "米，不能使用GNSS纠偏功能！");
					return false;
				}
			}
		} else {
			// 启动GNSS自动修正失败, GpsLocationProvider is null
			Toast.makeText(context, "启动GNSS自动修正失败, GpsLocationProvider is null",
					Toast.LENGTH_LONG).show();
			return false;
		}
		// The map's center point is handed to the provider as the reference for the correction.
		locationProvider.startAutoFixGPS(MapzoneApplication.getInstance()
				.getMainMapControl().getCenterPoint());
		Toast.makeText(context, "已经启用GNSS自动修正功能！",
				Toast.LENGTH_LONG).show();
		return true;
	}

    /**
     * 判断当前位置与中心位置的距离差是不是超过GNSS的控制范围
     *
     * @param location
     * @param distanceRangeControlMeters
     * @return
     */
	private static boolean isOverGNSSAutoFixDistanceRang(Location location, float distanceRangeControlMeters) {
		// 当前位置
		mzPoint wgs84Point = new mzPoint(location.getLongitude(), location.getLatitude());
		// 当前位置与地图中心点的距离
		double distance = FileUtils.distance(
				new GeoPoint(CoordinateSystem.createWGS84(), wgs84Point),
				MapzoneApplication.getInstance().getMainMapControl().getCenterPoint());
		// The comparison is strict, so a fix exactly at the limit distance is still accepted.
		return distance > distanceRangeControlMeters;
	}

	/**
	 * Reads the provider from the application's LocationService, so the service must already
	 * exist. The provider itself may be null, which callers check.
	 */
	private static IGpsProvider getGpsLocationProvider() {
		LocationService locationService = MapzoneApplication.getInstance()
				.getLocationService();
		return locationService.getGpsLocationProvider();
	}

	/**
	 * For each saved pair of source and target srids, registers a three-parameter ellipsoid
	 * transformer with all three parameters zero. Integer.parseInt throws NumberFormatException
	 * for a null or non-numeric srid string.
	 */
	public static void removeGPSCoordinate(
			ArrayList<GPSCoordinateParameterBean> gpsCoordinateList) {
		for (int i = 0; i < gpsCoordinateList.size(); i++) {
			GPSCoordinateParameterBean gpsCoordinateParameterBean = gpsCoordinateList
					.get(i);
			int SourceSrid = Integer.parseInt(gpsCoordinateParameterBean.getSourceSrid());
			String sourceSrid = SourceSrid + "";
			int TargetSrid = Integer.parseInt(gpsCoordinateParameterBean.getTargetSrid());
			String targetSrid = TargetSrid + "";

			if (!TextUtils.isEmpty(sourceSrid) && !TextUtils.isEmpty(targetSrid)) {
				CoordinateSystem.registTransformer(
						CoordinateSystem.create(SourceSrid),
						CoordinateSystem.create(TargetSrid),
						EllipsoidTransParamType.EllipsoidTrans3, new double[] {0D, 0D, 0D});
			}
		}
	}

    /**
     * 关闭GNSS自动修正
     */
	public static boolean autofixClear(final Context context) {
		ArrayList<GPSCoordinateParameterBean> gpsCoordinateList = CoordinateParameterActivity
				.getSettingGPSCoordinateParameterList();
		HomeScreenHelper.saveGPSCoordinate(gpsCoordinateList);
		GpsLocationProvider locationProvider = (GpsLocationProvider) getGpsLocationProvider();
		if (locationProvider != null) {
			locationProvider.clearAutoFixGPS();
			Toast.makeText(context, "已经关闭GNSS自动修正。",
					Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}

	/**
	 * If the companion package is installed, its main activity is opened. Otherwise the APK is
	 * downloaded when any network is connected, and a toast asks the user to check the network
	 * when none is.
	 */
	public static void uploadXuJiAPK(final Context context) {
		boolean isInstall = isApplicationAvilible("com.mz_yunnanjisuan", context);
		if (isInstall) {
			openApp("com.mz_yunnanjisuan",context);
		} else {
			boolean isNetAvailable = isNetworkAvailable(context);
				if (isNetAvailable) {
					downloadApk(context);
				} else {
					Toast.makeText(context, "检查网络是否打开！", Toast.LENGTH_LONG).show();
				}
		}
	}

	/**
	 * The component is named explicitly by package and class, so the intent reaches only that
	 * activity.
	 */
	private static void openApp(String packageNmae,Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName cn= new ComponentName(packageNmae, "com.mz_yunnanjisuan.MainActivity");
		intent.setComponent(cn);
		context.startActivity(intent);
	}

	/**
	 * Runs on a worker thread started by downloadApk. It does a blocking OkHttp GET, streams the
	 * body into a file under the Mapzone root path while advancing the progress dialog, launches
	 * the installer when the stream ends, and dismisses the dialog at the end.
	 */
	private static class DownloadApk extends MzRunnable {

		private ProgressDialog dialog;
		private String path = MapzoneConfig.getInstance().getMZRootPath();
		String appName = "蓄积计算器1.0.1.001" + ".apk";
		String apkUrl = "http://download.example/%E8%93%84%E7%A7%AF%E8%AE%A1%E7%AE%97%E5%99%A81.0.1.002.apk?e=6451491200&token=YOUR_DOWNLOAD_TOKEN";
		Context context;
		InputStream is;
		FileOutputStream fos;

		public DownloadApk(ProgressDialog dialog, Context context) {
			super(context);
			this.dialog = dialog;
			this.context = context;
		}

		@Override
		public void run_try(Context context) throws Exception {
			final OkHttpClient client = new OkHttpClient();
			final Request request = new Request.Builder().get().url(apkUrl).build();
			try {
				Response response = client.newCall(request).execute();
				if (response.isSuccessful()) {
					// OkHttp's contentLength is -1 when the server sends no length, and that value
					// becomes the dialog's maximum. Progress is counted in bytes, so a
					// 5000000-byte body sets the maximum to 5000000.
					long total = response.body().contentLength();
					dialog.setMax((int) total);
					File apkFile = new File(path, appName);
					fos = new FileOutputStream(apkFile);
					is = response.body().byteStream();
					// Copies in 1024-byte chunks and flushes each one, so the bytes written match
					// the progress shown.
					byte[] buff = new byte[1024];
					int len;
					int sum = 0;
					while ((len = is.read(buff)) != -1) {
						// This one-millisecond sleep is the only call in the loop that throws
						// InterruptedException, which the second catch handles.
						Thread.sleep(1);
						fos.write(buff, 0, len);
						fos.flush();
						sum += len;
						dialog.setProgress(sum);
					}
					// 下载完成后安装
					ToolBoxHelper.installApk(apkFile, context);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			} finally {
				// Both streams are closed in finally whether the copy succeeded or failed. They
				// are set to null so a later run starts without stale handles.
				try {
					if (is != null) {
						is.close();
						is = null;
					}
					if (fos != null) {
						fos.close();
						fos = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs after any IOException or InterruptedException as well, so the non-cancelable
			// dialog is removed on those failures too.
			dialog.dismiss();
		}
	}

	/**
	 * 安装APK文件
	 */
	private static void installApk(File apkFile, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Returns true as soon as any reported network is in the CONNECTED state. A missing
	 * ConnectivityManager or a null array returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null) {
			Log.i("NetWorkState", "Unavailabel");
			return false;
		} else {
			// 获取所有网络连接信息
			NetworkInfo[] info = mgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.i("NetWorkState", "Availabel");
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The non-cancelable horizontal progress dialog is shown on the calling thread before the
	 * worker starts. The worker sets its maximum and progress and dismisses it.
	 */
	private static void downloadApk(Context context) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		pd.show();
		new Thread(new DownloadApk(pd,context)).start();
	}

	/**
	 * Scans every installed package and compares names exactly, returning on the first match.
	 */
	public static boolean isApplicationAvilible(String appPackageName, Context context) {

		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
		if (packageInfo != null) {
			for (int i = 0; i < packageInfo.size(); i++) {
				String pn = packageInfo.get(i).packageName;
				if (appPackageName.equals(pn)) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * 打开GNSS面板，自动录入坐标值
	 */

	public static void showCoordinateInfo(final Activity activity,
			final DataRow dataRow, String []  saveGPSUniqueKey,final GPSPanelListen gpsPanelListen) {
		// When GNSS is off, a dialog offers the location settings, but the method does not return,
		// so the checks below and the panel still run.
		boolean enabled = gpsIsOpen(activity);
		if (!enabled) {
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(activity, Constances.app_name,
					"当前GNSS处于关闭状态，请开启。", false,
					new AlertDialogs.DialogOnClickListener() {
						@Override
						public void onClickListener_try(View view,
								final Dialog dialog) {
							dialog.dismiss();
							if (view.getId() == R.id.dialog_cancel)
								return;
							openGPS(activity);
						}
					});
		}
		// dataRow must be non-null and its table must be loaded in DataManager, because the table
		// structure is read from it.
		Struct mStruct = DataManager.getInstance().getTable(dataRow.getTableName()).getStructInfo();
		String isLockValue = mStruct.getIsDataClockValue();
		// Only the exact value "1" locks the data; an empty or any other value leaves it editable.
		boolean  isClock = !TextUtils.isEmpty(isLockValue)&&isLockValue.equals("1");
		
		if(isClock) {
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(activity,"属性已锁定，无法获取坐标值!");
			return;
		}
		CustomCoordinateObject customCoordinateObject = mStruct.getCustomCoordinateObject();
		if(customCoordinateObject == null) {
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(activity,"请在高级设置中配置要自动获取的坐标字段!");
			return;
		} else {
			// The panel needs at least one target field among X, Y and elevation. Only when all
			// three are empty is the user sent to the advanced settings.
			if(TextUtils.isEmpty(customCoordinateObject.getFieldX()) &&
					TextUtils.isEmpty(customCoordinateObject.getFieldY()) && TextUtils.isEmpty(customCoordinateObject.getFieldElevation())) {
				AlertDialogs.getInstance();
				AlertDialogs.showCustomViewDialog(activity,"请在高级设置中配置要自动获取的坐标字段!");
				return;
			}
		}
		showGPSPanel(activity, dataRow, saveGPSUniqueKey, gpsPanelListen);
	}

	/**
	 * Opens the GPS input panel for a row. A location callback that logs each fix is registered
	 * with the main activity, and it is unregistered only inside afterDataRowSaved.
	 */
	public static void showGPSPanel(final Activity activity, final DataRow dataRow,
			String[] saveGPSUniqueKey, final GPSPanelListen gpsPanelListen) {
		MzLocationCallBack mzLocationCallBack = new MzLocationCallBack() {

			@Override
			public void locationChanged(Location location) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long time = System.currentTimeMillis();
				// Each fix is written to the stability log with the current time and its longitude
				// and latitude.
				MZLog.MZStabilityLog("时间:"+format.format(time)+" 顶部栏经纬度:"+location.getLongitude()+","+location.getLatitude());
			}

			@Override
			public void gpsStatusChanged(int event, int status) {

			}

			@Override
			public void gpsStatusNmeaChanged(long timestamp, String nmea) {
			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

		};
		// The callback is registered only when the host is a BaseMainActivity; other hosts get no
		// fix logging.
		if(activity instanceof BaseMainActivity) {
			BaseMainActivity mainActivity = (BaseMainActivity)activity;
			mainActivity.registerGPSChangeListen(mzLocationCallBack);
		}
		GpsFragment gpsFragment = InputTemplate.createGPSPanel(activity, dataRow);
		GpsFragment.GPSPanelListener listener = new GpsFragment.GPSPanelListener() {
			@Override
			public String projectionCoordinate(String layerName, String geoPointString) {
				// The point string is "lon-lat" joined by "-", so "116.39-39.91" gives lon 116.39
				// and lat 39.91. Input without "-", or with no srid resolved, is returned
				// unchanged.
				if (!TextUtils.isEmpty(geoPointString)&&geoPointString.contains("-")) {
					String[] lon_lat = geoPointString.split("-");
					double lon = FileUtils.parseStringToDouble(lon_lat[0]);
					double lat = FileUtils.parseStringToDouble(lon_lat[1]);
					String srid = getProjectionCoordinateSystemSrid(lon, layerName);

					if(!TextUtils.isEmpty(srid)) {
						return ToolBoxHelper.getProjectionCoordinate(lon, lat, FileUtils.parseStringToInt(srid));
					} 
				}
				return geoPointString;
			}

			@Override
			public String getProjectionCoordinateSystemSrid(double currentLon, String layerName) {
				// A non-empty srid from the caller's listener takes priority. Otherwise the srid
				// comes from the table's custom coordinate settings and the current longitude.
				if(gpsPanelListen!=null) {
					String srid = gpsPanelListen.getProjectionCoordinateSrid(layerName);
					if (TextUtils.isEmpty(srid)) {
						return ToolBoxHelper.getProjectCoordinateSrid(currentLon, layerName);
					}
					return srid;
				} else {
					return ToolBoxHelper.getProjectCoordinateSrid(currentLon, layerName);
					
				}
			}
			@Override
			public String getProjectionCoordinateSystemName(double currentLon, String layerName) {
				// An empty srid gives an empty name rather than a lookup.
				String srid = getProjectionCoordinateSystemSrid(currentLon, layerName);
				if(TextUtils.isEmpty(srid)) {
					return "";
				}
				return ToolBoxHelper.getCoordinateSystemName(FileUtils.parseStringToInt(srid));
			}
			@Override
			public String[] getSavedCondinateInfoUniqueKey() {
				// Never returns null; an absent or empty key array becomes an empty array.
				if(saveGPSUniqueKey == null || saveGPSUniqueKey.length == 0) {
					return new String[0];
				}
				return saveGPSUniqueKey;
			}

			// Passes the saved row to the caller's listener, then unregisters the logging callback
			// from the bound location service. It always returns false.
			@Override
			public boolean afterDataRowSaved(DataRow dr, boolean hasChanged) {
				if(gpsPanelListen!=null) {
					gpsPanelListen.afterDataRowSavedSuccessful(dr, hasChanged);
				}
				if(activity instanceof BaseMainActivity) {
					BaseMainActivity mainActivity = (BaseMainActivity)activity;
					LocationService locationService = (LocationService) mainActivity.getBoundService();
					if(locationService!=null) {
						locationService.unRegisterGPSChangeListen(mzLocationCallBack);
					}
				}
				return false;
			}
		};
		gpsFragment.setGpsPanelListener(listener);
		gpsFragment.setShowLaoutId(R.dimen.id_gps_fragment_layout_id);
		// The activity is cast to FragmentActivity, so the host must be one for the panel to show.
		gpsFragment.show((FragmentActivity)activity);
	}

	/**
	 * Projects a WGS84 longitude and latitude into the coordinate system of srid and returns
	 * "x-y". Projected systems keep at most 2 decimals and geographic ones at most 7, with
	 * trailing zeros dropped.
	 */
	public static String getProjectionCoordinate(double lon, double lat, int srid) {
		CoordinateSystem wgs = CoordinateSystem.createWGS84();
		CoordinateSystem projectCS = CoordinateSystem.create(srid);
		GeoPoint geoPontOfWGS_84 = new GeoPoint(wgs, lon, lat);

		// The target point starts at 0,0 in the target system; projectPoint writes the projected
		// values into it.
		GeoPoint projectionCoordinate = new GeoPoint(projectCS, 0,0);

		CoordinateSystem.projectPoint(geoPontOfWGS_84, projectionCoordinate);
		String coordinate = "";
		if(projectCS.isProjectCoordinateSystem()) {
			// 保留2位小数
			DecimalFormat decimalFormat = new DecimalFormat("##.##");
			// With "##.##", X 500123.456 and Y 4412345.678 give "500123.46-4412345.68", and
			// 500123.4 stays "500123.4". The pattern has no grouping, so no thousands separators
			// appear.
			coordinate = decimalFormat.format(projectionCoordinate.getX()) + "-" + decimalFormat.format(projectionCoordinate.getY());
		} else {
			// 保留7位小数
			DecimalFormat decimalFormat = new DecimalFormat("##.#######");
			coordinate = decimalFormat.format(projectionCoordinate.getX()) + "-" + decimalFormat.format(projectionCoordinate.getY());
		}

		return coordinate;
	}

	/**
	 * Chooses the srid for projecting a fix. With no custom settings or an empty projection
	 * method, the WGS84 srid is used. With a srid value configured, that value is returned as is.
	 * Method "2" uses the feature layer's own srid. Any other method derives a plane system from
	 * the layer's system, the longitude and the configured zone type.
	 */
	public static String getProjectCoordinateSrid(double lon,String tableName) {
		CustomCoordinateObject customCoordinateObject = DataManager.getInstance().getTable(tableName).getStructInfo().getCustomCoordinateObject();

		if(customCoordinateObject == null || TextUtils.isEmpty(customCoordinateObject.getProjectionMethod())) {
			return getDefaultProjectCoordinateSrid();
		} else {
			if(customCoordinateObject.isSridValue()) {
				return customCoordinateObject.getCoordinateSystem();
			}
			// The layer's coordinate system is looked up through the parent-table chain; when none
			// is found, the WGS84 srid is used.
			CoordinateSystem coordinateSystem = getFeatureLayerCoordinateSystem(tableName);
			if(coordinateSystem == null) {
				return getDefaultProjectCoordinateSrid();
			}
			String coordinateSystemType = customCoordinateObject.getCoordinateSystem();

			if("2".equalsIgnoreCase(customCoordinateObject.getProjectionMethod())) {
				return coordinateSystem.getSrid()+"";
			} else {
				// A longitude of exactly 0 returns an empty srid. Callers then leave the point
				// unprojected and show an empty system name.
				if(lon == 0) {
					return  "";
				}
				// The configured coordinate system value is parsed as an int and mapped to a
				// ZoneType, which together with the longitude selects the plane coordinate system.
				CoordinateSystem projectCS = CoordinateSystem.getPlaneCoordinaSystem(coordinateSystem,lon,ZoneType.getZoneTypeByValue(FileUtils.parseStringToInt(coordinateSystemType)) ,true);
				return projectCS.getSrid()+"";
			}

		}
	}

	private static CoordinateSystem getFeatureLayerCoordinateSystem(String layerName) {
		FeatureLayer featureLayer = getMainFeatureLayerByTableName(layerName);
		return featureLayer == null ? null : featureLayer.getCoordinateSystem();
	}

	/**
	 * Returns the feature layer for the table, or else for the nearest ancestor table that has
	 * one. If table C has no layer, its parent B has none, and B's parent A has one, then A's
	 * layer is returned. Reaching a table with no parent returns null.
	 */
	public static FeatureLayer getMainFeatureLayerByTableName(String tableName) {
		GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
		String mTableName = tableName;
		FeatureLayer layer = geoMap.getFeatureLayerByTableName(mTableName);
		if(layer == null) {
			while(layer == null) {
				String parentTableName = DataManager.getInstance().getParentTableName(mTableName);
				if(TextUtils.isEmpty(parentTableName)) {
					return null;
				}
				layer = geoMap.getFeatureLayerByTableName(parentTableName);
				if(layer == null) {
					// Moves up one level so the next iteration asks for this table's parent.
					mTableName = parentTableName;
				}
			}
		}
		return layer;
	}

	/**
	 * The fallback srid is the WGS84 srid, returned as a string to match the other srid sources.
	 */
	private static String getDefaultProjectCoordinateSrid() {
		return CoordinateSystem.createWGS84().getSrid()+"";
	}
	/**
	 * 通过Srid获取坐标系名称
	 * @param srid
	 * @return
	 */
	public static String getCoordinateSystemName(int srid){
		return CoordinateSystemHelper.GetCoordDescription(srid);
	}


	public static boolean gpsIsOpen(Context context) {
		return com.draderio.mapzone.utils.Utils.gpsIsOpen(context);
	}

	/**
	 * Opens the location settings screen with FLAG_ACTIVITY_NEW_TASK so that a non-Activity
	 * context can start it. If no activity handles that action, the general settings screen is
	 * tried, and a second failure is only printed.
	 */
	public static void openGPS(Context context) {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch(ActivityNotFoundException ex) {
			ex.printStackTrace();
			intent.setAction(android.provider.Settings.ACTION_SETTINGS);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
