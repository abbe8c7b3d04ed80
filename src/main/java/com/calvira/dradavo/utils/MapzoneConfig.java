/*
 * Holds the app's settings as a process-wide singleton. Most values live in the private
 * preferences file "MAPZONE_3_SETTING", while the dataset name, data paths and screenage
 * directories live only in fields of the instance. getInstance(Context) must run before any
 * preference method: if the no-argument getInstance() runs first, it builds an instance whose
 * preferences and context are null. Every preference write goes through putString, putInt,
 * putFloat, putBoolean or putLong, which save and then tell each registered listener. Directory
 * getters build paths under the root folder named by MZ_DIR_ROOT, and the login getters share one
 * stored timestamp to expire saved login values after validTime days.
 */
package com.calvira.dradavo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import com.calvira.dradavo.bean.EnvironmentVarManager;
import com.calvira.dradavo.systemDB.SystemDBHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapzoneConfig implements Serializable, MapzoneConfigConstants {

	private static final long serialVersionUID = -5289941759518265832L;

	/**
	 * Folder name for attachments. getMZAttachmentPath and the picture, video and audio paths use
	 * it, and setMZ_DIR_ADJUNCT may replace it.
	 */
	private String MZ_DIR_ADJUNCT = "附件";
	/**
	 * Folder under the attachment directory, used when a media path gets an empty app ID or zone
	 * code.
	 */
	private String MZ_DIR_NO_RELEVABCE = "未挂接表";
	/**
	 * Name of the root folder under external storage; changing it moves every path built from
	 * getMZRootPath.
	 */
	private String MZ_DIR_ROOT = "mapzone3";

	/**
	 * Offline path type that makes getOfflineMapPath use the internal public screenage directory;
	 * it is also the default when no type is stored.
	 */
	public static final int DEFAULT_OFFLINE_PATH = 1;

	private Context mContext;
	/**
	 * Notified after each put call; registration checks this list so an equal listener appears
	 * only once.
	 */
	private List<MapzoneConfigListener> configListeners = new ArrayList<>();
	/**
	 * Set only by the context constructor; every preference getter and put method dereferences it.
	 */
	private SharedPreferences sp;
	private EnvironmentVarManager environmentVarManager;

	private String dataName;
	private String appName;
	private String dataZdbPath;
	private String dataMzmapPath;
	private String dataRootDir;
	private String mapDocPath;

	private String internalSDCardPublicScreenageDir;
	private String externalSDCardPublicScreenageDir;

	private String internalSDCardAppScreenageDir;
	private String externalSDCardAppScreenageDir;


	/**
	 * Unlike most directory getters, this one uses File.separator and ends with a separator.
	 */
	public String getDownloadDir(){
		return getMZRootPath() + File.separator + "Download" + File.separator;
	}

	public String getInternalSDCardAppScreenageDir(){
		return internalSDCardAppScreenageDir;
	}

	public void setInternalSDCardAppScreenageDir(String path){
		internalSDCardAppScreenageDir = path;
	}

	public String getExternalSDCardAppScreenageDir(){
		return externalSDCardAppScreenageDir;
	}

	public void setExternalSDCardAppScreenageDir(String path){
		externalSDCardAppScreenageDir = path;
	}

	public String getInternalSDCardPublicScreenageDir(){
		return internalSDCardPublicScreenageDir;
	}

	public void setInternalSDCardPublicScreenageDir(String path){
		internalSDCardPublicScreenageDir = path;
	}

	public String getExternalSDCardPublicScreenageDir(){
		return externalSDCardPublicScreenageDir;
	}

	public void setExternalSDCardPublicScreenageDir(String path){
		externalSDCardPublicScreenageDir = path;
	}

	public Context getmContext() {
		return mContext;
	}

	public String getMZ_DIR_ROOT() {
		return MZ_DIR_ROOT;
	}

	public void setMZ_DIR_ROOT(String root){
		MZ_DIR_ROOT = root;
	}

	/**
	 * Leaves mContext, sp and environmentVarManager null, so only methods that use neither
	 * preferences nor the context work on such an instance.
	 */
	private MapzoneConfig() {

	}

	private static MapzoneConfig mzConfig;

	// Both getInstance are synchronized: the constructor with a context starts the environment
	// variables' load on another thread, which calls getInstance() before mzConfig is set; unlocked,
	// that thread could put a config without settings in place of this one.
	public static synchronized MapzoneConfig getInstance() {
		if (mzConfig == null) {
			mzConfig = new MapzoneConfig();
		}
		return mzConfig;
	}

	public static synchronized MapzoneConfig getInstance(Context context) {
		if (mzConfig == null) {
			mzConfig = new MapzoneConfig(context);
		}
		return mzConfig;
	}

	/**
	 * Days that saved login values stay valid. It is held only in memory, so each new instance
	 * starts again at 30.
	 */
	private int validTime = 30;

	private boolean isBeyondLengthForcedInterception = false ;

	public void setIsBeyondLengthForcedInterception(boolean isBeyondLengthForcedInterception) {
		this.isBeyondLengthForcedInterception = isBeyondLengthForcedInterception;
	}

	public boolean isBeyondLengthForcedInterception() {
		return isBeyondLengthForcedInterception;
	}

	private MapzoneConfig(Context context) {
		this.mContext = context;
		// Every preference method of this class reads and writes this one file.
		sp = mContext.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
		environmentVarManager = EnvironmentVarManager.getInstance();
	}

	public EnvironmentVarManager getEnvironmentVarManager() {
		return environmentVarManager;
	}

	public boolean isDebug() {
		return sp.getBoolean("DEBUG_SHOW_BOOLEAN", false);
	}

	public void setDebug(boolean debug) {
		putBoolean("DEBUG_SHOW_BOOLEAN", debug);
	}

	/**
	 * A missing key gives an empty string rather than null.
	 */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	/**
	 * 轨迹采集频
	 */
	public String getTrackFrequency() {
		return sp.getString("TRACK_LINE_COLLECTION_FREQUENCY_STRING", "5");
	}

	public void setTrackFrequency(String fre) {
		putString("TRACK_LINE_COLLECTION_FREQUENCY_STRING", fre);
	}

	/**
	 * 有效期
	 */
	public int getValidTime() {
		return validTime;
	}

	/**
	 * 有效期
	 */
	public void setValidTime(int validTime) {
		this.validTime = validTime;
	}


	/**
	 * 采集步长
	 */
	public String getTrackStepDistance() {
		return sp.getString("TRACK_LINE_COLLECTION_STEP_DISTANCE_STRING", "10");
	}

	public void setTrackStepDistance(String dis) {
		putString("TRACK_LINE_COLLECTION_STEP_DISTANCE_STRING", dis);
	}

	/**
	 * 轨迹线宽
	 */
	public String getTrackLineWidth() {
		return sp.getString("TRACK_LINE_WIDTH_FLOAT", "1");
	}

	public void setTrackLineWidth(String dis) {
		putString("TRACK_LINE_WIDTH_FLOAT", dis);
	}

	/**
	 * 当前颜色
	 */
	public int getTrackCurrentColor() {
		return sp.getInt("TRACK_LINE_COLOR_INT", -1);
	}

	public void setTrackCurrentColor(int color) {
		putInt("TRACK_LINE_COLOR_INT", color);
	}

	/**
	 * 历史颜色
	 */
	public int getTrackHistoryColor() {
		return sp.getInt("TRACK_LINE_HISTORY_COLOR_INT", -16777216);
	}

	public void setTrackHistoryColor(int color) {
		putInt("TRACK_LINE_HISTORY_COLOR_INT", color);
	}

	public boolean getCompassVisbility() {
		return sp.getBoolean("COMPASS_VIEW_SHOW_BOOLEAN", false);
	}

	public void setCompassVisbility(boolean visibility) {
		putBoolean("COMPASS_VIEW_SHOW_BOOLEAN", visibility);
	}

	public int getCompassColor() {
		return sp.getInt("COMMASS_VIEW_COLOR_INT", -16777216);
	}

	public void setCompassColor(int color) {
		putInt("COMMASS_VIEW_COLOR_INT", color);
	}

	public int getCompassBackGroundColor() {
		return sp.getInt("COMMASS_BACKGROUD_COLOR_INT", -16777216);
	}

	public void setCompassBackGroundColor(int color) {
		putInt("COMMASS_BACKGROUD_COLOR_INT", color);
	}

	public boolean isOnLineTileIsUseCache() {
		return sp.getBoolean("ONLINE_TILE_IS_USE_CACHE_BOOLEAN", false);
	}

	public void setOnLineTileIsUseCache(boolean OnLineTileIsUseCache) {
		putBoolean("ONLINE_TILE_IS_USE_CACHE_BOOLEAN", OnLineTileIsUseCache);
	}

	public boolean isOnLineTileUploadIsOnlyWIFI() {
		return sp.getBoolean("ONLINE_TILE_UPLOAD_ONLY_WIFI_BOOLEAN", false);
	}

	public void setOnLineTileUploadIsOnlyWIFI(boolean OnLineTileUploadIsOnlyWIFI) {
		putBoolean("ONLINE_TILE_UPLOAD_ONLY_WIFI_BOOLEAN", OnLineTileUploadIsOnlyWIFI);
	}

	public boolean getMapTransparent() {
		return sp.getBoolean("MAP_TRANSPARENT_BOOLEAN", false);
	}

	public void setMapTransparent(boolean Transparent) {
		putBoolean("MAP_TRANSPARENT_BOOLEAN", Transparent);
	}

	public boolean isCross() {
		return sp.getBoolean("CROSS_SHOW_BOOLEAN", true);
	}

	public void setCross(boolean cross) {
		putBoolean("CROSS_SHOW_BOOLEAN", cross);
	}

	public int getCrossColor() {
		return sp.getInt("CROSS_SHOW_COLOR_INT", Color.GREEN);
	}

	public void setCrossColor(int color) {
		putInt("CROSS_SHOW_COLOR_INT", color);
	}

	public boolean isShowGnssIcon() {
		return sp.getBoolean("GNSS_ICON_SHOW_BOOLEAN", true);
	}

	public void setShowGnssIcon(boolean gnssIcon) {
		putBoolean("GNSS_ICON_SHOW_BOOLEAN", gnssIcon);
	}

	public void setShowGnssIconColor(int color) {
		putInt("GNSS_ICON_SHOW_COLOR", color);
	}

	public int getShowGnssIconColor() {
		return sp.getInt("GNSS_ICON_SHOW_COLOR", Color.GREEN);
	}

	/**
	 * contains relies on the listener's equals, so a second registration of an equal listener is
	 * ignored.
	 */
	public void reigisterConfigChangeListener(MapzoneConfigListener listener) {
		if (!configListeners.contains(listener))
			configListeners.add(listener);
	}

	public void unReigisterConfigChangeListener(MapzoneConfigListener listener) {
		if (configListeners.contains(listener))
			configListeners.remove(listener);
	}

	public String getString(String key, String defaultValue) {
		return sp.getString(key, defaultValue);
	}

	public int getIntValue(String key, int value) {
		return sp.getInt(key, value);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return sp.getBoolean(key, defaultValue);
	}

	public float getFloatValue(String key, float defaultvalue) {
		return sp.getFloat(key, defaultvalue);
	}

	public void putString(String key, String value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// getter called next already sees the new value. Listeners then run on the caller's
		// thread.
		sp.edit().putString(key, value).apply();
		onConfigChange(key, value);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
		onConfigChange(key, value);
	}

	public void putFloat(String key, float value) {
		sp.edit().putFloat(key, value).apply();
		onConfigChange(key, value);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
		onConfigChange(key, value);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).apply();
		onConfigChange(key, value);
	}

	public long getLong(String key, long defaultValue) {
		return sp.getLong(key, defaultValue);
	}

	public long getLong(String key) {

		return sp.getLong(key, 0L);
	}

	/**
	 * Values arrive boxed (putInt passes an Integer), so listeners must cast according to the key.
	 * A listener must not register or unregister from inside onConfigChanged, since changing the
	 * list during this loop throws ConcurrentModificationException.
	 */
	private void onConfigChange(String key, Object value) {
		for (MapzoneConfigListener lis : configListeners) {
			lis.onConfigChanged(key, value);
		}
	}

	/**
	 * Writes the shared key. saveLastMzmapPath writes the package-prefixed key, which
	 * getLastMzmapPath checks first.
	 */
	public void setLastMzmapPath(String mzmapPath) {
		putString("XMLPATH", mzmapPath);
	}

	public String getLastMzmapPath() {
		// Prefers the value saved under this package's name. Only an empty or missing prefixed
		// value falls back to the shared key, and after that to an empty string.
		String lastMzmapPath = getString(mContext.getPackageName() + "_XMLPATH", null);
		if (TextUtils.isEmpty(lastMzmapPath)) {
			lastMzmapPath = getString("XMLPATH", "");
		}

		return lastMzmapPath;
	}

	public void saveLastMzmapPath(String mzmapPath) {
		putString(mContext.getPackageName() + "_XMLPATH", mzmapPath);
	}

	public String getMZRootPath() {
		// If external storage is /sdcard and MZ_DIR_ROOT is unchanged, this gives /sdcard/mapzone3
		// with no trailing separator, so callers append "/..." themselves.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MZ_DIR_ROOT;
	}

	public String getMZHistoryPath() {
		return getMZRootPath() + "/历史/";
	}

	public String getMZDataPath() {
		return getMZRootPath() + "/数据/";
	}

	public String getMZGDALPath() {
		return getMZRootPath() + "/gdal_data/";
	}

	public String getMZBackUpPath() {
		return getMZRootPath() + "/备份/";
	}

	public String getMZLogPath() {
		return getMZRootPath() + "/日志/";
	}

	public String getMZNodePath() {
		return getMZRootPath() + "/节点列表导出/";
	}

	public String getMZPicturePath(String strAppID,String zqcode) {
		// Three cases. With no dataName, the folder sits under the global attachment directory.
		// With a dataName but an empty app ID or zone code, it goes under the unlinked-table
		// folder. Otherwise it nests zone code then app ID: zqcode "Z1" with strAppID "A7" gives
		// <dataRootDir>/附件/Z1/A7/照片/.
		if (TextUtils.isEmpty(dataName)) {
			return getMZAttachmentPath() + "/照片/";
		} else {
			if (TextUtils.isEmpty(strAppID) || TextUtils.isEmpty(zqcode)) {
				return getDataRootDir() + File.separator + MZ_DIR_ADJUNCT + File.separator + MZ_DIR_NO_RELEVABCE + "/照片/";
			} else {
				return getDataRootDir() + File.separator + MZ_DIR_ADJUNCT + File.separator + zqcode + File.separator + strAppID + "/照片/";
			}
		}
	}

	public String getMZVidioPath(String strAppID,String zqcode) {
		// Same three-way choice as getMZPicturePath, ending in the video folder.
		if (TextUtils.isEmpty(dataName)) {
			return getMZAttachmentPath() + "/视频/";
		} else {
			if (TextUtils.isEmpty(strAppID) || TextUtils.isEmpty(zqcode)) {
				return getDataRootDir() + File.separator + MZ_DIR_ADJUNCT + File.separator + MZ_DIR_NO_RELEVABCE + "/视频/";
			} else {
				return getDataRootDir() + File.separator + MZ_DIR_ADJUNCT + File.separator + zqcode + File.separator + strAppID + "/视频/";
			}
		}
	}

	public String getMZAudioPath(String strAppID,String zqcode) {
		// Same three-way choice as getMZPicturePath, ending in the audio folder.
		if (TextUtils.isEmpty(dataName)) {
			return getMZAttachmentPath() + "/录音/";
		} else {
			if (TextUtils.isEmpty(strAppID) || TextUtils.isEmpty(zqcode)) {
				return getDataRootDir() + File.separator + MZ_DIR_ADJUNCT + File.separator + MZ_DIR_NO_RELEVABCE + "/录音/";
			} else {
				return getDataRootDir() + File.separator + MZ_DIR_ADJUNCT + File.separator + zqcode + File.separator + strAppID + "/录音/";
			}

		}
	}

	/**
	 * Picture folder directly under the root, outside the attachment layout used by
	 * getMZPicturePath.
	 */
	public String getOldMZPicturePath() {
		return getMZRootPath() + "/照片/";
	}

	public String getMZAttachmentPath() {

		return getMZRootPath() + File.separator + MZ_DIR_ADJUNCT + File.separator;
	}

	public String getMZTILEPath() {
		return getMZRootPath() + "/影像/";
	}

	public String getMZDATACUSTOMIZED() {
		return getMZRootPath() + "/数据定制/";
	}

	public String getMZFORMPath() {
		return getMZRootPath() + "/表单/";
	}

	public String getMZTRACKPath() {
		return getMZRootPath() + "/轨迹/";
	}

	public String getMZCACHEPath() {
		return getMZRootPath() + "/cache/";
	}

	public String getMZSystemDBPath() {
		return getMZRootPath() + "/system.db";
	}

	public String getMZSpatialreferenceCFGPath() {
		return getMZRootPath() + "/spatialreference.cfg";
	}

	public String getMapDocPath() {
		return mapDocPath;
	}

	public void setMapDocPath(String newMapDocPath) {
		mapDocPath = newMapDocPath;
	}

	public SystemDBHelper getSystemDBHelper() {
		return SystemDBHelper.getInstance();
	}

	public String getMZStabilityTag() {
		return "MZStabilityTag";
	}

	// 离线地图路径
	public String getOfflineMapPath() {
		// Type 1, the default, uses the internal public screenage directory, so
		// setInternalSDCardPublicScreenageDir must have been called first. Any other stored type
		// uses the folder under the root.
		int type = getOfflinePathType();
		String dir = getMZRootPath() + "/离线地图/";
		if (type == DEFAULT_OFFLINE_PATH) {
			dir = getInternalSDCardPublicScreenageDir() + "/离线地图/";
		}
		return dir;
	}

	// 离线地图路径配置项
	public int getOfflinePathType(){
		return getIntValue("offline_dir_type", DEFAULT_OFFLINE_PATH);
	}

	public void setOfflinePathType(int type){
		putInt("offline_dir_type", type);
	}

	//地图缓存路径
	public String getMapCachePath() {
		return getMZRootPath() + "/地图缓存/";
	}

	public String getConfigPath() {
		return getMZRootPath() + "/config/";
	}


	public void setLoginName(String name) {
		// The login timestamp is stamped only here, and every expiring login getter measures
		// against it; the other login setters leave it unchanged.
		putLong("lastLoginTime", System.currentTimeMillis());
		putString("LOGIN_NAME_KEY", name);
	}

	public String getLoginName() {
		String loginName = getString("LOGIN_NAME_KEY");

		if (!TextUtils.isEmpty(loginName)) {
			long lastLoginTime = getLong("lastLoginTime", -1);
			// -1 means no timestamp, as after clearLoginInfo, so the value does not expire.
			if (lastLoginTime == -1) {
				return loginName;
			}

			long currentTime = System.currentTimeMillis();
			// Converts milliseconds to fractional days, so 45 hours elapsed gives 1.875. With
			// validTime 30, a value read after 30.0 days or more is blanked in storage and "" is
			// returned.
			double subDays = (double) (currentTime - lastLoginTime) / 1000 / 60 / 60 / 24;
			if (validTime <= subDays) {
				// Only this key is blanked; each of the other login getters blanks its own key
				// when it is read after expiry.
				putString("LOGIN_NAME_KEY", "");
				return "";
			}
		}

		return loginName;
	}

	public void setLoginZqCode(String zqCode) {
		putString("LOGIN_ZQCODE_KEY", zqCode);
	}

	public String getLoginZqCode() {
		String zqCode = getString("LOGIN_ZQCODE_KEY");

		// Same expiry check as getLoginName, against the shared lastLoginTime.
		if (!TextUtils.isEmpty(zqCode)) {
			long lastLoginTime = getLong("lastLoginTime", -1);
			if (lastLoginTime == -1) {
				return zqCode;
			}

			long currentTime = System.currentTimeMillis();
			double subDays = (double) (currentTime - lastLoginTime) / 1000 / 60 / 60 / 24;
			if (validTime <= subDays) {
				putString("LOGIN_ZQCODE_KEY", "");
				return "";
			}
		}

		return zqCode;
	}

	public void clearLoginInfo() {
		putString("LOGIN_NAME_KEY", "");
		putString("LOGIN_PASSWORD_KEY", "");
		putString("ENCRYPTION_PASSWORD", "");
		putString("LOGIN_TOKEN_KEY", "");
		putString("LOGIN_USERID_KEY", "");
		putString("LOGIN_ZQCODE_KEY", "");
		// Resetting the timestamp to -1 makes the getters skip the expiry check until setLoginName
		// stamps a new time.
		putLong("lastLoginTime", -1);
	}




	public void setLoginUserID(String userID) {
		putString("LOGIN_USERID_KEY", userID);
	}

	public String getLoginUserID() {
		String loginName = getString("LOGIN_USERID_KEY");

		// Same expiry check as getLoginName, against the shared lastLoginTime.
		if (!TextUtils.isEmpty(loginName)) {
			long lastLoginTime = getLong("lastLoginTime", -1);
			if (lastLoginTime == -1) {
				return loginName;
			}

			long currentTime = System.currentTimeMillis();
			double subDays = (double) (currentTime - lastLoginTime) / 1000 / 60 / 60 / 24;
			if (validTime <= subDays) {
				putString("LOGIN_USERID_KEY", "");
				return "";
			}
		}

		return loginName;
	}

	public void setLoginPass(String password) {
		putString("LOGIN_PASSWORD_KEY", password);
	}

	public String getLoginPass() {
		String loginPass = getString("LOGIN_PASSWORD_KEY");

		// Same expiry check as getLoginName, against the shared lastLoginTime.
		if (!TextUtils.isEmpty(loginPass)) {
			long lastLoginTime = getLong("lastLoginTime", -1);
			if (lastLoginTime == -1) {
				return loginPass;
			}

			long currentTime = System.currentTimeMillis();
			double subDays = (double) (currentTime - lastLoginTime) / 1000 / 60 / 60 / 24;
			if (validTime <= subDays) {
				putString("LOGIN_PASSWORD_KEY", "");
				return "";
			}
		}

		return loginPass;
	}

	public void setLoginUserName(String userName) {
		putString("LOGIN_USER_NAME_KEY", userName);
	}

	public String getLoginUserName() {
		String loginName = getString("LOGIN_USER_NAME_KEY");

		// Same expiry check as getLoginName, against the shared lastLoginTime.
		if (!TextUtils.isEmpty(loginName)) {
			long lastLoginTime = getLong("lastLoginTime", -1);
			if (lastLoginTime == -1) {
				return loginName;
			}

			long currentTime = System.currentTimeMillis();
			double subDays = (double) (currentTime - lastLoginTime) / 1000 / 60 / 60 / 24;
			if (validTime <= subDays) {
				putString("LOGIN_USER_NAME_KEY", "");
				return "";
			}
		}

		return loginName;
	}

	public void setLoginToken(String token) {
		putString("LOGIN_TOKEN_KEY", token);
	}

	public String getLoginToken() {
		String loginPass = getString("LOGIN_TOKEN_KEY");

		// Same expiry check as getLoginName, against the shared lastLoginTime.
		if (!TextUtils.isEmpty(loginPass)) {
			long lastLoginTime = getLong("lastLoginTime", -1);
			if (lastLoginTime == -1) {
				return loginPass;
			}

			long currentTime = System.currentTimeMillis();
			double subDays = (double) (currentTime - lastLoginTime) / 1000 / 60 / 60 / 24;
			if (validTime <= subDays) {
				putString("LOGIN_TOKEN_KEY", "");
				return "";
			}
		}
		return loginPass;
	}

	public String getDataMzmapPath() {
		return dataMzmapPath;
	}

	public String getDataZdbPath() {
		return dataZdbPath;
	}

	public boolean setMZ_DIR_ADJUNCT(String adjunct){
		String oldAdjunct = MZ_DIR_ADJUNCT;
		MZ_DIR_ADJUNCT = adjunct;
		// The new name is set before the folder is made because getMZAttachmentPath reads the
		// field. If mkdirs fails, the old name is restored and false is returned. A folder that
		// already exists returns true.
		File adjunctDirFile = new File(getMZAttachmentPath());
		if(!adjunctDirFile.exists()){
			if(!adjunctDirFile.mkdirs()){
				MZ_DIR_ADJUNCT = oldAdjunct;
				return false;
			}
		}
		return true;
	}

	public String getMZ_DIR_ADJUNCT() {
		return MZ_DIR_ADJUNCT;
	}

	public void setDataMzmapPath(String path) {
		dataMzmapPath = path;
	}

	public void setDataZdbPath(String path) {
		dataZdbPath = path;
	}

	public void saveMapCenter(double mapX, double mapY, int spatialRef) {
		// At (0, 0) the stored center is left unchanged; getMapCenter also gives 0 for keys that
		// were never saved.
		if (mapX == 0 && mapY == 0) {
			return;
		}
		// Keys are prefixed with dataName, so each dataset keeps its own center: dataName "d1"
		// writes d1centerX, d1centerY and d1srid. Values are stored as strings.
		putString(dataName + "centerX", mapX + "");
		putString(dataName + "centerY", mapY + "");
		putString(dataName + "srid", spatialRef + "");
	}

	public double[] getMapCenter() {
		double[] mapcenter = new double[3];

		// Parses the strings written by saveMapCenter; the spatial reference comes back as a
		// double in the third slot.
		mapcenter[0] = Double.parseDouble(sp.getString(dataName + "centerX", "0"));
		mapcenter[1] = Double.parseDouble(sp.getString(dataName + "centerY", "0"));
		mapcenter[2] = Double.parseDouble(sp.getString(dataName + "srid", "0"));

		return mapcenter;
	}

	public void saveMapScale(double scale) {
		// Per-dataset key, prefixed with dataName as in saveMapCenter.
		putString(dataName + "mapScale", scale + "");
	}

	public double getMapScale() {
		return Double.parseDouble(sp.getString(dataName + "mapScale", "0"));
	}

	public void setDataName(String name) {
		dataName = name;
	}

	public void setDataRootDir(String dir) {
		dataRootDir = dir;
	}

	public String getDataRootDir() {
		// Derived lazily from the parent folder of the last map path and then cached, so
		// /sdcard/mapzone3/数据/p1/a.mzmap gives /sdcard/mapzone3/数据/p1. With no last path,
		// getParent returns null, so the field stays empty and is derived again on the next call.
		if (TextUtils.isEmpty(dataRootDir)) {
			File file = new File(getLastMzmapPath());
			dataRootDir = file.getParent();
		}
		return dataRootDir;
	}

	public void setAppName(String name) {
		appName = name;
	}

	public String getDataName() {
		return dataName;
	}

	public String getAppName() {
		return appName;
	}



	/**
	 * 是否允许联网加载瓦片
	 * loadWebtileType：1仅WiFi，2任意可用网络，3禁止联网
	 */
	public boolean allowLoadTileFromNet() {
		// Reads through the singleton, which is this same object once getInstance has created it.
		MapzoneConfig config = MapzoneConfig.getInstance();
		// Type 3 or a missing or unknown network gives false; type 2 allows any network; type 1,
		// the default, needs Wi-Fi. Type 1 on mobile data therefore returns false, and so does any
		// type outside 1 to 3.
		int type = config.getIntValue("loadWebtileType", 1);
		NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();

		if ( (type == 3) || (networkType == NetworkUtils.NetworkType.NETWORK_NO) || (networkType == NetworkUtils.NetworkType.NETWORK_UNKNOWN) ) {
			return false;
		}

		if (type == 2) {
			return true;
		}

		if ((type == 1) && (networkType == NetworkUtils.NetworkType.NETWORK_WIFI)) {
			return true;
		}

		return false;
	}

	/**
	 * 允许离线下载
	 * offlineDownloadType：1仅WiFi，2任意可用网络
	 */
	public boolean allowOffLineDownloadTile() {
		MapzoneConfig config = MapzoneConfig.getInstance();
		// Like allowLoadTileFromNet but with no deny type: a missing or unknown network gives
		// false, 2 allows any network, 1 (the default) needs Wi-Fi, and any other type gives
		// false.
		int type = config.getIntValue("offlineDownloadType", 1);
		NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();

		if ( (networkType == NetworkUtils.NetworkType.NETWORK_NO) || (networkType == NetworkUtils.NetworkType.NETWORK_UNKNOWN) ) {
			return false;
		}

		if (type == 2) {
			return true;
		}

		if ((type == 1) && (networkType == NetworkUtils.NetworkType.NETWORK_WIFI)) {
			return true;
		}

		return false;
	}

	/**
	 * Callback for preference writes; newValue is the boxed value that was passed to the put
	 * method.
	 */
	public interface MapzoneConfigListener {
		void onConfigChanged(String key, Object newValue);
	}
}
