/*
 * Checks a server for a newer build of the running app and, when one exists, downloads its release
 * notes. The constructor resets ALREADYDETECTION, creates the helpers, reads the installed label
 * and version through initDate, then calls getAppTxt. getAppTxt stops when there is no network.
 * Otherwise it builds a file name and runs parserTxt on a background task. parserTxt fills an
 * AppInformation and stores the new version and an isUpdate flag in MapzoneConfig. When the server
 * version is higher, downloadVersionFile saves an html file and sends message 15 to the handler
 * from setHandler.
 */
package com.velreria;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 在线升级程序
 *
 */
public class AppOnlineUpdate_new {
	//默认是正式环境
	private String VersionMode = "official";
	private String OFFICIALPATH = "http://app-update-info.example/";
	/**
	 * Set in getAppTxt and reused by downloadVersionFile, so the .txt and .html requests share one
	 * base name.
	 */
	private String filename = "";
	/**
	 * Network type from NetWorkUtils.getAPNType; getAppTxt stops when it is zero or below.
	 */
	private int apnType;
	private String downLoadURl;
	private Activity activity;
	private String appName;
	// 创建自定义的tokenUtils
	private TokenUtils tokenUtils;
	private AppInformation information;
	private boolean isUpdate;
	private IoUtils ioUtils;
	/**
	 * 判断是否是更新功能
	 */
	private boolean isFromUpdate;
	private IndexBean indexBean;
	/**
	 * 描述：存储根目录
	 */
	private String storageUrl ;

	private int versionCode;
	private String versionName;
	private ApplicationInfo applicationInfo;

	private String applicationName;
	private Handler fragmentHandler;
	/**
	 * initDate must run before getAppTxt, because getAppTxt receives applicationName, which
	 * initDate fills; the whole sequence runs inside TryRunMethod.
	 */
	public AppOnlineUpdate_new(Activity activity) {
		this.activity = activity;
		new TryRunMethod(activity) {
			@Override
			public void run_try(Context tryContext) throws Exception {
				setActionInfo("初始化更新模块");
				MapzoneConfig.getInstance().putBoolean("ALREADYDETECTION", false);
				isFromUpdate = true;
				tokenUtils = new TokenUtils();
				ioUtils = new IoUtils();
				indexBean = new IndexBean();
				initDate();
				setActionInfo("获取更新文件并解析");
				getAppTxt(applicationName);
			}
		};
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// The trailing slash lets a file name be appended; parserTxt saves <label>.txt under this
		// root and then reopens it.
		storageUrl = Environment.getExternalStorageDirectory() + "/";
		PackageManager packageManager = activity.getPackageManager();
		String packageName = activity.getPackageName();
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			applicationName = (String) packageManager
					.getApplicationLabel(applicationInfo);
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appName = applicationName;
	}

	/**
	 * 方法描述：获取更新信息
	 */
	public AppInformation getAppInformation() {
		return information;
	}

	/**
	 * 外界的回调的handler
	 * 
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		// Message 15 is sent only if a handler is set by the time downloadVersionFile runs on the
		// background task; otherwise no message is sent.
		fragmentHandler = handler;
	}

	/**
	 * 获取application更新文档
	 */
	private void getAppTxt(final String appName) {
		if (!NetWorkUtils.isNetworkConnected(activity)) {
			return;
		}
		apnType = NetWorkUtils.getAPNType(activity);
		if (apnType<= 0) {
			return;
		}
		new MzCommonTask(activity, "", new CommonTaskListener() {

			@Override
			public Object doingOperate() throws Exception {
				String mapzoneId = activity.getResources().getString(R.string.mapzone_id);
				String secondarymapzoneId = activity.getResources().getString(R.string.secondary_mapzone_id);
				// Example: label "Demo" with mapzone_id "01" gives "Demo01"; with secondary id "A"
				// it gives "Demo01-A".
				if (TextUtils.isEmpty(secondarymapzoneId)) {
					filename = appName + mapzoneId;
				} else {
					filename = appName + mapzoneId + "-" + secondarymapzoneId;
				}
				// tokenUtils builds the request URL from the base path, the file name plus .txt,
				// and the "official" mode.
				downLoadURl = tokenUtils.obtainTokenByUrl2(OFFICIALPATH, filename +".txt",
						VersionMode);
				Log.e("downLoadURl", downLoadURl);
				parserTxt(downLoadURl);
				return null;
			}

			@Override
			public boolean resultOperate(Context context, Object resultObj)
					throws Exception {
				return false;
			}

			@Override
			public void resultCancel(Context mContext) throws Exception {
			}
		}).execute();
	}

