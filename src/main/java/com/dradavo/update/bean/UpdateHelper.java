/*
 * Drives app update checks from an activity's lifecycle. init stores the two codes and enables the
 * helper only when both are non-empty. onResume first waits until WAIT_TIME has passed since the
 * first resume, posting a delayed check on the decor view, and after that limits checks to one per
 * UPDATE_INTERVAL. UpdateManager reports on a background thread, so results are handled on the UI
 * thread: errors may show toasts, a -2 result registers a network listener that retries, and a
 * newer version opens a forced or optional dialog. onPause cancels the pending check and the
 * listener and drops the activity; all of this state lives in one shared singleton.
 */
package com.dradavo.update.bean;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.utils.AppUtil;
import com.calvira.dradavo.utils.NetUtil;

import java.util.List;

/**
 * app升级辅助
 */
public class UpdateHelper {
    /**
     * Wait window counted from startTime, 30 000 ms by default; public and mutable, and read again
     * on each waitAndUpdate call.
     */
    public static int WAIT_TIME = 30 * 1000;//等待时长，单位ms
    /**
     * Set on the first waitAndUpdate call and never reset, so the wait window applies only once
     * per process.
     */
    private long startTime;
    /**
     * Kept so onPause can remove the delayed check from the decor view before it fires.
     */
    private Runnable waitUpdate = null;

    /**
     * True only when both codes are non-empty; onResume and onPause do nothing while it is false.
     */
    private boolean isInit = false;
    private String authCode;
    private String appId;
    private Activity activity;
    /**
     * Minimum gap between successful checks: 30 * 60 * 1000 = 1 800 000 ms.
     */
    public static int UPDATE_INTERVAL = 30 * 60 * 1000;//升级时间间隔，单位ms
    /**
     * Starts at 0, so the first check always passes; it is set only on a result with code >= 0, so
     * failed checks do not start the throttle.
     */
    private long lastUpdateTime;//上一次升级的时间
    /**
     * Version for which the optional dialog was last shown, used to avoid repeating it on
     * automatic checks.
     */
    private long lastUpdateVersion;//上一次升级时的版本号


    private UpdateHelper() {

    }

    private static UpdateHelper instance = new UpdateHelper();

    public static UpdateHelper getInstance() {
        return instance;
    }

    /**
     * 初始化参数
     *
     * @param authCode
     * @param appId
     */
    public void init(String authCode, String appId) {
        // Codes are stored even when empty; in that case the four-argument update stops before
        // making a request.
        this.authCode = authCode;
        this.appId = appId;
        if (TextUtils.isEmpty(authCode) || TextUtils.isEmpty(appId))
            isInit = false;
        else
            isInit = true;
    }

    /**
     * 在Activity回到前台之后，调用此方法。<br>
     * 这是一个调用入口，用于更新检查。<br>
     *
     * @param activity
     */
    public void onResume(Activity activity) {
        if (!isInit)
            return;
        // Kept for netCallBack, which retries with this activity once the network returns.
        this.activity = activity;
        //应用是否更新已经启动了等待模式了吗？
        if (waitAndUpdate(activity)) {//如果在等待模式下，就不直接更新了
            return;
        }
        update(activity, false);
    }

    /**
     * 调用升级。每隔UPDATE_INTERVAL才会真正调用升级。
     *
     * @param activity
     * @param isShowError
     */
    public void update(Activity activity, boolean isShowError) {
        // Example: after a successful check at time T, later calls do nothing until T + 1 800 000
        // ms.
        if (System.currentTimeMillis() - lastUpdateTime >= UPDATE_INTERVAL)
            update(activity, authCode, appId, isShowError);
    }

    public void checkUpdate(Activity activity) {
        // Skips both the interval and the init flag and passes isShowError = true, so failures and
        // an up-to-date result both produce toasts.
        update(activity, authCode, appId, true);
    }

    public void onPause(Activity activity) {
        if (!isInit)
            return;
        // Without this, the posted Runnable could fire after the pause and check with the paused
        // activity.
        if (waitUpdate != null) {//移除等待模式的回调
            View decorView = activity.getWindow().getDecorView();
            decorView.removeCallbacks(waitUpdate);
            waitUpdate = null;
        }
        // Stops the network listener that a -2 result may have registered.
        NetStateReceiver.unRegisterReceiver(activity);
        // With activity null, a later netCallBack retry ends at update's null guard.
        this.activity = null;
    }

    public void onActivityResult(Activity activity, int requestCode) {
        // For request code 653, installs the APK path that AppUtil reports as the last install, if
        // there is one.
        if (requestCode == 653) {//直接安装新下载的apk
            String path = AppUtil.getLastInstallApk();
            if (!TextUtils.isEmpty(path)) {
                AppUtil.installApk(activity, path);
            }
        }

    }

