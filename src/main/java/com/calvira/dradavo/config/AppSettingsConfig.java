/*
 * Keeps one eagerly created, process-wide object holding login rules and server and workflow
 * settings, changed through plain setters without any locking. isAutoLoginExpired is the only
 * logic here: it reads the last login time stored in MapzoneConfig and compares the whole days
 * elapsed with autoLoginExpiryDate. It returns true only while automatic login is enabled and
 * still inside that period.
 */
package com.calvira.dradavo.config;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.List;

/**
 * 描    述: 此类为：应用基础配置属性、全局变量管理
 */

public class AppSettingsConfig {

    /**
     * Built when the class loads; the private constructor keeps callers from making a second copy,
     * so every getInstance call shares the same settings.
     */
    private static AppSettingsConfig instance = new AppSettingsConfig();

    /**
     * 是否自动登陆
     */
    private boolean isAutoLogin = false;
    /**
     * 自动登陆有效期（单位：天）
     */
    private int autoLoginExpiryDate = 7;

    //是否离线登陆
    private boolean offlineLgoin = false;

    /**
     * Has no default and stays null until setUser_service_ip is called.
     */
    private String user_service_ip;


    /**
     * 是否必须登陆
     */
    private boolean isMustLogin = false;

    /**
     * Null until setAdjunctConfig is called, so readers must be prepared for a missing
     * configuration.
     */
    private AdjunctSettingBean adjunctConfig;

    //审签流程信息
    private List<ProjectCheckBean> checkList;

    /**
     * Defaults to 0.0 until a value is set.
     */
    private double gnss_auto_fix_distance_range_control;
    /**
     * 单要素长度超限时是否强制拦截
     */
    private boolean isBeyondLengthForcedInterception;


    /**
     * @description 接口地址必要信息
     */
    private String service_id = "CZLH";
    /**
     * Paired with service_id as the default parts of the interface address; both can be replaced
     * through their setters.
     */
    private String service_path = "geoLocation/rest";

    /**
     * @description 离线采集获取地块对应的行政区信息的接口版本
     */
    private int offline_get_district_data_version = 1;

    /**
     * @description 下载数据获取地块对应的行政区信息的接口版本
     */
    private int download_data_get_district_data_version = 1;

    private AppSettingsConfig() {
    }

    public void setOfflineLgoin(boolean offlineLgoin) {
        this.offlineLgoin = offlineLgoin;
    }

    /****
     *
     * @Description: 自动登录是否仍在有效期内
     */
    public boolean isAutoLoginExpired() {

        // With automatic login turned off the answer is false, the same as for an expired login.
        if (isAutoLogin() == false) {//是否支持自动登录
            return false;
        }

        // The -1 fallback means no login time has been stored yet, which is also treated as not
        // valid.
        long lastLoginTime = MapzoneConfig.getInstance().getLong("lastLoginTime", -1);//上次登录的时间
        if (lastLoginTime == -1) {
            return false;
        }

        // If the stored time is later than the current clock, milli is negative, days ends up zero
        // or below, and the check below returns true.
        long milli = System.currentTimeMillis() - lastLoginTime;
        //duration的单位为毫秒
        long days = milli / DATE_TIME_MS;// 时间差的天数

        // Integer division counts only whole days: with the default of 7, a login 6 days 23 hours
        // ago gives days 6 and stays valid, while 7 days 1 hour gives days 7 and returns false.
        if (days >= autoLoginExpiryDate) { //达到设置的期限，登陆已经过期
            return false;
        }

        return true;


    }

    //24小时
    public static final int DATE_TIME_MS = 1000 * 60 * 60 * 24;

    public static AppSettingsConfig getInstance() {
        return instance;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public boolean isMustLogin() {
        return isMustLogin;
    }

    public void setMustLogin(boolean mustLogin) {
        isMustLogin = mustLogin;
    }

    public int getAutoLoginExpiryDate() {
        return autoLoginExpiryDate;
    }

    /**
     * No range check: with 0 or a negative value the days comparison above is true for any
     * non-negative elapsed time, so automatic login is never treated as valid.
     */
    public void setAutoLoginExpiryDate(int autoLoginExpiryDate) {
        this.autoLoginExpiryDate = autoLoginExpiryDate;
    }

    public String getUser_service_ip() {
        return user_service_ip;
    }

    public void setUser_service_ip(String user_service_ip) {
        this.user_service_ip = user_service_ip;
    }

    public AdjunctSettingBean getAdjunctConfig() {
        return adjunctConfig;
    }

    public void setAdjunctConfig(AdjunctSettingBean adjunctConfig) {
        this.adjunctConfig = adjunctConfig;
    }

    public List<ProjectCheckBean> getCheckList() {
        return checkList;
    }

    public void setCheckList(List<ProjectCheckBean> checkList) {
        this.checkList = checkList;
    }

    public double getGnss_auto_fix_distance_range_control() {
        return gnss_auto_fix_distance_range_control;
    }

    public void setGnss_auto_fix_distance_range_control(double gnss_auto_fix_distance_range_control) {
        this.gnss_auto_fix_distance_range_control = gnss_auto_fix_distance_range_control;
    }

    public boolean isOfflineLgoin() {
        return offlineLgoin;
    }

    public boolean isBeyondLengthForcedInterception() {
        return isBeyondLengthForcedInterception;
    }

    public void setBeyondLengthForcedInterception(boolean beyondLengthForcedInterception) {
        isBeyondLengthForcedInterception = beyondLengthForcedInterception;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_path() {
        return service_path;
    }

    public void setService_path(String service_path) {
        this.service_path = service_path;
    }

    public int getOffline_get_district_data_version() {
        return offline_get_district_data_version;
    }

    public void setOffline_get_district_data_version(int offline_get_district_data_version) {
        this.offline_get_district_data_version = offline_get_district_data_version;
    }

    public int getDownload_data_get_district_data_version() {
        return download_data_get_district_data_version;
    }

    public void setDownload_data_get_district_data_version(int downloadDataGetDistrictDataVersion) {
        this.download_data_get_district_data_version = downloadDataGetDistrictDataVersion;
    }
}