	/**
	 * 描述：解析 appname.txt 文件
	 * 
	 * @param url
	 * @throws IOException
	 * @throws MalformedURLException
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public void parserTxt(String url) throws IOException, MalformedURLException,
			FileNotFoundException, UnsupportedEncodingException {
		// Each call replaces the previous result, and getAppInformation returns null until a parse
		// reaches this line.
		information = new AppInformation();
		information.setAppoldversion(versionCode + "");
		information.setAppoldversionname(versionName);
		DataInputStream dis = null;
		FileInputStream fis = null;

		URL version = new URL(url);
		// 判断服务器上是否有升级配置文件
		if (!getResponseResult(version)) {
			Log.e("DOWNLOAD", "没有找到" + appName + "的升级配置文件");
			return;
		}
		// The file is always saved as <appName>.txt under the storage root, even though the server
		// file name also carries the ids.
		ioUtils.writeOutByUriAndName(version, storageUrl, appName + ".txt",
				activity, 1);
		Log.e("DOWNLOAD", appName + ".txt 下载完毕-------------------");

		File versionFile = new File(storageUrl, appName + ".txt");

		fis = new FileInputStream(versionFile);
		try {
		dis = new DataInputStream(fis);
		String line;
		String keyAndValue[];
		while ((line = dis.readLine()) != null) {
			// readLine maps each byte to one char, so re-encoding as ISO-8859-1 recovers the raw
			// bytes, which are then decoded as UTF-8.
			String utf8Line = new String(line.getBytes("ISO-8859-1"), "UTF-8");
			// Lines have the form key:value. Only the text between the first and second colon is
			// kept as the value, and unknown keys are ignored.
			keyAndValue = utf8Line.split(":");
			if (keyAndValue[0].equals("appversionname")) {
				information.setAppversionname(keyAndValue[1]);
				MapzoneConfig.getInstance().putString("NEWVERSIONNAME", keyAndValue[1]);
			} else if (keyAndValue[0].equals("appname")) {
				information.setAppname(keyAndValue[1]);
			} else if (keyAndValue[0].equals("appversion")) {
				information.setAppversion(keyAndValue[1]);
				// Example: installed 12 and server "13" set isUpdate and store NEWVERSIONCODE 13;
				// server "12" clears isUpdate and leaves NEWVERSIONCODE unchanged.
				int newVersionCode = Integer.parseInt(keyAndValue[1]);
				if (newVersionCode > versionCode) {
					isUpdate = true;
					// 将新版本号放入share
					MapzoneConfig.getInstance().putInt("NEWVERSIONCODE",
							newVersionCode);
					MapzoneConfig.getInstance().putBoolean("isUpdate",
							true );
				} else {
					isUpdate = false;
					MapzoneConfig.getInstance().putBoolean("isUpdate",
							false);
				}
			}
		}
		} finally {
			if (dis != null) {
				dis.close();
			}
			// fis is opened before the try block, so it is always non-null here.
			fis.close();
		}
		// isUpdate reflects the last appversion line read; if the file has none, the field keeps
		// its earlier value.
		if (isUpdate) {
			// 如果有更新，下载概要文件
			downloadVersionFile();
		}
	}

	/**
	 * 描述：判断文件服務器資源是否存在
	 * 
	 * @param url
	 * @return
	 */
	private boolean getResponseResult(URL url) {
		boolean result = false;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			// Connecting and reading each wait at most 5000 ms.
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setUseCaches(true); // 设置可以有缓存
			con.setRequestMethod("GET");
			con.setRequestProperty("Content-Type","application/json");
			con.addRequestProperty("Connection", "Keep-Alive");

			con.connect();
			// Only exactly 200 counts as present; any other status or an IOException yields false.
			if (con.getResponseCode() == 200) {
				result = true;// 响应返回文件服务器存在该资源/
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}
		return result;
	}

	/**
	 * 下载概要文件
	 */
	private void downloadVersionFile() {
		// Reuses the base name from getAppTxt, with .html in place of .txt.
		downLoadURl = tokenUtils.obtainTokenByUrl2(OFFICIALPATH, filename + ".html",
				VersionMode);
		try {
			Log.e("htmldownLoadURl", downLoadURl);
			// Saves version.html into an update-notes folder under the MZ_DIR_ROOT directory on
			// external storage.
			ioUtils.writeOutByUriAndName(
					new URL(downLoadURl),
					Environment.getExternalStorageDirectory() + "/"
							+ MapzoneConfig.getInstance().getMZ_DIR_ROOT()
							+ "/更新说明/", "version.html", activity, 1);
			Message msg = Message.obtain();
			// 15 is the what value that GyFragment's handler treats as downloaded release notes.
			msg.what = 15;
			if (fragmentHandler != null) {
				fragmentHandler.sendMessage(msg);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
