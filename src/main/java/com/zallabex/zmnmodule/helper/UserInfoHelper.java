/*
 * Fetches the current user's profile from the server using the stored token and a system code from
 * resources, then refreshes the login state and the cached user record from the reply. Two entry
 * points follow the same path: one takes an Activity and reports a layer version with a success or
 * failure string through LoginInfoCallBack, and the other uses the application context and reports
 * nothing. Both return without any request when the network check fails. Both end by copying the
 * user's map token into MapzoneConfig through initUserTdtTk.
 */
package com.zallabex.zmnmodule.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.weight.DownloadConditionUtils;
import com.zallabex.zmnmodule.utils.weight.UploadDataUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoHelper {
    public static String success = "success";
    public static String failure = "failure";
    public static UserInfoHelper userInfoHelper =null;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static UserInfoHelper getUInstance() {
        if (userInfoHelper == null) {
            userInfoHelper = new UserInfoHelper();
        }
        return userInfoHelper;
    }

    public void getUserInfo(Activity activity, final LoginInfoCallBack loginInfoCallBack) {
        // Returns without calling the callback when the network is unusable, so a caller waiting
        // on setRemoteVersion gets no answer in that case.
        if (DownloadConditionUtils.getInstance().isNetConditionNotOkNoDialog(activity)) {
            return;
        }
        NetManager.getInstance().getUserForRequest().getUserInfo(UserManager.getInstance().getUserToken(), activity.getResources().getString(R.string.sysbh), new ZenveTroExpandListener() {
            @Override
            public void onActionResponse(String status, String response) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "获取用户信息成功" + response);
                Log.e("onActionResponse", "onActionResponse: " + response);
                // The login set is filled from the cached user before the reply is parsed, so it
                // holds the previous user data even when the reply is rejected below.
                XhUser loginUser = UserManager.getInstance().getXhUser();
                LoginSet.userLogin.setLoginInfo(loginUser);
                LoginSet.userLogin.setUser(loginUser.getUser());
                LoginSet.userLogin.setPwd(loginUser.getPwd());
                XhUser user = UploadDataUtil.getUser(response);
                // A null parse result means the reply did not yield a user; the callback gets -1
                // and failure, and the cached user is left unchanged.
                if (user == null) {
                    loginInfoCallBack.setRemoteVersion(-1, failure);
                    return;
                }
                // The layer version is read from the cached user before this merge and passed in
                // with the reply.
                UserManager.getInstance().updateXhUserFromJsonUseOldLayerV(response, loginUser.getLayer_version());
                // The reply is a JSON array whose first object holds the fields; layer_version is
                // read only when org_id is present, otherwise -1 stays. Example:
                // [{"org_id":"7","layer_version":"12"}] gives 12, while a non-numeric
                // layer_version falls back to the default 0 passed to parseInt.
                int remoteVersion = -1;
                try {
                    JSONObject json = (JSONObject) new JSONArray(response).get(0);
                    if (json.has("org_id")) {
                        remoteVersion = FileUtils.parseInt(json.getString("layer_version"), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取用户信息时更新天地图authkey信息
                initUserTdtTk();
                // Success is reported even when the version could not be read, in which case the
                // version is -1.
                loginInfoCallBack.setRemoteVersion(remoteVersion, success);
            }

            // Left empty; all handling happens in the two-argument onActionResponse above.
            @Override
            public void onActionResponse(String response) throws IOException {
            }

            @Override
            public void onFailure(String error) {
                // A request or server failure reports -1 and failure, then logs the error.
                loginInfoCallBack.setRemoteVersion(-1, failure);
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "获取用户信息失败，服务器返回错误：" + error);
            }
        });
    }

    /**
     * Sends the same request as the Activity version but uses the application context and takes no
     * callback; a rejected reply or a failure is only logged.
     */
    public void getUserInfo() {
        final Context cx = MapzoneApplication.getInstance().getApplicationContext();
        if (DownloadConditionUtils.getInstance().isNetConditionNotOkNoDialog(cx)) {
            return;
        }
        NetManager.getInstance().getUserForRequest().getUserInfo(UserManager.getInstance().getUserToken(), cx.getResources().getString(R.string.sysbh), new ZenveTroExpandListener() {
            @Override
            public void onActionResponse(String status, String response) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "获取用户信息成功" + response);
                Log.e("onActionResponse", "onActionResponse: " + response);
                XhUser loginUser = UserManager.getInstance().getXhUser();
                LoginSet.userLogin.setLoginInfo(loginUser);
                LoginSet.userLogin.setUser(loginUser.getUser());
                LoginSet.userLogin.setPwd(loginUser.getPwd());
                XhUser user = UploadDataUtil.getUser(response);
                if (user == null) {
                    return;
                }
                UserManager.getInstance().updateXhUserFromJsonUseOldLayerV(response, loginUser.getLayer_version());
                //获取用户信息时更新天地图authkey信息
                initUserTdtTk();
            }

            @Override
            public void onActionResponse(String response) throws IOException {
            }

            @Override
            public void onFailure(String error) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "获取用户信息失败，服务器返回错误：" + error);
            }
        });
    }

    /**
     * 初始化用户天地图key
     */
    public void initUserTdtTk() {
        // An empty or null token leaves the stored key untouched, so any earlier value survives.
        String userTdtTk = UserManager.getInstance().getXhUser().getTianditu_tk();
        if (!TextUtils.isEmpty(userTdtTk)) {
            MapzoneConfig.getInstance().putString("TIANDITU_TOKEN_KEY", userTdtTk);
        }
    }
    /**
     * Receives the remote layer version, or -1 when it is unknown, together with this class's
     * success or failure string.
     */
    public interface LoginInfoCallBack{

        void setRemoteVersion(int version,String status);

    }
}
