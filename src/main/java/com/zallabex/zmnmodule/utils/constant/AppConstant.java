/*
 * Gathers the module's shared constants: preference and intent keys, JSON field names, entity
 * status and type codes, track modes, broadcast action strings and timing values, plus a few
 * helpers. Two mutable statics, mLocation and isUserVoice, act as process-wide state that any
 * class can read or overwrite, with no locking. getIcoDir builds a directory path from
 * MapzoneConfig's root, and the two animate helpers apply slide transitions to an Activity. Most
 * values only matter to the code that writes and reads under the same key, so changing a string
 * here changes what stored data or incoming intents are matched against.
 */
package com.zallabex.zmnmodule.utils.constant;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.R;

public class AppConstant {
	/**
	 * Shared and mutable: it is null until some caller assigns a Location, and afterwards it holds
	 * whatever was assigned last, so readers must handle null.
	 */
	public static Location mLocation;
	/**
	 * False until some caller sets it; every class in the process sees the same value.
	 */
	public static boolean isUserVoice;
	/**
	 * 位置请求超时时间
	 */
	public final static int LOG_TIME_0UT = 5000;

	/**
	 * 网络连接超时时间
	 */
	public final static int NET_SERVICE_TIME_0UT = 500;
	/**
	 * 网络上传点的数量
	 */
	public final static int NET_SERVICE_POINT_COUNT = 200;
	/**
	 * 网络上传点的时间,单位：毫秒。
	 */
	public final static long NET_SERVICE_LOOPER_TIME = 90000;

	public final static String POINT_AREA = "POINT_AREA";
	public final static String POLYGON_AREA = "POLYGON_AREA";
	public final static String LINE_LENGTH = "LINE_LENGTH";
	public final static String AREA = "AREA";
	public final static String LENGTH = "LENGTH";
	/**
	 * 用于展示的时间格式, 为: yyyy-MM-dd HH:mm:ss . <br/>
	 * 年-月-日   小时:分钟:秒
	 */
	public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

	public final static String BUSINESS_CONTENT = "BUSINESS_CONTENT";
	public final static String BUSINESS_KEY1 = "BUSINESS_KEY1";
	public final static String BUSINESS_KEY = "key";
	public final static String BUSINESS_NAME = "name";
	/**
	 * Holds the same text as BUSINESS_NAME, so either constant reads or writes the same "name"
	 * field.
	 */
	public final static String BUSINESS_NAME1 = "name";
	public final static String BUSINESS_COLOR = "color";
	public final static String BUSINESS_TEL = "tel";
	public final static String BUSINESS_ICON = "icon";
	public final static String BUSINESS_POSITION = "position";
	public final static String BUSINESS_VERSION = "business_version";
	/**
	 * Differs from BUSINESS_VERSION: that key is "business_version", while this one is the plain
	 * "version".
	 */
	public final static String BUSINESS_VERSION_FOR_JSON = "version";
	public final static String BUSINESS_OLDPASSWORD = "oldPassword";
	public final static String BUSINESS_NEWPASSWORD = "newPassword";
	public final static String BUSINESS_SMS = "SMS";
	public final static String UPLOADINGDATA = "UPLOADINGDATA";
	public final static String BUSINESS_TODAYVIEW = "todayview";
	public final static String BUSINESS_HISTORYVIEW = "historyview";
	public final static String BUSINESS_SEX = "sex";
    public final static String BUSINESS_NATION = "nation";
    public final static String BUSINESS_EDUCATION = "education";
	public final static String BUSINESS_MARITALSTATUS = "maritalStatus";
	public final static String BUSINESS_EMERGENCYCONTACTPHONE = "emergencyContactPhone";
	public final static String LOGUPLOADDATE = "LOGUPLOADDATE";

	public final static String BUSINESS_FORM_JSON_EDITVIEW = "editview";

