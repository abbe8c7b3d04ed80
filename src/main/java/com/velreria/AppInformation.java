/*
 * Holds the update details for one app as plain strings: the installed version code and name, plus
 * the server's app name, version code, version name, apk name, config zip name and update text.
 * AppOnlineUpdate_new fills the old-version fields from the package manager and the rest from a
 * downloaded text file. GyFragment reads them back to show the current and newest versions.
 * Version codes are kept as strings, so callers run Integer.parseInt on them before comparing.
 */
package com.velreria;

import java.io.Serializable;

/**
 * app信息类
 *
 */
public class AppInformation implements Serializable {
	//旧版本号名
	private String appoldversionname;
	//旧版本号
	private String appoldversion;
	// app名称
	private String appname;
	// app版本号
	private String appversion;
	// apk名称
	private String apkname;
	// 配置文件名称
	private String configzip;
	// app版本名称
	private String appversionname;
	
	private String updatecontent;

	/**
	 * @return the appoldversionname
	 */
	public String getAppoldversionname() {
		return appoldversionname;
	}

	/**
	 * @param appoldversionname the appoldversionname to set
	 */
	public void setAppoldversionname(String appoldversionname) {
		this.appoldversionname = appoldversionname;
	}

	/**
	 * @return the appoldversion
	 */
	public String getAppoldversion() {
		// parserTxt sets this to the installed versionCode as a decimal string, so code 12 becomes
		// "12".
		return appoldversion;
	}

	/**
	 * @param appoldversion the appoldversion to set
	 */
	public void setAppoldversion(String appoldversion) {
		this.appoldversion = appoldversion;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}
	
	public String getApkname() {
		return apkname;
	}

	public void setApkname(String apkname) {
		this.apkname = apkname;
	}
	
	public String getConfigzip() {
		return configzip;
	}

	public void setConfigzip(String configzip) {
		this.configzip = configzip;
	}
	
	
	public String getAppversionname() {
		return appversionname;
	}

	public void setAppversionname(String appversionname) {
		this.appversionname = appversionname;
	}
	
	public String getUpdatecontent() {
		return updatecontent;
	}

	public void setUpdatecontent(String updatecontent) {
		this.updatecontent = updatecontent;
	}

	@Override
	public String toString() {
		// Lists every field for logging; a field that was never set prints as the text null.
		return "AppInformation [appname=" + appname + ", appversion="
				+ appversion + ", appoldversion=" + appoldversion
				+ ", appoldversionname=" + appoldversionname+ ", apkname=" + apkname + ", configzip="
				+ configzip + ", appversionname=" + appversionname + ", updatecontent=" + updatecontent + "]";
	}

}
