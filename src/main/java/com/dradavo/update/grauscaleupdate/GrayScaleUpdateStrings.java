/*
 * Shared constants of the update flow: update type markers, intent extra keys and values, server
 * base and endpoint paths, request parameter names for version, device and location data, and
 * flags that mark how an update step ended.
 */
package com.dradavo.update.grauscaleupdate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GrayScaleUpdateStrings {

    /**
     * Source-retention annotation used only as a holder for the type constants; its fields are
     * implicitly public static final, unlike the mutable static fields of the outer class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface  updateType{
        String DEFAULT = "DEFAULT";//默认
        String CUSTOM1 = "CUSTOM1";//区分用
    }
    /**
     * Mutable, so code can switch the active update type at run time; it starts as DEFAULT.
     */
    public static String UPDATETYPE = updateType.DEFAULT;

    // models
    public static String DEFAULT = "DEFAULT";
    public static String DEFAULT_RUN_MODELE = "1";
    public static String CUSTOM1 = "CUSTOM1";

    //intent传值用的 标识type
    public static String IntentType = "IntentType";
    public static String INTENTTYPE_ERROR = "ERROR";
    public static String INTENTTYPE_DOWNLOAD = "DOWNLOAD";// 后台静默下载返回的信息

    public static String NEWVERSION = "NEWVERSION";
    public static String MESSAGE = "MESSAGE";
    public static String UPDATEINFO = "UPDATEINFO";
    public static String FORCEUPDATE = "FORCEUPDATE";

    public static int locationFinished = 2;

    // 服务器地址
    public static String baseUpdatePath = "http://update.example:81/mobile-app";

    /**
     * Each endpoint path begins with a slash, while the base paths end without one.
     */
    public static String downloadApp = "/app/update/v1/downloadApp";
    public static String verifyAppUpdatePath = "/app/update/v1/verifyAppUpdate";
    public static String uploadAppInfo = "/app/update/v1/uploadAppInfo";
    public static String update = "update";
    public static String update_info = "update_info";
    public static String force_update = "force_update"; // app强制升级标志
    public static String need_update = "need_update";

    public static String auth_code = "auth_code";// APP标识识别码
    public static String device_id = "device_id";// 设备识别码
    public static String system_version = "system_version";// 上传系统版本号
    public static String app_version = "app_version";// 上传APP版本号
    public static String app_id = "app_id";// 上传APP编号
    public static String download_version = "download_version";// 要下载的APP版本号
    public static String location_lon = "location_lon";// 上传手机定位经度
    public static String location_lat = "location_lat";// 上传手机定位纬度
    public static String location_time = "location_time";// 上传手机定位时间
    public static String local_app_version = "local_app_version";// 本地APP版本号
    /**
     * The field name differs from its value: the key actually written is "version".
     */
    public static String downversion = "version";// 再次请求下载用的version的key值
    public static String exinfo = "exinfo";
    public static String downLoadBaseUpdatePath = "http://update.example:81/mobile-app";

    public static String download_address = "download_address"; // 所要下载app的存储地址

    // UI升级时上传的参数名称
    public static String device_brand = "device_brand";// 上传手机品牌
    public static String device_model = "device_model";// 上传手机型号
    public static String android_version = "android_version";// 上传安卓版本号
    public static String ui_version = "ui_version";// 上传UI版本号

    public static String run_mode = "run_mode";
    // 标志
    public static String UPDATE_LOCATION = "UPDATE_LOCATION";// 上传手机定位信息

    public static String flag_update = "flag_update"; // 包含该标志数据，均为更新继续
    public static String flag_fail = "flag_fail"; // 包含该标志数据，均为更新失败
    public static String flag_timer = "flag_timer"; // 定时器 执行更新弹窗
    public static String intentFlag = "intentFlag"; // 传递接收的值 判断是否需要弹窗

}