	/**
	 * 登录、退出等
	 */
	public final static String USER_INFO = "user_info";
	public final static String REMEMBER_PASSWORD = "remember_password";
	public final static String AUTOMATIC_LOGIN = "automatic_login";
	public final static String TOKEN = "token";
	public final static String PASSDWORD = "passdword";
    public final static String SERVER_ADDRESS_NAME = "serverAddress";
	public final static String LAST_LOGIN_PHONE = "last_login_phone";

	/* 是否通过HTTP协议访问 */
	public final static String HTTP_START = "http";
	/**
	 * 业务数据上传服务器地址
	 */
	public final static String SERVER_ADDRESS = "server_address";

	/**
	 * 业务上传规则
	 */
	public final static String SUBMIT_RULES = "submit_rules";
	/* 存储路径 */
	public final static String CONFIG = "config";

	/**
	 * 实体属性类型：
	 * 0为正在提交时；1为服务器提交(完成)；-1未提交或上传未完成；
	 */
	public static final int ENTITY_IS_COMMITING = 0;
	public static final int ENTITY_COMMITED = 1;
	public static final int ENTITY_UNCOMMITED = -1;

	/**
	 * 实体属性类型的类型号；用于调用属性查询接口时传入属性类型
	 */
	public static final int ENTITY_TYPE_TRACK_POINT = 1;
	/**
	 * Each type number is a distinct power of two from 1 to 512, so types can be combined with |
	 * and tested with &; for example EVENT | EVENT_PICTURE is 6, and 6 & ENTITY_TYPE_EVENT_PICTURE
	 * is 4, which is non-zero.
	 */
	public static final int ENTITY_TYPE_EVENT = 2;
	public static final int ENTITY_TYPE_EVENT_PICTURE = 4;
	public static final int ENTITY_TYPE_WORK_LOG = 8;
	public static final int ENTITY_TYPE_NOTICE = 16;
	public static final int ENTITY_TYPE_ENVIRONMENT = 32;
	public static final int ENTITY_TYPE_USER = 64;
	public static final int ENTITY_TYPE_TRACK = 128;
	public static final int ENTITY_TYPE_TRACK_SEGMENT = 256;
	public static final int ENTITY_TYPE_DISEASE_EVENT = 512;

	/**
	 * 更新的杂项<br/>
	 * 定义了对应的字段用于记录更新的时间
	 */
	public static final String NOTICE_UPDATE_TIME = "NOTICE_UPDATE_TIME";
	public static final String MAP_UPDATE_TIME = "MAP_UPDATE_TIME";


	/**
	 * The key text of each visibility toggle equals the constant's own name.
	 */
	public final static String IS_VISIBLE_MY_TEAMMATE = "IS_VISIBLE_MY_TEAMMATE";
	public final static String IS_VISIBLE_GPS_TRACKING_LINE = "IS_VISIBLE_GPS_TRACKING_LINE";
	public static final String IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE = "IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE";

	/**
	 * 判断是否是从业务界面跳转到地图界面
	 */
	public final static String PAGE_FROM_BUSINESS = "PAGE_FROM_BUSINESS";

	public final static String PAGE_FROM_BUSINESS_NAVIGATION = "PAGE_FROM_BUSINESS_NAVIGATION";

	public final static String PAGE_FROM_BUSINESS_EVENT_EDITOR = "PAGE_FROM_BUSINESS_EVENT_EDITOR";

	public final static String PAGE_FOR_MAP_SP = "PAGE_FOR_MAP_SP";
	/**
	 * 记录前往到的地图业务界面的标识符 <br/>
	 * 1、用于实现记录轨迹；<br/>
	 * 2、点采集，线采集，面采集的编辑页面。
	 */
	public final static String PAGE_FOR_MAP = "PAGE_FOR_MAP";
	public final static String PAGE_FROM_TRACK = "PAGE_FROM_TRACK";
	public final static String ISUPLOADEVENT = "isUploadEvent";

	public final static String ISOPENNAVIGATION = "ISOPENNAVIGATION";
	public final static String ISWIFI = "isWifi";


	/**写入到WKT字段中的值，用于事件保存到数据库*/
	public final static String WKT = "WKT";

