/*
 * Applies app_settings.conf to process-wide settings at startup and rewrites its user service IP
 * on demand. reflectionConfig loads the JSON through the inherited getAPPConfigJson, reads its
 * version, and hands both to reflectionKeyValue, whose version switch decides which parse methods
 * run. Each parser pushes values into shared singletons and static fields such as
 * AppSettingsConfig, MapzoneConfig, AdjunctManager and the Constances classes. Reads go through
 * the inner CustomJSONObject wrapper, which turns most missing keys into empty, false, 0 or null
 * instead of exceptions. Failures become a message shown in a dialog and a false return.
 */
package cn.dradavo.mapzone.config;

import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.util.DatabaseValidityCheck;
import cn.dradavo.mapzone.util.FileUtils;

import com.calvira.dradavo.config.AdjunctSettingBean;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.util.Constances;
import main.java.com.mz_map_adjunct.AdjunctConfig;
import main.java.com.mz_map_adjunct.AdjunctManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序启动时配置文件功能加载
 */
public class APPSettingsReflection extends APPConfigUtils {
    public final static String APP_SETTINGS = "app_settings.conf";
    /**
     * Prefix put before every failure reason that reflectionConfig shows in its dialog.
     */
    private String errorMessage = "程序启动时配置文件功能加载失败，错误原因：\n";

    // 用户服务配置，以及存储用户选择服务IP的key
    public final static String KEY_USER_SERVICE_PROJCET = "user_service_project";
    public final static String KEY_USER_SERVICE_IP = "user_service_ip";
    public final static String KEY_SCHEME_CREATE_NEW_MISSION = "create_new_mission";
    public final static String KEY_SCHEME_ID = "scheme_id";
    public final static String KEY_SCHEME_PROJECT = "scheme_project";
    public final static String KEY_PHOTO_DELETE_CONTROL = "PhotoDeleteControl";
    public final static String KEY_SCHEME_MODE = "download_data_scheme_mode";
    public final static String KEY_INCREMENTPACKAGEPATTERN = "IncrementPackagePattern";
    // 判断数据库完整性 配置信息
    public static final String JK_DATA_CHECK_SQL = "dataCheckSql";
    // 是否超出长度强制拦截
    public static final String JK_BEYOND_LENGTH_FORCED_INTERCEPTION = "isBeyondLengthForcedInterception";
    // 查询方式标识
    public static final String QUERY_BY_GET_DATADETAILS = "interfaceForQueryByGetDataDetails";
    public static final String QUERY_BY_POINT = "interfaceForQueryByPoint";

    /**
     * Key of the nested attachment settings object, read by parseAdjunctSetting and checked again
     * by writeLoginServiceIp.
     */
    public static final String JK_ADJUNCT_SETTING = "adjunctSetting";

    /**
     * Stores the context into the field inherited from APPConfigUtils.
     */
    public APPSettingsReflection(Context context) {
        this.context = context;
    }

    /**
     * Returns true when there is no config text, since there is nothing to apply, or when every
     * selected parser finished. Returns false after showing a dialog when the version cannot be
     * read (getJsonVersion gives -1) or when reflectionKeyValue reports an error.
     */
    public boolean reflectionConfig() {
        String json = getAPPConfigJson(APP_SETTINGS);

        if (TextUtils.isEmpty(json)) {
            return true;
        }

        int version = getJsonVersion(json);

        if (version == -1) {

            String error = errorMessage + "从assets中读取app_settings.conf版本号失败";
            showDialog(error);

            return false;
        }

        // 根据版本号进行功能的解析
        String error = reflectionKeyValue(json, version);

        // A non-empty result means parsing stopped part way; settings applied by parsers that ran
        // before the failure are not rolled back.
        if (!TextUtils.isEmpty(error)) {

            error = errorMessage + error;

            showDialog(error);
            return false;
        }
        return true;
    }

    /**
     * 根据版本号进行功能的解析
     *
     * @return 错误信息，成功时为空
     */
    // switch 匹配项下面缺失break时，则为贯穿
    private String reflectionKeyValue(String json, int version) {
        String error = "";

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return "app_settings.conf内容不是正确的Json 文件";
        }

        // All parsers read through the wrapper, so absent keys yield defaults rather than
        // exceptions.
        CustomJSONObject object = new CustomJSONObject(jsonObject);

