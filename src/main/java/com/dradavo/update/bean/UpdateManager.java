/*
 * Talks to the update server and shows the result. getAppUpdateInfo and getAppUpdateLogs check the
 * codes and connectivity, then send asynchronous OkHttp GETs and report through a UniCallBack
 * code: -1 empty codes, -2 offline, -3 request failure, -4 non-success status, -5 server "success"
 * false, 0 success. Network results arrive on OkHttp's thread, so callers move to the UI thread.
 * The dialogs offer the update and, on confirmation, download the APK into MapzoneConfig's
 * download directory and install it through AppUtil; the custom-layout dialog also fetches the log
 * list to fill its content area.
 */
package com.dradavo.update.bean;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradavo.update.R;
import com.calvira.dradavo.bean.MzJson;
import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.utils.AppUtil;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app升级管理
 * 
 */
public class UpdateManager {
	/**
	 * app升级接口url
	 */
	public static final String GET_APP_UPDATE_INFO = "http://update-server.example:81/mobile-app/app/appinfo/v1/";

	/**
	 * Log list endpoint, with the same authCode/appId path scheme as the info endpoint.
	 */
	public static final String GET_APP_LOGS_LIST="http://update-server.example:81/mobile-app/app/updatelogs/v1/";

	/**
	 * app安装包下载url
	 */
	public static final String APP_DOWNLOAD_URL = "http://update-server.example:81/mobile-app/app/apk/v1/";

	/**
	 * Eager singleton; the shown methods are static except the downloadPath accessors.
	 */
	public static UpdateManager instance = new UpdateManager();

	private UpdateManager() {
	}

	public static UpdateManager getInstance() {
		return instance;
	}