    /**
     * 等待一定时长之后检查更新
     *
     * @param activity
     * @return 是否处于等待模式
     */
    private boolean waitAndUpdate(Activity activity) {
        if (startTime <= 0)
            startTime = System.currentTimeMillis();
        long time = WAIT_TIME - (System.currentTimeMillis() - startTime);
        if (time <= 0)
            return false;
        View decorView = activity.getWindow().getDecorView();

        waitUpdate = new Runnable() {
            @Override
            public void run() {
                update(activity, false);//更新
            }
        };
        // The extra 1000 ms makes the Runnable run after the window has passed, so its update call
        // goes straight to the interval check.
        decorView.postDelayed(waitUpdate, time + 1000);//多延时1s
        return true;
    }

    /**
     * @param activity    调用升级的Activity
     * @param authCode    授权编码
     * @param appId       应用编码
     * @param isShowError 是否显示错误
     */
    public void update(Activity activity, String authCode, String appId,
                       boolean isShowError) {
        // A null activity (as after onPause) or no connection ends the check silently with no
        // callback.
        if (activity == null)
            return;
        if (!NetUtil.isConnected(activity))
            return;
        // Empty codes end the check without a request.
        if (TextUtils.isEmpty(authCode) || TextUtils.isEmpty(appId)) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
            return;
        }
        UpdateManager.getAppUpdateInfo(activity, authCode, appId,
                new UniCallBack<UpdateInfo>() {

                    @Override
                    protected void onResult_try(final int code, final String msg,
                                                final UpdateInfo result) throws Exception {
                        // The UpdateManager callback may arrive on an OkHttp thread, so all UI
                        // work and field updates are moved to the UI thread.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Stores the result (null on any error) and forwards it to the
                                // optional external listener before the helper's own handling.
                                mUpdateInfo=result;
                                if (mUniCallBack != null) {
                                    mUniCallBack.onResult(code, msg, result);
                                }
                                if (code < 0) {
                                    if (isShowError) {
                                        // A -5 server failure whose message contains that text is
                                        // reported to the user as "already latest", not as an
                                        // error.
                                        if (code == -5
                                                && msg.contains("指定目录不存在")) {
                                            Toast.makeText(activity, "当前已是最新版本。",
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(activity,
                                                    "检查更新失败：" + msg,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    // -2 means getAppUpdateInfo found no connection; the receiver
                                    // calls netCallBack when connectivity changes.
                                    if (code == -2) {// 检测当前是否有网络
                                        NetStateReceiver.registerReceiver(activity,
                                                netCallBack);
                                    }
                                } else {
                                    // Timestamp is taken before comparing versions, so the
                                    // interval also runs when no dialog is shown.
                                    lastUpdateTime = System.currentTimeMillis();
                                    long appVersion = AppUtil.getAppVersion(activity);
                                    // Example: installed 102, server 104 with force version 103
                                    // gives the forced dialog; with force version 0 it gives the
                                    // optional dialog; installed 104 means up to date.
                                    if (appVersion >= result
                                            .getVersion()) {
                                        // 当前已是最新版本
                                        if (isShowError) {
                                            Toast.makeText(activity, "当前已是最新版本。",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {// 现在的版本比较低
                                        //如果强制版本比当前版本高
                                        if (result.getForceVersion() > appVersion) {
                                            // 有最新版本
                                            UpdateManager.showUpdateDialog(
                                                    activity, result, true);
                                        } else {
                                            //如果不是强制升级，同一版本不重复弹窗
                                            if (UpdateHelper.this.lastUpdateVersion == result
                                                    .getVersion() && !isShowError)
                                                return;
                                            // 有最新版本
                                            UpdateManager.showUpdateDialog(
                                                    activity, result, false);
                                            UpdateHelper.this.lastUpdateVersion = result
                                                    .getVersion();
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Invoked by NetStateReceiver; any code >= 0 reruns the interval-limited check with the
     * current activity.
     */
    private UniCallBack<Object> netCallBack = new UniCallBack<Object>() {

        @Override
        protected void onResult_try(int code, String msg, Object result)
                throws Exception {
            if (code >= 0) {// 连上网络，重新更新检查
                update(activity, false);
            }
        }
    };


    /**
     * Uses the stored codes; the result reaches uniCallBack on whatever thread UpdateManager
     * reports on.
     */
    public  void  getUpdateLogList(Activity context,UniCallBack<List<UpdateLog>> uniCallBack){
        UpdateManager.getAppUpdateLogs(context,authCode,appId,uniCallBack);
    }

    /**
     * Last result from getAppUpdateInfo, including null after an error.
     */
    private UpdateInfo mUpdateInfo;
    /**
     * Optional external listener, called on the UI thread with every update result.
     */
    private UniCallBack  mUniCallBack;

    public UpdateInfo getmUpdateInfo() {
        return mUpdateInfo;
    }

    public void setmUpdateInfo(UpdateInfo mUpdateInfo) {
        this.mUpdateInfo = mUpdateInfo;
    }

    public UniCallBack getmUniCallBack() {
        return mUniCallBack;
    }

    public void setmUniCallBack(UniCallBack mUniCallBack) {
        this.mUniCallBack = mUniCallBack;
    }

    public void clearUniCallBack(){
        this.setmUniCallBack(null);
    }
}
