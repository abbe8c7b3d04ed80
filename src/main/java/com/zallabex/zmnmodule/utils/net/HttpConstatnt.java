/*
 * Shared constants for the network layer: connection type codes, OkHttp timeouts in milliseconds,
 * server result codes compared as strings, service paths and interface names. The root URLs are
 * mutable statics, while ROOT_SERVER_ROOT is concatenated only once, during class initialization.
 */
package com.zallabex.zmnmodule.utils.net;

/**
 * Http网络连接基础类
 */

public class HttpConstatnt {

    /**
     * Network type codes: 0 for no network, 1 for Wi-Fi, 2 for any other connection.
     */
    public static final int NET_TYPE_OTHER = 2;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_NOT_NET = 0;
    /**
     * Milliseconds, passed to OkHttp with TimeUnit.MILLISECONDS in HttpHelper: 10000 ms is 10 s
     * for ordinary requests.
     */
    public static final int HTTP_WRITETIME_OUT = 10000;
    public static final int HTTP_READTIME_OUT = 10000;
    public static final int HTTP_CONNECT_OUT = 10000;
    /**
     * 360000 ms is 6 minutes, meant for file transfers.
     */
    public static final int HTTP_WRITETIME_OUT_FOR_FILE = 360000;//六分钟
    public static final int HTTP_READTIME_OUT_FOR_FILE = 360000;//六分钟
    public static final int HTTP_CONNECT_OUT_FOR_FILE = 360000;//六分钟
    public static final int SELECT_MAX_MEDIA_NUM = 9;

    /**
     * Result codes arrive as strings and must be compared with equals, e.g. "0" for success and
     * "9" for an invalid token.
     */
    public static final String XH_HTTP_CODE_FAILURE = "-1";
    public static final String XH_HTTP_CODE_RESULT_SUCCESS = "0";
    public static final String XH_HTTP_CODE_RESULT_FAILURE = "1";
    public static final String XH_HTTP_CODE_TOKEN_INVALID = "9";
    public static final String XH_HTTP_CODE_REPEAT_LOGIN_BY_OTHER = "8";
    public static final String LIST_EVENT_HAS_NOT_NET_TIP = "当前网络不可用,请您稍后再试！";

    public static String ROOT_TASK_SERVICE = "/oneTask/v3.5.1/oneTask/";
    public static String ROOT_PROJECT_SERVICE = "patrol/mobile/webService";
    public static String uploadLeaveOutTrack = "/track/modify"; //轨迹信息上传
    public static String ROOT_IP_PORT = "http://203.0.113.10";
    public static String ROOT_IP_PORT_ROOT = ROOT_IP_PORT;
    /**
     * Built from ROOT_IP_PORT_ROOT at class load; assigning ROOT_IP_PORT or ROOT_IP_PORT_ROOT
     * later does not change it.
     */
    public static String ROOT_SERVER_ROOT = ROOT_IP_PORT_ROOT + "/" + ROOT_PROJECT_SERVICE;
    public static String PXZS_ROOT_IP_PORT = "https://training.example";  //陪训助手请求地址
    public static String PXZS_SERVICE = "/sthlyxxgl/pxzs_index.do";  //陪训助手服务路径
    public static String ROOT_PROJECT_SERVICE_V2 = "patrol/mobile/webService/v2/";

    /**
     * This and XH_CODE_REGISTER_ALREADY share the value "2", so its meaning depends on which
     * request returned it.
     */
    public static final String THE_ORIGINAL_PASSWORD_WRONG = "2";
    public static final String XH_CODE_REGISTER_ALREADY = "2";
    public static final String XH_CODE_REGISTER_VERIFICATION_CODE_ERROR = "3";

    /**
     * 解析异常返回码
     */
    public static final String XH_JSON_PARSE_EXCEPTION = "102";
    public static final String XH_BASE64_PARSE_EXCEPTION = "101";

    /**
     * 任务上传下载相关的接口名称
     */
    public static final String XH_TASK_IS_HAVE_NEW = "hasUpdateRecord";
    public static final String XH_TASK_UPLOAD_DATA = "uploadTask";
    public static final String XH_TASK_PAGES = "getTaskListByUserId";
    public static final String XH_TASK_UPLOAD_ADJUNCT = "imgupload.do";
}