        try {
            // Cases from 1010 down to 1002 have no break, so a version runs its own parser and
            // every one below it, ending with parseAdjunctSetting and parseServiceIp. For example,
            // 1006 runs parseZQConfig, parseServiceProjcet, parseGNSSAutoFixDistance, the
            // beyond-length flag, parseDataCheckSql, parseAdjunctSetting and parseServiceIp.
            // Version 1001 only reads the service IP, and any other number, such as 1000 or 1011,
            // is rejected.
            switch (version) {
                case 1001:
                    parseServiceIp(object);
                    break;
                case 1010:
                    parseQueryByPoint(object);
                case 1009:
                    parsePhotoDeleteControl(object);
                case 1008:
                    parseDownloadDataSchemeMode(object);
                case 1007:
                    parseIncrementPackagePattern(object);
                case 1006:
                    parseZQConfig(object);
                case 1005:
                    parseServiceProjcet(object);
                case 1004:
                    parseGNSSAutoFixDistance(object);
                    // 是否超出长度强制拦截
                    if (object.has(JK_BEYOND_LENGTH_FORCED_INTERCEPTION)) {
                        // The flag is only overwritten when the key exists; a value that is not a
                        // boolean throws and ends the chain with the JSON error below.
                        boolean isBeyondLengthForcedInterception = object.getBoolean(JK_BEYOND_LENGTH_FORCED_INTERCEPTION);
                        MapzoneConfig.getInstance().setIsBeyondLengthForcedInterception(isBeyondLengthForcedInterception);
                    }
                case 1003:
                    parseDataCheckSql(object);
                case 1002:
                    parseAdjunctSetting(object);
                    parseServiceIp(object);
                    break;
                default:
                    return "app_settings.conf配置的版本号错误";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Only the parsers declared to throw reach here; parseQueryByPoint,
            // parsePhotoDeleteControl, parseDownloadDataSchemeMode, parseIncrementPackagePattern
            // and parseZQConfig catch their own exceptions and let the chain continue.
            error = "app_settings.conf解析JSON出错";
        }
        return error;

    }

