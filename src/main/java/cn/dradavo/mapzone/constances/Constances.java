/*
 * Holds the app's shared constants and a few mutable global flags: directory and file names,
 * Intent extra keys, menu and settings labels, file extensions, substring offsets, and lookup
 * tables from map-layer names or codes to drawable resource ids. All work happens at class
 * initialization, in textual order: field initializers run first, then the static block registers
 * MainActivity, then the two icon maps fill themselves. Public static final fields whose values
 * are literals are compile-time constants that Java inlines into the classes that use them, so
 * changing one means recompiling those classes.
 */
package cn.dradavo.mapzone.constances;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class Constances {

	/**
	 * Directory names start and end with "/", while the MZ_FILE_ names below start with "/" only.
	 */
	public static final String MZ_DIR_PICTURE = "/照片/";
	public static final String MZ_DIR_DATA = "/数据/";
	public static final String MZ_DIR_LOG = "/日志/";
	public static final String MZ_FILE_SPATIALREFERENCE="/spatialreference.cfg";
	public static final String MZ_FILE_SYSTE_DB="/system.db";
	public static final String MENU_TOOL_SELECT = "选择";
	public static final String MENU_TOOL_COLLECTION = "创建";
	public static final String MENU_TOOL_DELETE = "删除";
	public static final String INTENTFEATURELAYERNAME = "FeatureLayerName";
	public static final String INTENTLAYERADVANCESETITLE="INTENTLAYERADVANCESETITLE";
	public static final String INTENTLAYERADVANCESEISEDIT="INTENTLAYERADVANCESEISEDIT";
	public static final String INTENTLAYERADVANCESEVALUE="INTENTLAYERADVANCESEVALUE";
	public static final String TABLENAME = "TableName";
	public static final String IMGMAPZONE = "mapzone.";
	public static final int IMG_LAT_START = 14;
	public static final int IMG_LAT_END = 22;
	/**
	 * Each start is defined as the previous end, so the four ranges sit back to back: lat 14–22,
	 * lon 22–30, date 30–38, md5 38–54. That gives widths of 8, 8, 8 and 16. Moving IMG_LAT_END
	 * shifts where lon starts but not where it ends, which changes the lon width.
	 */
	public static final int IMG_LON_START = IMG_LAT_END;
	public static final int IMG_LON_END = 30;
	public static final int IMG_DATE_START = IMG_LON_END;
	public static final int IMG_DATE_END = 38;
	public static final int IMG_MD5_START = IMG_DATE_END;
	public static final int IMG_MD5_END = 54;
	public static final String BLANK = "";
	public static final String ISDATACLOCK = "ISDATACLOCK";
	public static final String SHOWFIELDSFORQUERYRESULT = "SHOWFIELDSFORQUERYRESULT";
	public static final String ISDEF = "ISDEF";// 是否能多选
	public static final String MULTIPLECHOICEFIELD = "MULTIPLECHOICEFIELD";// 多选属性名
	public static final String SELECTFIELD = "SELECTFIELD";// 多选属性显示名
	public static final String RENDERERITEMNAME = "RENDERERITEMNAME";// 选中的渲染名
	public static final String FIELD_PK_UID = "PK_UID";
	public static final String FIELD_EXTBLOB = "EXTBLOB";
	public static final String FIELD_MZLENGTH = "MZLENGTH";
	public static final String FIELD_MZAREA = "MZAREA";
	public static final String FIELD_MZGUID = "MZGUID";
	public static final String IDENTIFY_TILEFILE = "TileMetaData.txt";
	public static final String POINT = ".";
	public static final String SLASH = "/";
	public static final String EXTENSION_MZMAP = ".mzmap";
	public static final String EXTENSION_ZTI = ".zti";
	public static final String EXTENSION_ZMP = ".zmp";
	public static final String EXTENSION_JPG = ".jpg";
	public static final String EXTENSION_PNG = ".png";
	public static final String EXTENSION_EDOM=".edom";
	// 高级设置
	public static final String ADVANCEDSETTING_ADJUNCT_NAME_PREVIEW="附件名预览：";
	public static final String ADVANCEDSETTING_FILE_NAME = "advanced_settings.cus";
	public static final String ADVANCESESETTINGATTACHMENTFILENAME="附件命名定义";
	public static final String ADVANCESESETTINGMULTIPULECHOICEFIELD="可多选字段";
	public static final String ADVANCESESETTINGSHOWFIELD="查询显示字段";
	public static final String ADVANCESESETTINGQUERYFIELD="查询字段定义";
	public static final String ADVANCESESETTINGDARALOCK = "数据锁定";
	// 高级设置
	public static final String ADVANCESESETTINGAUTOGETCOORNIDATE="自动获取坐标";
	public static final String ADVANCESESETTINGAREA="面积";
	public static final String ADVANCESESETTINGLENGTH="长度";
	public static final String ADVANCESESETTINGDISTINGUISHABLE="可区分标识定义";
	public static final String ADVANCESESETTINGDESCRIPTIONEXPRESSION="简要信息定义";
	public static final String ADVANCESESETTINGFORBIDSUPERBOUNDARY="禁止超边界";
	public static final String ADVANCESESETTINGFORBIDTOPOLOGY="禁用拓扑";
	public static final String ADVANCESESETTINGFORBIDLAYERINTERSECT="禁止图层相交";
	/**
	 * Nothing in this class fills this map, so it starts out empty.
	 */
	public static Map<String, String> typeFaceNameMap=new HashMap<>();

	/**
	 * This array runs parallel to TYPEFACENAMETOASSERTS, so index i names the font whose file sits
	 * at index i of that array. Both arrays hold three entries and must grow together.
	 */
	public static final String[] TYPEFACENAMES = new String[] { "微软雅黑", "宋体","微软简隶书" };
	public static final String[] TYPEFACENAMETOASSERTS = new String[] { "wryh.ttf", "st.ttf","wrjls.ttf" };

	public static final String TEMPLATE_ISEDITED = "isedited";
	/**
	 * Because this field is not final, MZ_DIR_ROOT is not a compile-time constant. It is computed
	 * once, when the class initializes, from this initial value. Assigning app_name later leaves
	 * MZ_DIR_ROOT as "/MAPZONE移动GIS/".
	 */
	public static String app_name = "MAPZONE移动GIS";
	public static final String MZ_DIR_ROOT = "/" + app_name + "/";
	public static final String MZGUID_BY_SHOW_PHOTOWALL = "mzguid_by_show_photowall";
	public static final String TABLENAME_BY_SHOW_PHOTOWALL = "tablename_by_show_photowall";
	public static final String PHTOT_WALL_SHOW_BILI = "照片墙显示比例";
	// 是否为横屏显示
	public static boolean isOpenLandscape=false;
	/**
	 * Maps a string key to an Activity class, so the class to launch can be looked up by name. It
	 * uses the raw Class type and is a mutable public map.
	 */
	public static Map<String, Class> startActivitysMap = new HashMap<String, Class>();
	public static final String START_MAINACTIVITY = "START_MAINACTIVITY";

	static {
		startActivitysMap.put(START_MAINACTIVITY, MainActivity.class);
	}

	public static final String MENU_TOOL_EDIT_RESHAPE_EDIT = "修边";
	public static final String MENU_TOOL_EDIT_MERGE_EDIT = "合并";
	public static final String MENU_TOOL_EDIT_DIVIDE_EDIT = "分割";
	/**
	 * This holds the same text as MENU_TOOL_DELETE, so any code that matches on the label text
	 * cannot tell the two apart.
	 */
	public static final String MENU_TOOL_EDIT_DELETE_EDIT = "删除";
	public static final String FORBIDSTRIDEBOUNDARY = "FORBIDSTRIDEBOUNDARY";


	public static final String AUTHORIZATION_URL = "http://www.softstore.example/software/softdetail/3.fs";

	public static final String START_LOCATION_BY_NETWORK = "startlocationbynetwork";

	public static final String CAMERA_PICTURE_DIR = "camera_picture_dir";
	public static final String CAMERA_PICTURE_NAME = "camera_picture_name";
	public static final int FEATURE_CAMERA_OPEN_REQUIRE_CODE = 5;

	// GNSS 最小距离和时间间隔设定
	public static final String GNSS_MIN_DISTACE_SPACE = "distancespace";
	public static final String GNSS_MIN_TIME_SPACE = "timespace";

	public static final String SKETCH_SNAP_TYPE = "snaptype";

	// 是否自动进入要素详情录入
	public static final String SKETCH_AUTO_INTODETAIL = "autointodetail";

	public static final String AUTO_GET_COORDINATE_OBJECT = "AUTOGETCOORDINATEOBJECT";
	public final static String INTENT_FLAG_NAME = "intentFlag";
	public final static String INTENT_OPENPROJECT_XML_PATH = "xmlPath";
	public final static String INTENT_OPENPROJECT_ZDB_PATH = "zdbPath";
	public final static String INTENT_OPENPROJECT_IS_CREATE = "isCreateProject";
	public final static String INTENT_OPENPROJECT_XML_BEAN = "xmlBean";
	public final static int INTENT_FLAG_VALUE_OPENPROJECT = 101;

	public static final String FORM_TEXT_SIZE = "formtextsize";

	/**
	 * Java allows non-ASCII identifiers. Each value here repeats its own field name.
	 */
	public static final String 工程TITLE = "工程TITLE";
	public static final String 列表TITLE = "列表TITLE";
	public static final String 图层属性TITLE = "图层属性TITLE";
	public static final String AUTO_CHECK_UPDATETIME = "自动检测更新时间设置(小时)";

	/**
	 * This has the same value as INTENTLAYERADVANCESEVALUE, so either constant works as the same
	 * Intent key.
	 */
	public static final String intentlayeradvancesevalue="INTENTLAYERADVANCESEVALUE";
	/**
	 * Maps display names to drawable ids using an anonymous HashMap subclass with an instance
	 * initializer. The reference is final but the contents can still be changed, and a repeated
	 * key would overwrite the earlier entry. Many names share one drawable, such as
	 * ic_google_imager or map_ldxb_n.
	 */
	public static final Map<String, Integer> nameAndmap=new HashMap<String,Integer>(){{
		put("天地图标注", R.drawable.mapquests);
		put("公共等高线（MAPBOX）", R.drawable.mapboxoutdoor);
		put("街道（OSM）", R.drawable.osmstreet);
		put("谷歌卫星", R.drawable.googlesatellite);
		put("谷歌街道", R.drawable.google_street_map);
		put("天地图影像", R.drawable.ic_google_imager);
		put("2010版影像", R.drawable.ic_google_imager);
		put("2013版影像", R.drawable.ic_google_imager);
		put("2016版影像", R.drawable.ic_google_imager);
		put("2017版影像", R.drawable.ic_google_imager);
		put("2018版影像", R.drawable.ic_google_imager);
		put("2019版影像", R.drawable.ic_google_imager);
		put("2020版影像", R.drawable.ic_google_imager);
		put("即时影像", R.drawable.ic_google_imager);
		put("林地小班2018", R.drawable.map_ldxb_n);
		put("林地小班2010", R.drawable.map_ldxb_n);
		put("林地小班2017", R.drawable.map_ldxb_n);
		put("林地小班2019", R.drawable.map_ldxb_n);
		put("林地小班2020", R.drawable.map_ldxb_n);
		put("亚米影像", R.drawable.ic_google_imager);
	}};
	/**
	 * Keyed by layer code rather than display name. Like nameAndmap, it fills itself in an
	 * instance initializer and holds 19 entries, one fewer than that map's 20, so the two do not
	 * pair up one to one.
	 */
	public static final Map<String, Integer> mzWebTileLayerIcons = new HashMap<String, Integer>() {
		{
			put("TIANDITU_SAT_WGS1984_LABEL", R.drawable.mapquests);
			put("MAPBOX_OUTDOORS_MCT", R.drawable.mapboxoutdoor);
			put("OSM_OPENSTREETMAP_MCT", R.drawable.osmstreet);
			put("GOOGLE_SAT_MCT", R.drawable.googlesatellite);
			put("GOOGLE_STREET_MCT", R.drawable.google_street_map);
			put("TIANDITU_SAT_WGS1984", R.drawable.ic_google_imager);
			put("GUOJIAJU_JISHI", R.drawable.ic_google_imager);
			put("GUOJIAJU_19", R.drawable.ic_google_imager);
			put("GUOJIAJU_18", R.drawable.ic_google_imager);
			put("GUOJIAJU_17", R.drawable.ic_google_imager);
			put("GUOJIAJU_16", R.drawable.ic_google_imager);
			put("GUOJIAJU_13", R.drawable.ic_google_imager);
			put("GUOJIAJU_10", R.drawable.ic_google_imager);
			put("LDGX2019_P", R.drawable.map_ldxb_n);
			put("LDGX2_P", R.drawable.map_ldxb_n);
			put("LDGX2017_P", R.drawable.map_ldxb_n);
			put("LDGX2016_P", R.drawable.map_ldxb_n);
			put("LDGX_P", R.drawable.map_ldxb_n);
			put("YAMI", R.drawable.ic_google_imager);
		}
		;
	};

	public static final String FEATURE_PHOTO_LIST="feature_photo_list";

	/**
	 * These flags are process-wide state that any class reads and writes directly. Each starts as
	 * false until some code assigns it.
	 */
	public static boolean isShowLoginLayout=false;
	public static boolean IS_CREATE_DEFAULT_FORM=false;
	public static boolean IS_USE_DYNAMIC_FORMS=false;
	// 设备角度传感器和横纵倾角
	public static double deviceOrientation=0L;
	public static double pitchAngle=0L;
	public static final String ATTRIBUTE_AUTO_FILL="属性自动填写";
}
