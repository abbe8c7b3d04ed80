/*
 * Shows the about screen: the installed version, the newest known version, an upgrade button and
 * release notes in a WebView. onCreateView_try compares the installed version code with
 * NEWVERSIONCODE and NEWVERSIONNAME, which the update check stored in MapzoneConfig. When the
 * stored code is higher, it shows the new version and a button that calls Beta.checkUpgrade. A
 * bundled version.html asset is loaded if present. fgHandler redraws the same views from an
 * AppOnlineUpdate_new's AppInformation when message 15 or 16 arrives.
 */
package com.velreria;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.io.IOException;

/**
 * 关于页面
 * 
 */
public class GyFragment extends MzTryFragment {
	private View view;
	// 关于界面安装更新网页
	private WebView tvgengxinneirong;
	// 版本说明网页
	private WebView historyContent;
	// 当前的版本
	private TextView currentVersion;
	// 最新的版本
	private TextView newVersion;
	// 升级
	private TextView tvshengji;
	private View dangqianline;
	private View lishixian;
	private AppOnlineUpdate_new appOnlineUpdate;
	private String applicationName;
	private int clickNUm = 0;
	private long firstTime = 0;
	private long secondTime = 0;
	private String updateFilePath = "";

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setActionInfo("初始化更新页面");
		view = inflater.inflate(R.layout.fragment_gy, container, false);

		tvgengxinneirong = (WebView) view.findViewById(R.id.tvgengxinneirong);
		historyContent = (WebView) view.findViewById(R.id.xh_about_version_describe);

		currentVersion = (TextView) view.findViewById(R.id.about_version);
		newVersion = (TextView) view.findViewById(R.id.about_newversion);

		tvshengji = (TextView) view.findViewById(R.id.tvshengji);
		dangqianline = view.findViewById(R.id.dangqianline);
		lishixian = view.findViewById(R.id.lishixian);

		/* 获得当前版本号 */
		int versionCode = 0;
		String versionName = null;
		PackageManager packageManager = getActivity().getPackageManager();
		try {
			String packageName = getActivity().getPackageName();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(packageName, 0);
			applicationName = (String) packageManager
					.getApplicationLabel(applicationInfo);
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		currentVersion.setText("当前:v" + versionName);
		// The newest label starts as the installed name and changes only when a higher stored code
		// exists.
		newVersion.setText("最新:v" + versionName);
		// Defaults to 0 when no update check has stored a code, which the next branch treats as
		// "no update file".
		int newVersion1 = MapzoneConfig.getInstance().getIntValue("NEWVERSIONCODE", 0);
		// 没有配置更新文件
		if (newVersion1 == 0) {
			newVersion.setText("最新:v" + versionName);
		} else {
			//有配置更新文件
			if (newVersion1 > versionCode) {
				String newVersionName = MapzoneConfig.getInstance().getString("NEWVERSIONNAME", "");
				newVersion.setText("最新:v" + newVersion1);
				if(!TextUtils.isEmpty(newVersionName)){
					newVersion.setText("最新:v" + newVersionName);
				}
				tvshengji.setVisibility(View.VISIBLE);
				tvshengji.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Beta.checkUpgrade();
					}
				});
			}
		}

		String filePath = "version.html";
		// 当前版本更新文件是否存在
		if (isFileExists("version.html")) {
			historyContent.setVisibility(View.VISIBLE);
			historyContent.loadUrl("file:///android_asset/" + filePath);
		}
		return view;
	}

	/**
	 * Reads the latest parsed AppInformation; both version strings must be numeric or parseInt
	 * throws. Message 15 shows the history line and, if the file exists, the notes. Message 16
	 * acts only when the new code is higher.
	 */
	private MzHandler fgHandler = new MzHandler(null) {
		@Override
		public void handleMessage_try(Message msg) throws Exception {
			setContext(GyFragment.this.getContext());
			setActionInfo("初始化更新页面handler");
			// 获取更新信息
			AppInformation appInformation = appOnlineUpdate
					.getAppInformation();
			String appversion = appInformation.getAppversion();
			String appoldversion = appInformation.getAppoldversion();
			String appversionname = appInformation.getAppversionname();
			String appoldversionname = appInformation.getAppoldversionname();
			// 设置当前的版本，和最新的版本号
			currentVersion.setText("当前:v" + appoldversionname);
			// 如果新版本号比当前版本高，显示新版本名
			if (Integer.parseInt(appversion) > Integer.parseInt(appoldversion)) {
				newVersion.setText("最新:v" + appversionname);
			} else {
				newVersion.setText("最新:v" + appoldversionname);
			}

			int appoldversionInt = Integer.parseInt(appoldversion);
			int appversionInt = Integer.parseInt(appversion);
			switch (msg.what) {
			case 15:
				// 如果有更新升级
				if (appversionInt > appoldversionInt) {
					tvshengji.setVisibility(View.VISIBLE);
				}
				// 显示历史信息
				dangqianline.setVisibility(View.VISIBLE);
				String filePath = updateFilePath;
				if (new File(filePath).exists()) {
					historyContent.setVisibility(View.VISIBLE);
					historyContent.loadUrl("file:///" + filePath);
				}
				tvshengji.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Beta.checkUpgrade();
					}
				});
				// 刷新界面
				view.invalidate();
				break;
			// When the new code is not higher, control falls through to default and nothing more
			// changes.
			case 16:
				if (appversionInt > appoldversionInt) {
					tvshengji.setVisibility(View.VISIBLE);
					// 显示本地解析文件
					String filePath1 = updateFilePath;
					if (new File(filePath1).exists()) {
						historyContent.setVisibility(View.VISIBLE);
						historyContent.loadUrl("file:///" + filePath1);
					}
					tvshengji.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Beta.checkUpgrade();
						}
					});
					// 刷新界面
					view.invalidate();

					break;
				}
			default:
				break;
			}
		}
	};


	/**
	 * 判断文件是否存在
	 * 
	 * @param strFile
	 * @return
	 */
	private boolean isFileExists(String strFile) {
		// assetManager.list("") returns only the names at the asset root; the name is trimmed
		// before comparing, and an IOException yields false.
		AssetManager assetManager = getActivity().getAssets();
		boolean bIsFileExists = false;
		try {
			String[] listFile = assetManager.list("");
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].equals(strFile.trim())) {
					bIsFileExists = true;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bIsFileExists;
	}


}