	/** 空间数据属性的字段名称 */
	public static final String SPATIAL_JSON = "SPATIAL_JSON";
	/**
	 * Lower-case twin of SPATIAL_JSON; the two strings differ, so a lookup under one does not
	 * match data stored under the other unless the store ignores case.
	 */
	public static final String SPATIAL_JSON_Lower_Case = "spatial_json";

	/** 上传属性事件数据时的属性值用于判别是否可以上传，
	 * 若值<br/>
	 * 1为上传成功；
	 * -1 为上传失败。
	 */
	public final static String EVENT_UPLOAD_SUCCESS = "1";
	/**
	 * These are the strings "1" and "-1", not the ints ENTITY_COMMITED and ENTITY_UNCOMMITED, so
	 * they must be compared with equals against string values.
	 */
	public final static String EVENT_UPLOAD_FAILURE = "-1";

	/**
	 * 轨迹数据
	 */
	public final static String WDGJ_EVENT = "我的轨迹";
	/**
	 * 记录轨迹链接符：业务上要连接两次，第一次存当前轨迹的名称
	 */
	public static final String TRACK_NAME = "TRACK_NAME";


	/** 记录上次的搜索内容 */
	public final static String SEARCHHISTORY = "searchhistory";

	public final static String TZ_EVENT = "通知公告";
	public final static String PXZS_EVENT = "培训知识";
	public final static String ZNRZ_EVENT = "智能日志";

	/**
	 * 地址名：提供给地图业务
	 */
	public final static String ADDRESS_NAME = "address";
	public final static String ADDRESS_ORG_LIST_SELECT_ITEM = "address_org_list_select_item";
	//用于标志消息
	/** 来在SOS服务的后台，用于异步部署-监听网络播报业务 */
	public final static String ACTION_NEW_NOTICE = "com.lorvetec.zmn.service.NEW_NOTICE";
	/** 来在SOS服务，用于打开应用 */
	public final static String ACTION_OPEN_FROM_NOTICE_BAR = "com.lorvetec.zmn.service.OPEN_FROM_NOTICE_BAR";
	/** 来在SOS服务的后台，监听到轨迹定位播报业务 */
	public final static String ACTION_START_TRACK = "com.lorvetec.zmn.service.ACTION_START_TRACK";
	public final static String LINE_ARRAY = "LINE_ARRAY";
	public final static String POLYGON_ARRAY = "POLYGON_ARRAY";
	public final static String POINT_ARRAY = "POINT_ARRAY";
	/** 来在SOS服务的后台，监听到网络连接后，恢复轮询业务 */
	public final static String ACTION_START_LOOPER = "com.lorvetec.zmn.service.START_LOOPER";
	/** 来在SoS服务的Utils中，定义了轨迹记录MapBusiness的通知播报业务 */
	public final static String ACTION_LOCATION_TRACK = "com.lorvetec.zmn.activity.LOCATION_TRACK";
	/** 来在SoS服务的Utils中，定义了事件MapBusiness的通知播报业务 */
	public final static String ACTION_LOCATION_EVENT = "com.lorvetec.zmn.activity.LOCATION_EVENT";
	/** 用于绑定更新Notice的UI的广播值 */
	public final static String ACTION_NOTICE_BINDING_VALUE = "ACTION_NOTICE_BINDING_VALUE";
	/**
	 * Unlike the package-qualified ACTION_ strings around it, this one and
	 * ACTION_NOTICE_BINDING_VALUE are bare names.
	 */
	public final static String ACTION_NOTICE_BINDING = "ACTION_NOTICE_BINDING";
	/** 来在SOS服务的后台，可通过{@code Intent}的意图{@code #TRACK_BUTTON_ID} + {@code #ACTION_TRACK_CTRL}来控制轨迹状态戳的控制 */
	public final static String ACTION_TRACK_CTRL = "com.lorvetec.zmn.service.notification.TRACK_CTRL";
	/** 来在SOS服务的后台，轨迹通知上添加的状态Id */
	public final static String ACTION_TRACK_BUTTON_ID = "com.lorvetec.zmn.service.notification.TRACK_BUTTON_ID";


