/*
 * Holds one update record from the server and turns the display version strings into numbers for
 * comparison. ver2long trims the string, removes spaces and dots and parses the rest with
 * NumberUtil, so "1.0.3" becomes 103, while a null or empty string gives 0. The APK file name and
 * the server download path are derived from the stored fields.
 */
package com.dradavo.update.bean;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.dradavo.utils.AppUtil;
import com.calvira.dradavo.utils.NumberUtil;

import java.io.File;

/**
 * app更新信息
 *
 */
public class UpdateInfo {
	/**
	 * Numeric forms used for comparison; forceVersion is 0 when the server sends an empty string.
	 */
	private long version;//最新版本号
	private long forceVersion;//强制升级的版本号
	private String downloadUrl;//apk下载地址
	private String authCode;//授权编码
	private String deputyId;//应用编码
	private String appPackage;//包名
	private String apkName; //apk名字
    private String appName; //app名字,仅仅用来显示该app,如果你要用户知道你app升级后有哪些变化，获取你的UpdateLog即可

    /**
     * Original version text, kept for display and the APK name.
     */
    private String strVersion; //对外页面显示的版本.

    public UpdateInfo(String appName, String strVersion, String strForceVersion,
                      String appPackage, String authCode, String deputyId, String downloadUrl) {
        this.appName = appName;
        this.strVersion = strVersion;
        this.version = ver2long(strVersion);
        this.forceVersion = ver2long(strForceVersion);
        this.authCode = authCode;
        this.deputyId = deputyId;
        this.appPackage = appPackage;
        this.downloadUrl = downloadUrl;
        // Example: appName "Demo" and strVersion "1.0.3" give "Demo_v1.0.3.apk".
        this.apkName = appName + "_v" + strVersion + ".apk";
    }

    public long getVersion() {
        return version;
    }

    public long getForceVersion() {
        return forceVersion;
    }

    private long ver2long(String version){
        if(!TextUtils.isEmpty(version)){
            version = version.trim().replace(" ","").replace(".","");
            return NumberUtil.str2Long(version);
        }
        return 0;
    }

    /**
     * 获取app下载地址
     *
     * @return
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 获取app apk下载路径
     *
     * @return
     */
    public String getDownloadApkPath() {
        // Built from the fixed server base, authCode, File.separator and deputyId, not from
        // downloadUrl.
        return UpdateManager.APP_DOWNLOAD_URL + authCode + File.separator
                + deputyId;
    }

    /**
     * 获取包名
     *
     * @return
     */
    public String getAppPackage() {
        return appPackage;
    }

    /**
     * 获取移动端授权码
     *
     * @return
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * 获取移动端的应用唯一ID
     *
     * @return
     */
    public String getDeputyId() {
        return deputyId;
    }


    /**
     * 当前app是否需要更新
     *
     * @param context
     * @return
     */
    public boolean isUpdate(Context context) {
        // Compares against the installed version of appPackage, which may differ from the running
        // app.
        int versionCode = AppUtil.getAppVersion(context, getAppPackage());
        if (getVersion() > versionCode) {
            return true;
        }
        return false;
    }

    /**
     * 升级包名称
     *
     * @return
     */
    public String getApkName() {
        return apkName;
    }

    /**
     * 获取app名字
     *
     * @return
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 获得版本名，一般为 "1.0.3" 这样格式
     *
     * @return
     */
    public String getStrVersion() {
        return strVersion;
    }


}