	/**
	 * 获取app升级信息
	 *
	 * @param context
	 * @param authCode
	 *            授权编码
	 * @param deputy_id
	 *            应用编码
	 */
	public static void getAppUpdateInfo(Context context, String authCode, String deputy_id,
    	    final UniCallBack<UpdateInfo> callBack) {
	    // -1 and -2 are delivered synchronously on the caller's thread, before any request is
	    // made.
	    if(TextUtils.isEmpty(authCode)||TextUtils.isEmpty(deputy_id)){
            callBack.onResult(-1, "授权编码（产品ID）和应用编码 不能为空。",null);
	        return;
	    }
		if (!NetUtil.isConnected(context)) {
    	    callBack.onResult(-2, "当前网络环境不可用。",null);
    	    return;
		}
		OkHttpClient okHttpClient = NetUtil.getOkHttpClient();
		// Example: codes "A1" and "B2" give base + "A1/B2".
		String url = GET_APP_UPDATE_INFO + authCode + "/" + deputy_id;
		
		Request request = new Request.Builder().url(url).build();
		okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
			    // The exception is attached so the callback can inspect it along with the -3 code.
			    callBack.setException(e);
                callBack.onResult(-3, "网络错误：" + e.getMessage(), null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
			    if(!response.isSuccessful()){
			        // The body is closed before -4 is reported; the success path reads it with
			        // string().
			        response.close();
	                callBack.onResult(-4, "网络错误：" + response.message(), null);
			        return;
			    }
				String json = response.body().string();
				MzJson returnJson = new MzJson(json);
				// A false flag gives -5 with the server's msg; UpdateHelper treats one particular
				// msg as "already latest".
				boolean success = returnJson.getBoolean("success");
				if(!success){
	                callBack.onResult(-5, "服务器返回：" +returnJson.getString("msg") , null);
	                return;
				}
				MzJson datas = returnJson.getJson("datas");
				String latest_version = datas.getString("latest_version");
				String latest_force_version = datas.getString("latest_force_version");
				String download_url = datas.getString("download_url");
				String pkg = datas.getString("app_package");
				String authcode = datas.getString("authcode");
				String deputy_id = datas.getString("deputy_id");
				String app_name = datas.getString("app_name");
				// authcode and deputy_id come from the response, not from the request arguments,
				// and later build getDownloadApkPath.
				UpdateInfo updateInfo=new UpdateInfo(app_name,latest_version,latest_force_version,pkg,authcode,deputy_id,download_url);
                callBack.onResult(0, "",updateInfo);
			}
		});
	}
	/**
	 * Posts to the UI thread, so it can be called from any thread; back and outside taps are
	 * disabled, so only the two buttons close it.
	 */
	public static void showUpdateDialog(final Activity activity,final UpdateInfo updateInfo){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// 有最新版本
				AlertDialog dlg = new AlertDialog.Builder(activity)
						.setTitle("升级提示")
						.setIcon(R.drawable.ic_launcher)
						.setMessage(
								"发现有新版本(" + updateInfo.getStrVersion()
										+ ")，是否现在进行升级？")
						.setNegativeButton("忽略", null)
						.setPositiveButton("升级",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										String url = updateInfo.getDownloadApkPath();
										String path = getSavePath(updateInfo.getApkName());
										AppUtil.downloadAndInstall(activity, url, path);
									}
								}).create();
				dlg.setCancelable(false);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}
		});
		
	}

	/**
	 * Joins the configured download directory and the APK name, creating parent directories when
	 * they are missing.
	 */
	private static String getSavePath(String apkName){
		MapzoneConfig config = MapzoneConfig.getInstance();
		String downloadDir = config.getDownloadDir();
		File f = new File(downloadDir,apkName);
		if(!f.getParentFile().exists()){
			f.getParentFile().mkdirs();
		}
		return f.getAbsolutePath();
	}
	
	
	/**
	 * Has only the upgrade button and cannot be cancelled, so the user can leave it only by
	 * upgrading.
	 */
	public static void showForeUpdateDialog(final Activity activity, final UpdateInfo updateInfo) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 有最新版本
				AlertDialog dlg = new AlertDialog.Builder(activity)
						.setTitle("升级提示")
						.setIcon(R.drawable.ic_launcher)
						.setMessage(
								"发现有新版本(" + updateInfo.getStrVersion()
										+ ")，是否现在进行升级？")
						.setPositiveButton("升级",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										String url = updateInfo.getDownloadApkPath();
										String path = getSavePath(updateInfo.getApkName());
										AppUtil.downloadAndInstall(activity, url, path);
									}
								}).create();
				dlg.setCancelable(false);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}
		});

	}
	
	/**
	 * Inflates and shows the dialog directly, so it must run on the UI thread; UpdateHelper calls
	 * it from runOnUiThread.
	 */
	public static void showUpdateDialog(final Activity activity,final UpdateInfo updateInfo,boolean isForce){
		View dialog_view=LayoutInflater.from(activity).inflate(R.layout.dialog_show_upprompt, null);
		TextView tv_appname=(TextView) dialog_view.findViewById(R.id.dialog_app_name);
		TextView tv_appversion=(TextView) dialog_view.findViewById(R.id.dialog_app_version);
		final TextView TvAppContext = (TextView) dialog_view.findViewById(R.id.dialog_update_content);
		Button btn_dialog_cancel=(Button) dialog_view.findViewById(R.id.dialog_cancel);
		Button btn_dialog_sure=(Button) dialog_view.findViewById(R.id.dialog_sure);
		tv_appname.setText("应用    "+updateInfo.getAppName());
		tv_appversion.setText("版本    v"+updateInfo.getStrVersion());
		// With isForce the cancel button is hidden and back is disabled, so only the confirm
		// button closes the dialog.
		btn_dialog_cancel.setVisibility(isForce?View.GONE:View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialog_view);
		final AlertDialog dialog =builder.create();
		dialog.setCancelable(!isForce);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		btn_dialog_sure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Dismissed before the download starts, so the dialog does not stay
							// over the install flow.
							dialog.dismiss();
							String url = updateInfo.getDownloadApkPath();
							String path = getSavePath(updateInfo.getApkName());
							AppUtil.downloadAndInstall(activity, url, path);
						}
		});

		// Window styling is applied after show().
		Window window = dialog.getWindow();
		if (window == null) {
			return;
		}
		// 设置背景颜色和圆角角度
		window.setBackgroundDrawableResource(R.drawable.shape_solid_white_corners_15dp);
		// In portrait, the transparent background replaces the rounded shape set just above, and
		// the dialog sits at the bottom at full screen width in pixels.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 设置透明背景
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// 竖屏下，设置宽度全屏，高度自适应
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = activity.getResources().getDisplayMetrics().widthPixels;
			dialog.getWindow().setAttributes(lp);
		}
   // The content area is filled later by an asynchronous log fetch with UpdateHelper's stored
   // codes; after the descending sort, index 0 has the largest version_code. A null or empty list
   // leaves the content as laid out.
   UpdateHelper.getInstance().getUpdateLogList(activity, new UniCallBack<List<UpdateLog>>() {
		@Override
		protected void onResult_try(int code, String msg, final List<UpdateLog> updateLogList) throws Exception {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				if(updateLogList!=null&&updateLogList.size()!=0)	{
				UpdateLog updateLog=updateLogList.get(0);
					TvAppContext.setText(Html.fromHtml(updateLog.getContent()));
				}
				}
			});
		}
	});
	}
	/**
	 * 获取升级历史日志
	 * @param context
	 * @param authCode
	 * @param appId
	 * @param callBack
	 */
	public static void getAppUpdateLogs(Context context, String authCode, String appId,
										final UniCallBack<List<UpdateLog>> callBack) {
		if(TextUtils.isEmpty(authCode)||TextUtils.isEmpty(appId)){
			callBack.onResult(-1, "授权编码（产品ID）和应用编码 不能为空。",null);
			return;
		}
		if (!NetUtil.isConnected(context)) {
			callBack.onResult(-2, "当前网络环境不可用。",null);
			return;
		}
		OkHttpClient okHttpClient = NetUtil.getOkHttpClient();
		String url = GET_APP_LOGS_LIST + authCode + "/" + appId;

		Request request = new Request.Builder().url(url).build();
		okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				callBack.setException(e);
				callBack.onResult(-3, "网络错误：" + e.getMessage(), null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Created before the try, so a JSONException during parsing still reports code 0
				// with the entries parsed so far, and the sort is skipped.
				List<UpdateLog> updateLogList=new ArrayList<>();
				try {
					if(!response.isSuccessful()){
						response.close();
						callBack.onResult(-4, "网络错误：" + response.message(), null);
						return;
					}
					String json = response.body().string();
					MzJson returnJson = new MzJson(json);
					boolean success = returnJson.getBoolean("success");
					if(!success){
						callBack.onResult(-5, "服务器返回：" +returnJson.getString("msg") , null);
						return;
					}
					JSONArray datas = returnJson.getJSONArray("datas");
					for(int i=0;i<datas.length();i++){
						JSONObject jsonObject=datas.getJSONObject(i);
						MzJson mzJson=new MzJson(jsonObject);
						UpdateLog updateLog=new UpdateLog(mzJson);
						updateLogList.add(updateLog);
					}

					// Descending by version_code, compared as strings.
					Collections.sort(updateLogList, new Comparator<UpdateLog>() {
						@Override
						public int compare(UpdateLog o1, UpdateLog o2) {
							return  o2.getVersion_code().compareTo(o1.getVersion_code());
						}
					});
				}catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached on success and after a caught JSONException, but not after the -4 or -5
				// returns.
				callBack.onResult(0, "", updateLogList);
			}
		});
	}
    /**
     * Instance accessors for a static field, so every caller shares one value.
     */
    public  String getDownloadPath(){
	    return downloadPath;
    }
    public void setDownloadPath(String downloadPath){
	    UpdateManager.downloadPath=downloadPath;
	}
	private static String downloadPath=null;
}