    /** 调用不同服务需要的接口名 */
    private void parseQueryByPoint(CustomJSONObject object) {
        try {
            // A missing key yields an empty string, so both interface names are overwritten with
            // "" when absent.
            APPConfiguration.ProjectConfig.interfaceForQueryGetDataDetails = object.getString(QUERY_BY_GET_DATADETAILS);
            APPConfiguration.ProjectConfig.interfaceForQueryPoint = object.getString(QUERY_BY_POINT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parsePhotoDeleteControl(CustomJSONObject object) {
        try {
            String photoDeleteControl = object.getString(KEY_PHOTO_DELETE_CONTROL);
            // Only a non-empty value replaces Constances.photoDeleteControl, so a missing key
            // keeps whatever it already held.
            if (!TextUtils.isEmpty(photoDeleteControl)) {
                Constances.photoDeleteControl = photoDeleteControl;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseDownloadDataSchemeMode(CustomJSONObject object) {
        try {
            // The scheme project is taken from the user_service_project key. "project_data" or an
            // empty or missing value becomes "AppService"; anything else, e.g. "abc", is stored
            // unchanged.
            String downloadDataSchemeProject = object.getString(KEY_USER_SERVICE_PROJCET);
            if ("project_data".equals(downloadDataSchemeProject)
                    || TextUtils.isEmpty(downloadDataSchemeProject)) {
                downloadDataSchemeProject = "AppService";
            }
            cn.dradavo.mapzone.util.Constances.downloadDataSchemeProject = downloadDataSchemeProject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseIncrementPackagePattern(CustomJSONObject object) {
        int incrementPackagePattern = 0;
        try {
            // A missing key gives 0, and a non-numeric value throws and leaves the 0, so the
            // static field is always assigned, replacing any earlier value.
            incrementPackagePattern = object.getInt(KEY_INCREMENTPACKAGEPATTERN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cn.dradavo.mapzone.util.Constances.incrementPackagePattern = incrementPackagePattern;
    }

    private void parseZQConfig(CustomJSONObject object) {
        try {
            String service_id = object.getString("service_id");
            String service_path = object.getString("service_path");
            // The two-argument getInt returns 1 when the key is missing or not an integer, while
            // the service id and path fall back to empty strings.
            int offline_get_district_data_version = object
                    .getInt("offline_get_district_data_version", 1);
            int download_data_get_district_data_version = object
                    .getInt("download_data_get_district_data_version", 1);

            // The setters run only after all four reads, so if a read throws, none of them is
            // applied.
            AppSettingsConfig.getInstance().setService_id(service_id);
            AppSettingsConfig.getInstance().setService_path(service_path);

            AppSettingsConfig.getInstance()
                    .setOffline_get_district_data_version(offline_get_district_data_version);
            AppSettingsConfig.getInstance().setDownload_data_get_district_data_version(
                    download_data_get_district_data_version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /** GNSS自动定位距离范围控制 */
    private void parseGNSSAutoFixDistance(CustomJSONObject object) throws JSONException {
        // The setting is left untouched when the key is absent or its value is empty.
        if (object.has("gnss_auto_fix_distance_range_control")) {
            String gnss_auto_fix_distance_range_control = object
                    .getString("gnss_auto_fix_distance_range_control");
            if (!gnss_auto_fix_distance_range_control.isEmpty()) {
                float distance = FileUtils.parseStringToFloat(gnss_auto_fix_distance_range_control);
                //如果等于0说明有数据，但解析的时候出问题 那么这时只能给他设置默认
                MapzoneConfig.getInstance().putFloat("gnss_auto_fix_distance_range_control", distance == 0 ? 200 : distance);
                AppSettingsConfig.getInstance()
                        .setGnss_auto_fix_distance_range_control(distance);
            }
        }
    }

    private void parseDataCheckSql(CustomJSONObject object) throws JSONException {
        if (!object.has(JK_DATA_CHECK_SQL)) {
            return;
        }
        // Unlike the other reads, this one has no default, so a present value that is not an array
        // throws.
        JSONArray dataCheckSql = object.getJSONArray(JK_DATA_CHECK_SQL);

        if (dataCheckSql != null) {
            List<DatabaseValidityCheck.SqlCheckBean> sqlCheckBeans = new ArrayList<>();
            DatabaseValidityCheck.SqlCheckBean sqlCheckBean;
            int itemCount = dataCheckSql.length();
            JSONObject itemObject;
            String sql;
            String errorInfo;
            for (int i = 0; i < itemCount; i++) {
                // Items are read from the plain JSONObject, so an item lacking sql or errorInfo
                // throws. That abandons the whole list and leaves the previous check list in
                // place.
                itemObject = dataCheckSql.getJSONObject(i);
                sql = itemObject.getString("sql");
                errorInfo = itemObject.getString("errorInfo");
                sqlCheckBean = new DatabaseValidityCheck.SqlCheckBean(sql, errorInfo);
                sqlCheckBeans.add(sqlCheckBean);
            }

            // The collected list replaces the checks in one call; an empty array sets an empty
            // list.
            DatabaseValidityCheck.getInstance().setSqlCheckList(sqlCheckBeans);
        }
    }

    private void parseAdjunctSetting(CustomJSONObject object) throws JSONException {
        CustomJSONObject adjunctSetting = object.getJSONObject(JK_ADJUNCT_SETTING);
        // The wrapper returns null when adjunctSetting is absent, and the attachment configuration
        // is then left unchanged.
        if (adjunctSetting != null) {
            boolean isAllowedDownloadAdjunct = adjunctSetting.getBoolean("isAllowedDownloadAdjunct");

            // 服务器地址，为空时取服务IP
            String serviceAddress = adjunctSetting.getString("serviceAddress");
            if (TextUtils.isEmpty(serviceAddress)) {
                // Falls back to the top-level user_service_ip, which is itself empty when that key
                // is missing.
                serviceAddress = object.getString("user_service_ip");
            }

            // 相对路径
            String relativePath = adjunctSetting.getString("relativePath");

            String downloadMode = "downloadMode";
            int adjunctDownloadMode = adjunctSetting.getInt(downloadMode);//不填时为0

            // The same four values feed two config objects: AdjunctConfig for AdjunctManager and
            // AdjunctSettingBean for AppSettingsConfig.
            AdjunctConfig adjunctConfig = new
                    AdjunctConfig(isAllowedDownloadAdjunct, serviceAddress, relativePath, adjunctDownloadMode);

            AdjunctSettingBean adjunctSettingBean = new
                    AdjunctSettingBean(isAllowedDownloadAdjunct, serviceAddress, relativePath, adjunctDownloadMode);
            AppSettingsConfig.getInstance().setAdjunctConfig(adjunctSettingBean);

            AdjunctManager.getInstance().setAdjunctConfig(adjunctConfig);
        }
    }

    private void parseServiceProjcet(CustomJSONObject object) throws JSONException {
        // Passed on as read, so a missing key sets an empty project name.
        String projName = object.getString(KEY_USER_SERVICE_PROJCET);
        cn.dradavo.mapzone.util.Constances.setDataProject(projName);
    }

    // 解析用户服务设置
    private void parseServiceIp(CustomJSONObject object) throws JSONException {
        String serviceIp = object.getString(KEY_USER_SERVICE_IP);
        // An empty or missing IP leaves both stored copies unchanged; otherwise AppSettingsConfig
        // and Constances receive the same value.
        if (!serviceIp.isEmpty()) {
            AppSettingsConfig.getInstance().setUser_service_ip(serviceIp);
            cn.dradavo.mapzone.util.Constances.setSERVICE_IP(serviceIp);
        }

    }

    /**
     * 修改服务IP to APPSetting.conf文件
     *
     * @param useService 选中的服务
     * @return 是否写入成功
     */
    public boolean writeLoginServiceIp(String useService) {
        // Returns false without writing when the config text is empty.
        String json = getAPPConfigJson(APP_SETTINGS);

        if (TextUtils.isEmpty(json)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Overwrites or adds user_service_ip in the loaded JSON, which is then saved whole.
            jsonObject.put(KEY_USER_SERVICE_IP, useService);

            // 同步修改附件配置，服务地址为空时使用服务IP
            if (jsonObject.has(JK_ADJUNCT_SETTING)) {
                JSONObject adjunctSetting = jsonObject.getJSONObject(JK_ADJUNCT_SETTING);
                // Read from the plain JSONObject, so a missing serviceAddress throws, is caught
                // below, and the method returns false without saving.
                String serviceAddress = adjunctSetting.getString("serviceAddress");
                if (TextUtils.isEmpty(serviceAddress)) {
                    // An empty configured address means attachments fall back to the service IP,
                    // so the live AdjunctConfig in AdjunctManager takes the new address at once.
                    AdjunctConfig adjunctConfig = AdjunctManager.getInstance().getAdjunctConfig();
                    if (adjunctConfig != null) {
                        adjunctConfig.setServiceAddress(useService);
                    }
                }
            }

            // Returns whatever the save reports, writing into the directory given by getConfigPath
            // under the same file name.
            return FileUtils.saveFile2FromJSON(jsonObject, new File(getConfigPath()), APP_SETTINGS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Wraps a JSONObject so that lookups of absent keys return defaults instead of throwing. Only
     * the overridden methods read the wrapped object; other inherited JSONObject methods see the
     * wrapper's own empty contents.
     */
    private class CustomJSONObject extends JSONObject {
        private JSONObject jsonObject;
        /**
         * Name most recently requested through getString, getBoolean, getInt(String) or
         * getJSONObject, exposed by getKey.
         */
        private String key;

        public CustomJSONObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        public boolean has(String name) {
            return jsonObject.has(name);
        }

        @Override
        public String getString(String name) throws JSONException {
            this.key = name;
            // An absent key yields ""; a present value is coerced to text by JSONObject.getString.
            return jsonObject.has(key) ? jsonObject.getString(key) : "";
        }

        @Override
        public boolean getBoolean(String name) throws JSONException {
            key = name;
            // An absent key gives false; a present value that cannot be read as a boolean still
            // throws.
            return jsonObject.has(key) ? jsonObject.getBoolean(key) : false;
        }

        @Override
        public int getInt(String name) throws JSONException {
            key = name;
            // An absent key gives 0; a present non-numeric value still throws.
            return jsonObject.has(key) ? jsonObject.getInt(key) : 0;
        }

        public int getInt(String name, int fallback) {
            try {
                // Unlike the one-argument overload, this returns the fallback for both a missing
                // key and an unconvertible value, and never throws.
                return jsonObject.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return fallback;
        }

        @Override
        public CustomJSONObject getJSONObject(String name) throws JSONException {
            key = name;
            // Wraps the nested object so its reads get the same defaults; an absent key yields
            // null, which callers must check.
            return jsonObject.has(key) ? new CustomJSONObject(jsonObject.getJSONObject(key)) : null;
        }

        @Override
        public JSONArray getJSONArray(String name) throws JSONException {
            // There is no default here: a missing key throws, so callers check has first.
            return jsonObject.getJSONArray(name);
        }

        public String getKey() {
            return key;
        }
    }
}