	/** 用于记录轨迹服务的运行中标识，来判定轨迹服务是否正常退出。 */
	public static final String TRACK_IS_NORMAL_EXIT = "TRACK_IS_NORMAL_EXIT";

	/**
	 * Flag values for whether tracking is running: 1 means running, 0 means not.
	 */
	public static final int IS_TRACKING = 1;
	public static final int IS_NOT_TRACKING = 0;

	public static final String DIR_NAME_ICO = "/ico/";
	/**
	 * Concatenates MapzoneConfig's root path with "/ico/", so a root of "/sdcard/mz" gives
	 * "/sdcard/mz/ico/". The root is read on each call, so a changed root is picked up, and a root
	 * that already ends in "/" yields a double slash.
	 */
	public static final String getIcoDir(){
		return MapzoneConfig.getInstance().getMZRootPath() + DIR_NAME_ICO;
	}



	/** 营化定制化业务值，用于轨迹的记录。
	 * <br/>
	 * 轨迹状态：<br/>
	 * 0--没有启动;<br/>
	 * 1--启动;<br/>
	 * 2--结束(未识别)。<br/> */
	/** 轨迹状态启动 */
	public static final int XH_TRACK_STATUS_START = 1;
	/** 轨迹状态结束 */
	public static final int XH_TRACK_STATUS_END = 2;
	/**轨迹状态进行中要分：界面和轨迹线中来，记录此情况时的轨迹线 */
	public static final int XH_TRACK_STATUS_TRACKING = 1;

	/** 营化定制化业务值，用于轨迹的记录。
	 * <br/>
	 * 位置开启模式：<br/>
	 * <br/>
	 * 1--刷卡启动;<br/>
	 * <br/>
	 * 2--电话启动;<br/>
	 * <br/>
	 * 3--无活动开启 <br/>
	 */
	/** 刷卡启动 */
	public static final int XH_PATTERN_TRACK_CARDS = 1;
	/** 电话启动 */
	public static final int XH_PATTERN_TRACK_PHONE = 2;
	/** 无活动开启 */
	public static final int XH_PATTERN_INACTIVE_TRACH = 3;
	/**
	 * Selector codes 1 to 5 that name which form of the current date or time is wanted.
	 */
	public final static int CURRENT_DATE_AND_TIME = 1;
	public final static int CURRENT_DATE = 2;
	public final static int CURRENT_TIME = 3;
	public final static int CURRENT_DATE_YYYYMMDD = 4;
	public final static int CURRENT_DATE_YYYYMMDDHHmmss = 5;


	public final static String EVENT_SELECT_POS = "EVENT_SELECT_POS";
	public final static String EVENT_EDITOR_XIAN = "XIAN";
	public final static String EVENT_EDITOR_MIAN = "MIAN";
	public final static String EVENT_EDITOR_DIAN = "DIAN";
	public final static String EVENT_EDITOR_TYPE = "EVENT_EDITOR_TYPE";

	//离线登录
	public static final int XH_OFFLINE = 3;
	/**
	 * Parses Build.VERSION.SDK as a number and applies the slide only above API level 5; the
	 * context must be an Activity, or the cast throws. overridePendingTransition affects the
	 * transition just started, so this call belongs right after startActivity.
	 */
	public static void openActivityAnimate(Context context){
		Activity a = (Activity) context;
		if((Integer.valueOf(Build.VERSION.SDK)).intValue()> 5){
			a.overridePendingTransition(R.anim.xh_activity_in_from_right,R.anim.xh_activity_out_to_left);
		}
	}
	/**
	 * Mirror of openActivityAnimate with the reverse slide pair; call it right after finish so
	 * that it applies to the closing transition.
	 */
	public static void closeActivityAnimate(Context context){
		Activity a = (Activity) context;
		if((Integer.valueOf(Build.VERSION.SDK)).intValue()> 5){
			a.overridePendingTransition(R.anim.xh_activity_in_from_left,R.anim.xh_activity_out_to_right);
		}
	}
}
