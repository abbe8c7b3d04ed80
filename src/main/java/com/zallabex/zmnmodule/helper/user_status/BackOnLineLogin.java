/*
 * Logs in against the server with stored credentials and reports the outcome through a
 * LoginResultListener. Credentials come from the user_info preferences, or from UserManager's
 * current user when either stored value is empty. A success response must be a JSON array:
 * UserManager parses it, the credentials are saved to preferences and the user table, the status
 * is set online, and the listener is told 1 only after BusinessManager finishes its network check.
 * Failures report -1, and response code "2" passes its body through with code 2.
 */
package com.zallabex.zmnmodule.helper.user_status;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.UserInfoHelper;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.IOException;

public class BackOnLineLogin {
    /**
     * Read at the moment each callback fires, so it must be set before onLineLogin; the
     * missing-credential failure is reported synchronously inside the call.
     */
    private LoginResultListener loginResultListener;
    /**
     * Assigned by onLineLogin and later used by saveLastPhoneToShared, which runs only from the
     * success callback of that same call.
     */
    private SharedPreferences xhPreferences;

    public void onLineLogin() {
        //读取SharedPreferences中保存的手机号和密码，若为空则使用当前用户信息中的手机号和密码重新登录
        xhPreferences = MapzoneApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String last_phone = xhPreferences.getString("last_login_phone", "");
        String last_password = xhPreferences.getString("passdword", "");

        // If either stored value is empty, both are replaced by the user record's phone and
        // password.
        if (TextUtils.isEmpty(last_phone) || TextUtils.isEmpty(last_password)) {
            XhUser xhUser = UserManager.getInstance().getXhUser();
            if (xhUser == null || TextUtils.isEmpty(xhUser.getUser_phone_num()) || TextUtils.isEmpty(xhUser.getUser_password())) {
                if (null != loginResultListener) loginResultListener.loginResult(-1, "登录失败");
                return;
            }

            last_phone = xhUser.getUser_phone_num();

            last_password = xhUser.getUser_password();

        }

        // Copies for the anonymous callback, which needs effectively final values.
        final String finalNameUI = last_phone;
        final String finalPasswordUI = last_password;
        NetManager.getInstance().getUserForRequest().login(last_phone, last_password, new ZenveTroExpandListener() {
            @Override
            public void onFailure(String msg) {
                Log.d(StringUtils.TAG, "登录接口失败:" + msg);
                if (null != loginResultListener) {
                    loginResultListener.loginResult(-1, msg);
                }
            }

            @Override
            public void onActionResponse(String responseCode, final String result) {
                // Codes "1", "3" and "9" each show a toast and report -1 with the same message;
                // any code other than 1, 2, 3 and 9 is treated as success.
                if (responseCode.equals("1")) {
                    AlertDialogs.showShortToast(MapzoneApplication.getInstance().getApplicationContext(), "登录失败");
                    if (null != loginResultListener) loginResultListener.loginResult(-1, "登录失败");
                } else if (responseCode.equals("2")) {
                    if (null != loginResultListener) {
                        loginResultListener.loginResult(2, result);
                    }
                } else if (responseCode.equals("3")) {
                    AlertDialogs.showShortToast(MapzoneApplication.getInstance().getApplicationContext(), "登录失败，系统内部错误");
                    if (null != loginResultListener) loginResultListener.loginResult(-1, "登录失败，系统内部错误");
                } else if (responseCode.equals("9")) {
                    AlertDialogs.showShortToast(MapzoneApplication.getInstance().getApplicationContext(), "登录失败，token失效");
                    if (null != loginResultListener) loginResultListener.loginResult(-1, "登录失败，token失效");
                } else {
                    Log.d(StringUtils.TAG, "登录接口成功");

                    // parseLoginParams reads element 0 of a JSON array, so a body that does not
                    // start with "[" is handed to the listener as the failure message.
                    if (!result.startsWith("[")) {
                        if (null != loginResultListener) loginResultListener.loginResult(-1, result);
                        return;
                    }

                    // LoginSet receives the credentials before parsing, so they are set even when
                    // parsing then fails.
                    LoginSet.userLogin.setUser(finalNameUI);
                    LoginSet.userLogin.setPwd(finalPasswordUI);

                    final boolean flag = UserManager.getInstance().parseLoginParams(result);
                    if (flag) {
                        saveLastPhoneToShared(finalNameUI, finalPasswordUI);
                        DBManager.getInstance().getUserOperations().insertOrUpdateUserPwd(finalNameUI, finalPasswordUI);
                        LoginStatus.getInstance().setCurrentLoginStatus(LoginStatus.LOGIN_STATUS_ONLINE);
                        // The listener gets 1 only inside this callback, after the business check,
                        // and a user-info request follows it.
                        BusinessManager.getInstance().checkBusinessFromNet(new BusinessManager.BusinessCallback() {
                            @Override
                            public void checkCallBack(Object object) {
                                AlertDialogs.showShortToast(MapzoneApplication.getInstance().getApplicationContext(), "登录成功");
                                if (null != loginResultListener) {
                                    loginResultListener.loginResult(1, result);
                                }

                                UserInfoHelper.getUInstance().getUserInfo();
                            }
                        });

                    } else if (null != loginResultListener) {
                        loginResultListener.loginResult(-1, "登录失败");
                    }
                }
            }

            @Override
            public void onActionResponse(String response) throws IOException {
            }
        });
    }

    /**
     * 保存手机号和密码到SharedPreferences中
     *
     * @param phoneNum 手机号
     * @param password 密码
     */
    private void saveLastPhoneToShared(String phoneNum, String password) {
        // Nothing is written unless both values are non-empty. The password is kept only when
        // remember_password is true and is otherwise removed, so the next onLineLogin falls back
        // to the user record for it.
        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(password)) {
            SharedPreferences.Editor editor = xhPreferences.edit().putString("last_login_phone", phoneNum);
            if (xhPreferences.getBoolean("remember_password", false)) {
                editor.putString("passdword", password);
            } else {
                editor.remove("passdword");
            }
            editor.apply();
        }
    }

    public LoginResultListener getLoginResultListener() {
        return loginResultListener;
    }

    public void setLoginResultListener(LoginResultListener loginResultListener) {
        this.loginResultListener = loginResultListener;
    }

    public interface LoginResultListener {
        void loginResult(int result, String msg);
    }

}
