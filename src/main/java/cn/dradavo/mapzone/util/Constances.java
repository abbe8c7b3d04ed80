/*
 * Central store of app-wide constants, plus static accessors that read and write server settings
 * through MapzoneConfig under the GET_* keys. The URL builders combine those stored values:
 * DATA_URL uses the data IP and database, while SERVICE_URL and LOGIN_URL use the service IP,
 * service project and data project. SERVICE_URL and LOGIN_URL also choose their path layout from
 * AppSettingsConfig's district data version. Values written by the setters show up in the next URL
 * built, because nothing is cached here.
 */
package cn.dradavo.mapzone.util;

import android.text.TextUtils;

import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Constances {

	public static final String BLANK = "";

	// 数据服务器IP
	public static String getDATA_IP() {
		String ip = MapzoneConfig.getInstance().getString(GET_DATA_IP);
		if (TextUtils.isEmpty(ip)) {
			ip = "";
		}
		return ip;
	}

	// 数据服务器IP
	public static void setDATA_IP(String value) {
		MapzoneConfig.getInstance().putString(GET_DATA_IP, value);
	}

	// 数据服务接口名称
	public static String getDATA_DATABASE() {
		// This falls back to "dataIssueService" when no database name has been stored.
		String DATA_DATABASE = MapzoneConfig.getInstance()
				.getString(GET_DATA_DATABASE);
		if (TextUtils.isEmpty(DATA_DATABASE)) {
			DATA_DATABASE = "dataIssueService";// 默认dataIssueService
		}
		return DATA_DATABASE;
	}

	public static String DATA_URL() {
		return "http://" + getDATA_IP() + "/dataissue/ws/" + getDATA_DATABASE();
	}

	// TILE瓦片地图ip
	public static String TILE_LOGIN_URL() {
		// This URL is fixed and does not depend on any stored setting.
		return "http://203.0.113.36/ldbgywpt/AppService/";
	}

	/**
	 * Each key string is identical to its field name; these strings are the MapzoneConfig keys
	 * used by the accessors above and below.
	 */
	public static String GET_DATA_IP = "GET_DATA_IP";
	public static String GET_DATA_SERVICE = "GET_DATA_SERVICE";
	public static String GET_SERVICE = "GET_SERVICE";

	public static String GET_PROJECT = "GET_PROJECT";
	public static String GET_DATA_DATABASE = "GET_DATA_DATABASE";
	/**
	 * This has the same value as GET_PROJECT, so both names read and write one stored entry.
	 */
	public static String GET_SERVIEC_PROJECT = "GET_PROJECT";
	public static String GET_SERVICE_IP = "GET_SERVICE_IP";
	public static String GET_DATA_PROJECT = "GET_DATA_PROJECT";

	private static String TEST_PROJECT_SERVICE = "hnyztywpt";

	// 获取动态服务
	public static String getServiceProject() {
		// The value is returned as stored, with no default, so the URL builders test it with
		// TextUtils.isEmpty.
		String PROJECT_SERVICE = MapzoneConfig.getInstance()
				.getString(GET_SERVIEC_PROJECT);
		return PROJECT_SERVICE;
	}

	// 设置动态服务
	public static void setServiceProject(String PROJECT_SERVICE) {
		MapzoneConfig.getInstance().putString(GET_SERVIEC_PROJECT,
				PROJECT_SERVICE);
	}

	// 服务器IP
	public static String getSERVICE_IP() {
		String ip = MapzoneConfig.getInstance().getString(GET_SERVICE_IP);
		if (TextUtils.isEmpty(ip)) {
			ip = "";
		}
		return ip;
	}

	// 服务器IP
	public static void setSERVICE_IP(String value) {
		MapzoneConfig.getInstance().putString(GET_SERVICE_IP, value);
	}

	public static String SERVICE_URL() {
		String ip = "";
		if (AppSettingsConfig.getInstance()
				.getDownload_data_get_district_data_version() == 3) {
			if (TextUtils.isEmpty(getServiceProject())) {
				ip = "http://" + getSERVICE_IP() + "/" + getDataProject() + "/";
			} else {
				ip = "http://" + getSERVICE_IP() + "/" + getServiceProject()
						+ "/" + getDataProject() + "/";
			}
		} else {
			if (TextUtils.isEmpty(getServiceProject())) {
				ip = "http://" + getSERVICE_IP() + "/AppService/";
			} else {
				ip = "http://" + getSERVICE_IP() + "/" + getServiceProject()
						+ "/AppService/";
			}
		}

		return ip;
	}

	public static String LOGIN_URL() {
		String ip = "";
		if (AppSettingsConfig.getInstance()
				.getDownload_data_get_district_data_version() == 3) {
			if (TextUtils.isEmpty(getServiceProject())) {
				ip = "http://" + getSERVICE_IP() + "/" + getDataProject() + "/";
			} else {
				ip = "http://" + getSERVICE_IP() + "/dataservice/"
						+ getDataProject() + "/";
			}
		} else {
			if (TextUtils.isEmpty(getServiceProject())) {
				ip = "http://" + getSERVICE_IP() + "/AppService/";
			} else {
				ip = "http://" + getSERVICE_IP() + "/dataservice/AppService/";
			}
		}

		return ip;

	}

	// 数据服务接口名称
	public static String getDataProject() {
		// There is no default on read; the "AppService" default only exists once setDataProject
		// has stored it.
		String DATA_PROJECT = MapzoneConfig.getInstance()
				.getString(GET_DATA_PROJECT);
		return DATA_PROJECT;
	}

	// 数据服务接口名称
	public static void setDataProject(String DATA_PROJECT) {

		// Both "project_data" and an empty or null value are stored as "AppService", so
		// SERVICE_URL never gets an empty project segment from this setter.
		if ("project_data".equals(DATA_PROJECT)
				|| TextUtils.isEmpty(DATA_PROJECT)) {
			DATA_PROJECT = "AppService";// 默认AppService
		}

		MapzoneConfig.getInstance().putString(GET_DATA_PROJECT, DATA_PROJECT);
	}

	/**
	 * This mutable static map starts empty here; anything put in it is shared process-wide.
	 */
	public static Map<String, String> typeFaceNameMap = new HashMap<>();

	public static int incrementPackagePattern = 0;

	/**
	 * The two arrays are parallel by index: TYPEFACENAMES[i] is the display name for the asset
	 * file TYPEFACENAMETOASSERTS[i], so both must keep the same order and length.
	 */
	public static final String[] TYPEFACENAMES = { "微软雅黑", "宋体", "微软简隶书" };
	public static final String[] TYPEFACENAMETOASSERTS = { "wryh.ttf", "st.ttf",
			"wrjls.ttf" };

	public final static String DIR_NAME_NET_MAP = "net";

	public final static String SPATIALREFERENCE = "spatialreference.cfg";

	public static final String DICSTORE_FILE_NAME = "dicstore.json";

	/**
	 * The IMG_* pairs are contiguous: latitude 14-22, longitude 22-30, date 30-38 and MD5 38-54.
	 * As half-open bounds they cover positions 14 to 54 without overlap, with 8 characters per
	 * field and 16 for the MD5.
	 */
	public final static int IMG_LON_START = 22; // 经度开始
	public final static int IMG_LON_END = 30; // 经度结束

	public final static int IMG_LAT_START = 14; // 维度开始
	public final static int IMG_LAT_END = 22; // 维度结束

	public final static int IMG_DATE_START = 30; // 影像时期开始
	public final static int IMG_DATE_END = 38; // 影像时期结束

	public final static int IMG_MD5_START = 38; // MD5验证码开始
	public final static int IMG_MD5_END = 54; // MD5验证码结束

	public final static String SCREEN_PORTRAIT = "PORTRAIT"; // 竖屏
	public final static String SCREEN_LANDSCAPE = "LANDSCAPE";// 横屏

	public static final String ZQACTION = "getZQ"; // 获得的专区列表升级action
	public static final int ZQACTIONVERSEION = 1; // 1代表升级的是专区列表

	public static final String IMGMAPZONE = "mapzone."; // 离线地图标志(小写)

	// 影像信息
	public final static String TILE = "影像"; // tile表
	public final static String TILENAME = "影像名";
	public static final String TILEOFFSETX = "偏移X";
	public static final String TILEOFFSETY = "偏移Y";

	/**
	 * This is the platform separator from File.separator, unlike DIR_NAME_LOG, which hard-codes
	 * "/".
	 */
	public final static String SLASH = File.separator;
	public final static String LINE = "-";
	public final static String POINT = ".";
	public final static String FILE_TYPE_ZIP = ".zip";
	public final static String FILE_TYPE_XML = ".xml";
	public final static String FILE_TYPE_TXT = ".txt";
	public final static String FILE_TYPE_MZMAP = ".mzmap";
	public final static String MAMZONE_DB = "mapzone.db";
	public final static String CHINA_DB = "中国地图.ZDB";

	public final static String TABLE_NAME = "table_name";
	public static final String INTENTFEATURELAYERNAME = "FeatureLayerName";

	/**
	 * Leading and trailing slashes are included, so callers append it between path parts without
	 * adding separators.
	 */
	public final static String DIR_NAME_LOG = "/日志/";
	/**
	 * The codes 101 to 116 across EXIT_*, LOGIN_SUCCESS, UPLOAD_SUCCESS and the
	 * INTENT_FLAG_VALUE_* constants are all distinct, so one handler can switch on any of them.
	 */
	public static final int EXIT_APP = 114;
	public static final int EXIT_LOGIN = 113;
	public static final int LOGIN_SUCCESS = 112;

	public static final int UPLOAD_SUCCESS = 115;

	public static final String INTENT_FLAG_VALUE_EXIT_LOGIN = "exitlogin";
	public static final String INTENT_FLAG_VALUE_LOGIN_SUCCESS = "loginsuccess";
	public static final String USER_TYPE = "";
	public static final String INTENT_FLAG_NAME = "intentFlag";
	public static final int INTENT_FLAG_VALUE_OPENPROJECT = 101;
	public static final int INTENT_FLAG_VALUE_MEASURE_TOOL = 102;
	public static final int INTENT_FLAG_VALUE_NAVICATION = 103;

	public static final int INTENT_FLAG_VALUE_ROLLING_SHUTTER_TOOL = 111;
	public static final int INTENT_FLAG_VALUE_PHOTO_WALL = 116;
	/**
	 * 坐标采集
	 */
	public static final int INTENT_FLAG_VALUE_COLLECTING_COORDINATE = 107;
	/**
	 * 便捷定位
	 */
	public static final int INTENT_FLAG_VALUE_COORDINATE_LOCATION = 106;
	/**
	 * 清除非离线图层
	 */
	public static final int INTENT_FLAG_VALUE_CLEAR_OFFLINE_MAP = 110;

	public static final String INTENT_COLLECTING_COORDINATE = "collectingcoor";
	public static final String INTENT_COLLECTING_EDITINF_COORDINATE = "collectingcoordinate";
	public static final String INTENT_COORDINATE_LOCATION = "coordinatelocation";

	public final static String INTENT_MEASURE_TOOL = "measureTool";
	public final static String INTENT_ROLLING_SHUTTER_TOOL = "ROLLING_SHUTTERTool";
	public final static String INTENT_PHOTO_WALL = "photowallTool";

	public static final String INTENT_NAVICATION = "naviation";
	public static final String INTENT_NAVICATION_COORDINATE = "coordinate";
	public static final String INTENT_NAVICATION_MAP = "fromMap";

	/* 意见 */
	public static final String XH_TIP_CRASH_LOG_HAS_NOT_NET_TIP = "当前网络不可用,请您稍后再试！";
	public static final String XH_TIP_CRASH_LOG_IS_NOT_SENDED = "您的意见提交失败，请您稍后再试！";
	public static final String XH_TIP_CRASH_LOG_IS_SENDED = "您的意见已提交，感谢您的支持！";

	/**
	 * 照片图层的文件夹命名
	 */
	public final static String PATH_PHOTO = "照片";
	/**
	 * 拍照图层的字段，包含照片名称，用于多媒体表查询
	 */
	public static final String FEATURE_PHOTO_LIST = "feature_photo_list";
	public static final String CAMERA_PICTURE_DIR = "camera_picture_dir";
	public static final String CAMERA_PICTURE_NAME = "camera_picture_name";
	public static final String AREA_UNIT = "areauint";
	public static final String LENGTH_UNIT = "lengthuint";
	public final static String INTENT_LOCATION = "location";

	/**
	 * This is mutable global state starting true; any class can flip it.
	 */
	public static boolean createNewMission = true;
	public static String downloadDataSchemeId = "";
	/**
	 * It starts as "AppService", the same default that setDataProject applies.
	 */
	public static String downloadDataSchemeProject = "AppService";

	public static final String ASSETS_EXCEXL_PATH = "excxls/";
	public static final String EXCXLSNO = "excxlsNo.dav";

	/** 配置，设置首页图片的显示 */
	public static final String CONFIG_KEY_PHOTOLAYER_IS_OPEN = "photolayer_is_open"; // 照片图层
	public static final String CONFIG_KEY_IDENTIFY_IS_OPEN = "identify_is_open"; // 识别图
	public static final String CONFIG_KEY_SCREENROTATE_IS_OPEN = "screen_rotate_is_open"; // 自动正北

	/** 0---没有网络 1---WiFi 2--其他 */
	public static final int NET_TYPE_NOT_NET = 0;
	public static final int NET_TYPE_WIFI = 1;
	public static final int NET_TYPE_OTHER = 2;

	public final static String EXTENSION_PNG = ".png";
	public final static String EXTENSION_JPG = ".jpg";

	public final static int NUMBER_0 = 0;
	public static final String MD5VERSION = "MD5VERSION";

	public static final String ACTION_NEW_NOTICE = "NEW_NOTICE";
	public static final String ACTION_OPEN_FROM_NOTICE_BAR = "OPEN_FROM_NOTICE_BAR";
	public static final String ACTION_LOCATION_TRACK = "LOCATION_TRACK";
	public static final String ACTION_TRACK_CTRL = "TRACK_CTRL";
	public static final String ACTION_LOCATION_EVENT = "LOCATION_EVENT";
	public static final String ACTION_TRACK_BUTTON_ID = "TRACK_BUTTON_ID";
	public static final String ACTION_NOTICE_BINDING = "ACTION_NOTICE_BINDING";
	public static final String ACTION_NOTICE_BINDING_VALUE = "ACTION_NOTICE_BINDING_VALUE";

	public static final String ACTION_START_LOOPER = "START_LOOPER";
	public static final String ACTION_START_TRACK = "ACTION_START_TRACK";

	public static final int NOTIFICATION_BAR_ID = 1222;

	/** 加载区划的进度条 */
	public static final int LOAD_DISTRICT_ERROR = 1;
	public static final int LOAD_DISTRICT_SUCCESS = 2;

	/** 应用登陆接口的名称和密码，用于公用认证码认证 */
	public static final int APPCENTER_LOGIN_FLAG = 30213;
	public static final String APP_LOGIN_NAME_KEY = "appLoginNameKey";
	public static final String APP_LOGIN_PASSWORD_KEY = "appLoginPassWordKey";

	/** 拍照回调请求码 */
	public static final int FEATURE_CAMERA_OPEN_REQUIRE_CODE = 5;

	/** 全局的输入框最多输入200个字符 */
	public static final String EVENT_CONTENT_BEYOND_MAX_WORD_TIP = "最多可输入200个文字";
	public static final String EVENT_CONTENT_SPECIAL_CHARACTER_TIP = "暂时不支持特殊字符！";
	/**
	 * This must match the 200 in EVENT_CONTENT_BEYOND_MAX_WORD_TIP's text.
	 */
	public static final int EVENT_CONTENT_MAX_WORD = 200;

	/** GPS根据距离自动描点 **/
	public static final String GNSS_DISTANCE_RANG_CONTROL = "gnss_auto_fix_distance_range_control";
	/**
	 * Default paired with the GNSS_DISTANCE_RANG_CONTROL key; it is a float.
	 */
	public static final float GNSS_DISTANCE_RANG_CONTROL_DEFAULT_VALUE = 200f;

}
