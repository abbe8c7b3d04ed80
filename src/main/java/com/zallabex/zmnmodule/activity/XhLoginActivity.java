/*
 * Runs the login screen: it restores saved credentials and checkbox states, asks for runtime
 * permissions, and signs the user in either online or, when that fails, offline from local data. A
 * login click checks a lockout counter, validates the input and resets per-user state when the
 * account changes. It then sends the request through LoginBusiness; success parses the response,
 * loads business data from the network and user info, then opens the main screen. Failure falls
 * back to OffLineLogin with business data from the database. The fields nameUI and passwordUI
 * carry the entered credentials through every callback, and loginNum and lastloginTime persist in
 * a small file between launches.
 */
package com.zallabex.zmnmodule.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.listen.MzCallBack;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetworkUtils;
import com.calvira.dradavo.view.AlertDialogs;
import com.welleren.utils.AuthorizationUtils;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.biz.LoginBusiness;
import com.zallabex.zmnmodule.helper.UserInfoHelper;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.listener.DoubleExitListener;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.server_status.ServerStatus;
import com.zallabex.zmnmodule.helper.user_status.OffLineLogin;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.CheckIdCard;
import com.zallabex.zmnmodule.utils.CheckPhoneUtils;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.net.PingUtils;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 登录界面
 */
public class XhLoginActivity extends BaseZHActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, DoubleExitListener {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult so only this
     * screen's own request triggers the settings prompt.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * 用户名
     */
    String nameUI;
    /**
     * 密码
     */
    String passwordUI;
    /**
     * 自动登录
     */
    boolean automatic_login_is_checked = false;
    boolean remember_password_is_checked = false;

    EditText login_edit_user_phone_num;
    EditText login_edit_user_password;
    Button login_product_trials_btn, login_btn;

    CheckBox xh_login_checkbox_automatic_login, xh_login_checkbox_remember_password;
    SharedPreferences xhPreferences;

    int testClickNum = 0;

    /**
     * Stays -1 unless the user-info lookup reports success with a real version; gotoMainActivity
     * forwards it unchanged as the "remoteVersion" extra.
     */
    private int remoteVersion = -1;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate_try(savedInstanceState);
        NetManager.getInstance();
        setIsShowTitleBar(false);
        setContentView(R.layout.activity_login);

        // The attempt-counter file lives under the app root path with a hashed name; it is created
        // empty on first launch so later reads and writes find it.
        String LFileName = MapzoneConfig.getInstance().getMZRootPath() + "/" + AuthorizationUtils.Md5("lfile") + ".info";
        loginFile = new File(LFileName);
        if (!loginFile.exists()) {
            try {
                loginFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Loads loginNum and lastloginTime before any click can happen, so the lockout in login()
        // survives restarts of the app.
        readLFile();

        login_edit_user_phone_num = findViewByIdAndClick(R.id.login_edit_user_phone_num);
        login_edit_user_password = findViewByIdAndClick(R.id.login_edit_user_password);
        login_product_trials_btn = findViewByIdAndClick(R.id.login_product_trials_btn, this);
        login_btn = findViewByIdAndClick(R.id.login_btn, this);
        xh_login_checkbox_automatic_login = findViewByIdAndClick(R.id.xh_login_checkbox_automatic_login);
        xh_login_checkbox_remember_password = findViewByIdAndClick(R.id.xh_login_checkbox_remember_password);
        // The "user_info" preferences hold the last phone number, the saved password under the key
        // "passdword", and the two checkbox flags.
        xhPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        initView();

        // Only the permissions not yet granted matter; if every one is granted nothing is shown,
        // otherwise all seven are requested together.
        checkPermissionAllGranteds(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE
        });
        MZLog.MZStabilityLog("打开登录页面XhLoginActivity: 准备登录");
    }

    @Override
    protected void onResume_try() {
        super.onResume();
    }

    public void checkPermissionAllGranteds(String[] permissions) {
        // Stops at the first permission that is not granted, so a single denial causes the whole
        // set to be requested again.
        boolean isAllGranted = checkPermissionAllGranted(permissions);
        if (isAllGranted) {
            return;
        }

        ActivityCompat.requestPermissions(
                this,
                permissions,
                MY_PERMISSION_REQUEST_CODE
        );
    }

    /**
     * 检查是否已经给了危险权限
     */
    public boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                System.out.println("没有放开的permission：" + permission);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, as when the request is cancelled, leaves this true and
            // no settings prompt appears.
            boolean isAllGrantedPermission = true;
            //检查是否已经给了权限
            for(int grantResult : grantResults){
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGrantedPermission = false;
                    break;
                }
            }
            if (!isAllGrantedPermission) {
                // Any single denial is enough to send the user toward the system settings page.
                openAppDetails();
            }
        }
    }

    /**
     * 打开 APP 的详情设置
     */
    private void openAppDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请到 “应用信息 -> 权限” 中授予！");
        builder.setPositiveButton("手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Opens this package's own detail page in system settings; the flags keep that
                // page out of the back stack and out of the recents list.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // An empty default means a first launch shows blank fields and unchecked boxes.
        String nameSaved = xhPreferences.getString("last_login_phone", "");
        String passwordSaved = xhPreferences.getString("passdword", "");
        login_edit_user_phone_num.setText(nameSaved);
        login_edit_user_phone_num.setInputType(InputType.TYPE_CLASS_NUMBER);
        automatic_login_is_checked = xhPreferences.getBoolean("automatic_login", false);
        remember_password_is_checked = xhPreferences.getBoolean("remember_password", false);
        // The saved password is filled in only when the remember-password flag is set and a
        // non-empty password was stored.
        if (remember_password_is_checked) {
            if (!TextUtils.isEmpty(passwordSaved)) {
                login_edit_user_password.setText(passwordSaved);
            }
        }
        xh_login_checkbox_automatic_login.setChecked(automatic_login_is_checked);
        xh_login_checkbox_remember_password.setChecked(remember_password_is_checked);
        // Listeners are attached after setChecked so restoring the saved states does not write
        // them back to preferences.
        xh_login_checkbox_automatic_login.setOnCheckedChangeListener(this);
        xh_login_checkbox_remember_password.setOnCheckedChangeListener(this);
    }

    /**
     * 检验用户名
     *
     * @param name 用户名
     * @return true校验通过，false不通过
     */
    private boolean checkUserName(String name) {
        // Accepts either a phone number of at most 11 characters that CheckPhoneUtils approves, or
        // a string that CheckIdCard accepts; every other input shows a format dialog.
        if (TextUtils.isEmpty(name) || name.length() == 0) {
            AlertDialogs.showCustomViewDialog(context, "用户名不能为空");
            return false;
        } else {
            if (name.length() <= 11 && CheckPhoneUtils.checkPhoneLegal(name)) {
                return true;
            } else if (CheckIdCard.checkIdCard(name)) {
                return true;
            } else {
                AlertDialogs.showCustomViewDialog(context, "用户名格式不正确，请输入手机号或身份证号");
                return false;
            }
        }
    }

    @Override
    public void backCmdForExit() {
        // mExitTime starts at 0, so the first back press always shows the hint; a second press
        // within 2000 ms closes the app through the application object.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            Toast.makeText(this, "程序已退出", Toast.LENGTH_SHORT).show();
            MapzoneApplication.getInstance().closeApp();
        }
    }

    private long mExitTime;

    @Override
    public void onClick(View v) {
        // Only the login button is handled here, even though the trial button is registered with
        // this listener as well.
        if (v.getId() == R.id.login_btn) {// 登录按钮
            login();
        }
    }

    /**
     * 检查用户名、密码的有效性，超过失败次数限制时拒绝登录，否则进行登录
     */
    public void login() {
        // Lockout rule: after 5 counted attempts, further clicks are refused for 10 minutes
        // measured from the last attempt. Example: loginNum 5 with the last attempt 11 minutes ago
        // resets the counter to 0 here, so the check below passes.
        if (loginNum >= 5 && lastloginTime != 0 && System.currentTimeMillis() - lastloginTime >= 10 * 60 * 1000) {
            loginNum = 0;
            lastloginTime = System.currentTimeMillis();
        }
        if (loginNum >= 5 && lastloginTime != 0 && System.currentTimeMillis() - lastloginTime < 10 * 60 * 1000) {
            AlertDialogs.showCustomViewDialog(this, "登录失败次数过多，请10分钟后才进行登录");
            return;
        }

        // The loading dialog appears before validation; setLoginBtnTrue dismisses it again on
        // every early exit.
        showLoadingDialog(null);

        nameUI = login_edit_user_phone_num.getText().toString();
        passwordUI = login_edit_user_password.getText().toString();

        setLoginBtnFalse();
        // 检查输入结果
        if (!commitInfoCheck()) {
            setLoginBtnTrue();
            return;
        }
        MZLog.MZStabilityLog("打开登录页面XhLoginActivity: 准备登录  点击登录按键");
        String nameSaved = xhPreferences.getString("last_login_phone", "");
        // A different account (compared ignoring case) discards the previous user's track state,
        // token and selected organization so nothing carries over.
        if (!nameUI.equalsIgnoreCase(nameSaved)) {
            TrackStatusManager.getInstance().setCurrent_track_status(2);
            MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
            MapzoneConfig.getInstance().putString("TRACKCREATETIME", "");
            UserManager.getInstance().saveToken(null);  //清除Token
            MapzoneConfig.getInstance().putString("address_org_list_select_item", "");
        }
        // The local database is opened for this user name before the request, so both the online
        // and offline paths read the right user's data.
        DBManager.getInstance().initDB(nameUI);
        // Each attempt is counted and written to disk before the result is known; only
        // gotoMainActivity resets the count, so any attempt that does not reach the main screen
        // stays counted.
        loginNum += 1;
        lastloginTime = System.currentTimeMillis();
        writeLFile();

        LoginBusiness.login(nameUI, passwordUI, new MzCallBack<String>() {
            @Override
            protected void onResult_try(boolean isSuccess, String result) throws Exception {

                // The result may come back off the UI thread, and the handler touches views and
                // dialogs, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // The "user does not exist" reply is checked before isSuccess and ends the
                        // attempt with no offline fallback.
                        if (result.contains("用户不存在!")) {
                            AlertDialogs.showAlertDialog(XhLoginActivity.this, "用户不存在!");
                            setLoginBtnTrue();
                            return;
                        }
                        if (isSuccess) {
                            MZLog.MZStabilityLog("打开登录页面XhLoginActivity: 准备登录  点击登录按键  登录成功");
                            onLoginSuccess(result);
                        } else {
                            MZLog.MZStabilityLog("打开登录页面XhLoginActivity: 准备登录  点击登录按键  登录失败");
                            setLoginBtnTrue();
                            // Any other failure goes on to the offline path, with the server's
                            // message appended for display.
                            checkOffLineLoginStatus("登录失败，" + result);
                        }
                    }
                });
            }
        });
    }


    /**
     * 检查网络状态并进行登录操作
     */
    private void checkNetStatusAndLogin() {
        // Online login is tried only when a network type is reported and the device is connected,
        // and then only after a ping succeeds; every other case goes to offline login with a
        // message explaining why.
        if (NetworkUtils.getNetworkType() != NetworkUtils.NetworkType.NETWORK_NO && NetworkUtils.isConnected()) {
            PingUtils.checkNetListener("http://www.baidu.com", new PingUtils.NetPingResultListener() {
                @Override
                public void onPingResult(boolean status, String ip) {
                    Log.d(StringUtils.TAG, "ping服务器：http://www.baidu.com：状态：" + status + ":结果:" + ip);
                    if (status) {
                        onLineLogin();
                    } else {
                        checkOffLineLoginStatus("网络连接不可用，检查网络是否连通！");
                    }
                }
            });
        } else {
            checkOffLineLoginStatus("网络连接不可用，检查网络是否打开！");
        }
    }

    /**
     * 检查离线登录状态进行离线登录
     */
    private void checkOffLineLoginStatus(String message) {
        // A disabled-account message is shown directly and ends there, without an offline attempt.
        if (message.contains("账号未启用")) {
            AlertDialogs.showCustomViewDialog(context, message);
            return;
        }
        dismissLoadingDialog();
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        // When the preferences object is available, the offline attempt runs with an empty error
        // string; otherwise the button is re-enabled and the message is shown.
        if (sharedPreferences != null) {
            MZLog.MZStabilityLog("打开登录页面XhLoginActivity: 准备登录  点击登录按键  登录失败 执行离线登录");
            offLineLogin("");
        } else {
            MZLog.MZStabilityLog("打开登录页面XhLoginActivity: 准备登录  点击登录按键  登录失败  SharedPreferences中不存在登录信息 ");
            setLoginBtnTrue();
            AlertDialogs.showCustomViewDialog(context, message);
        }
    }

    /**
     * 在线登录
     */
    private void onLineLogin() {
        // The failure callback leads to the offline check, while the two-argument response
        // callback treats the reply as a successful login.
        NetManager.getInstance().getUserForRequest().login(nameUI, passwordUI, new ZenveTroExpandListener() {
            @Override
            public void onFailure(String loginResponse) {
                dismissLoadingDialog();
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "登录失败");
                checkOffLineLoginStatus("登录失败");
            }

            @Override
            public void onActionResponse(String url, String loginResponse) {
                dismissLoadingDialog();
                onLoginSuccess(loginResponse);
            }

            @Override
            public void onActionResponse(String loginResponse) throws IOException {

            }
        });
    }

    /**
     * 登录成功
     */
    private void onLoginSuccess(String loginResponse) {
        try {
            Log.d(StringUtils.TAG, "登录接口成功:" + loginResponse);
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "登录接口成功:" + loginResponse);
            // The shared user object and LoginSet are filled with the entered credentials before
            // the response is parsed, so they hold these values even if parsing fails.
            XhUser xhUser = UserManager.getInstance().getXhUser();
            xhUser.setUser_phone_num(nameUI);
            xhUser.setUser_password(passwordUI);

            LoginSet.userLogin.setUser(nameUI);
            LoginSet.userLogin.setPwd(passwordUI);
            // When the response cannot be parsed into login parameters, the code falls back to
            // offline login instead of reporting an error.
            if (UserManager.getInstance().parseLoginParams(loginResponse)) {
                //利用APP维护一份登陆名和密码的记录
                saveLastPhoneToShared();
                // The local credential record that OffLineLogin can later check is updated here.
                DBManager.getInstance().getUserOperations().insertOrUpdateUserPwd(nameUI, passwordUI);
                showLoadingDialog(null);
                BusinessManager.getInstance().checkBusinessFromNet(new BusinessManager.BusinessCallback() {
                    @Override
                    public void checkCallBack(Object obj) {
                        dismissLoadingDialog();
                        // A null or empty result from the business check means success; any other
                        // value is shown as the error text and the button is re-enabled.
                        if (obj == null || TextUtils.isEmpty(String.valueOf(obj))) {
                            UserInfoHelper.getUInstance().getUserInfo(XhLoginActivity.this, new UserInfoHelper.LoginInfoCallBack() {
                                @Override
                                public void setRemoteVersion(int version, String taskCode) {
                                    // Both branches open the main screen; only a successful lookup
                                    // with a version other than -1 changes remoteVersion first.
                                    if (taskCode.equals(UserInfoHelper.success)) {
                                        if (version != -1) {
                                            remoteVersion = version;
                                        }
                                        gotoMainActivity();
                                    }else{
                                        gotoMainActivity();
                                    }
                                }
                            });
                        } else {
                            String error = String.valueOf(obj);
                            AlertDialogs.showAlertDialog(XhLoginActivity.this, "数据初始化失败，可能网络不稳定导致事件请求失败，具体错误：\n" + error);
                            setLoginBtnTrue();
                        }
                    }
                });
            } else {
                offLineLogin("");
            }
        } catch (Exception e) {
            setLoginBtnTrue();
            AlertDialogs.showAlertDialog(context, "保存用户信息失败，原因：" + e.getMessage());
        }
    }

    /**
     * 离线登录
     */
    private void offLineLogin(String error) {
        showLoadingDialog(null);
        OffLineLogin offLineLogin = new OffLineLogin(nameUI, passwordUI);
        int status = offLineLogin.login();
        // Status 0 means local credentials matched; 1 to 4 are failure codes, each shown in its
        // own dialog; any other value shows nothing.
        switch (status) {
            case 0:// 离线登录成功
                // Offline success loads business data from the local database instead of the
                // network.
                BusinessManager.getInstance().parseBusinessFromDB(new BusinessManager.BusinessCallback() {
                    @Override
                    public void checkCallBack(Object obj) {
                        //利用APP维护一份登陆名和密码的记录
                        SharedPreferences loginInfo = getSharedPreferences("user_info", MODE_PRIVATE);
                        SharedPreferences.Editor editor = loginInfo.edit();
                        // The password is written here unconditionally, then saveLastPhoneToShared
                        // applies the remember-password checkbox, so the final stored password
                        // follows the checkbox.
                        editor.putString("last_login_phone", nameUI);
                        editor.putString("passdword", passwordUI);
                        editor.commit();
                        MZLog.MZStabilityLog("打开登录页面XhLoginActivity: 准备登录  点击登录按键  登录失败 执行离线登录 离线登录成功");
                        MZLog.MZStabilityLog("离线登录成功，在线登录失败原因：" + error);
                        saveLastPhoneToShared();
                        LoginSet.userLogin.setUser(nameUI);
                        LoginSet.userLogin.setPwd(passwordUI);

                        XhUser xhUser = UserManager.getInstance().getXhUser();
                        xhUser.setUser_phone_num(nameUI);
                        xhUser.setUser_password(passwordUI);

                        // Marks the server as unreachable so later screens know this session
                        // started offline.
                        ServerStatus.getInstance().setConnect(false);
                        gotoMainActivity();
                    }
                });
                break;
            case 1:
                AlertDialogs.showAlertDialog(this, "登录失败，请输入用户名后登录");
                setLoginBtnTrue();
                break;
            case 2:
                AlertDialogs.showAlertDialog(this, "登录失败，请输入密码后登录");
                setLoginBtnTrue();
                break;
            case 3:
                AlertDialogs.showAlertDialog(this, "登录失败");
                setLoginBtnTrue();
                break;
            case 4:
                AlertDialogs.showAlertDialog(this, "登录失败");
                setLoginBtnTrue();
                break;
        }
        // Runs right after the switch in every case.
        dismissLoadingDialog();
    }

    /**
     * 利用APP维护一份登陆名和密码的记录
     */
    private void saveLastPhoneToShared() {
        // Nothing is written unless both name and password are non-empty.
        if (!TextUtils.isEmpty(nameUI) && !TextUtils.isEmpty(passwordUI)) {
            SharedPreferences.Editor editor = xhPreferences.edit().putString("last_login_phone", nameUI);
            // The password is kept only when the remember box is checked; otherwise any earlier
            // saved copy is removed.
            if (xh_login_checkbox_remember_password.isChecked()) {
                editor.putString("passdword", passwordUI);
            } else {
                editor.remove("passdword");
            }
            editor.apply();
        }
    }

    /**
     * 登录信息检查
     */
    private boolean commitInfoCheck() {
        if (TextUtils.isEmpty(nameUI)) {
            AlertDialogs.showAlertDialog(this, "您还没有输入电话号码！");
            return false;
        }
        if (TextUtils.isEmpty(passwordUI)) {
            AlertDialogs.showAlertDialog(this, "您还没有输入密码！");
            return false;
        }
        // Login itself demands exactly 11 characters, so an ID-card number is rejected at this
        // step.
        if (nameUI.length() != 11) {
            AlertDialogs.showAlertDialog(this, "请您输入正确的手机号码！");
            return false;
        }
        return true;
    }

    /**
     * 设置登陆按钮为true
     */
    public void setLoginBtnTrue() {
        login_btn.setEnabled(true);
        login_btn.setText("登录");
        // Re-enabling the button also closes the loading dialog, which is why early exits from
        // login() only call this.
        dismissLoadingDialog();
    }

    /**
     * 设置登陆按钮为false
     */
    private void setLoginBtnFalse() {
        login_btn.setEnabled(false);
        login_btn.setText("正在登录，请等待...");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = xhPreferences.edit();
        int id = buttonView.getId();
        if (id == R.id.xh_login_checkbox_automatic_login) {// 自动登录
            editor.putBoolean("automatic_login", isChecked);
            editor.commit();
            // Checking auto-login also checks remember-password; that setChecked fires this
            // listener again, which stores remember_password as true.
            if (isChecked) {
                xh_login_checkbox_remember_password.setChecked(true);
            }
        } else if (id == R.id.xh_login_checkbox_remember_password) {// 记住密码
            editor.putBoolean("remember_password", isChecked);
            editor.commit();
        }
    }

    public void gotoMainActivity() {
        // A login that reaches the main screen clears the failure count and writes it back, so the
        // lockout only builds up from attempts that do not get through.
        loginNum = 0;
        lastloginTime = System.currentTimeMillis();
        writeLFile();
        // The configured main activity is used when set; otherwise XHMainActivity is opened. Both
        // receive the same remoteVersion extra.
        Class mainActivityClazz = APPConfiguration.MainPager.getMainActivity();
        if (mainActivityClazz != null){
            Intent intentMain = new Intent(this, mainActivityClazz);
            intentMain.putExtra("remoteVersion", this.remoteVersion);
            startActivity(intentMain);
        }else {
            Intent intentMain = new Intent(this, XHMainActivity.class);
            intentMain.putExtra("remoteVersion", this.remoteVersion);
            startActivity(intentMain);
        }
        // Finishing this screen means pressing back on the main screen does not return to login.
        finish();
    }

    private File loginFile;
    /**
     * Read from and written to loginFile; default values of 0 mean no attempts and no lockout.
     */
    private int loginNum = 0;
    private long lastloginTime = 0;

    /**
     * 读取登录失败次数与最后登录时间
     */
    private void readLFile() {
        FileInputStream values = null;
        BufferedReader reader = null;
        try {
            values = new FileInputStream(loginFile);
            reader = new BufferedReader(new InputStreamReader(values, "UTF-8"));
            String lineTxt = null;
            int line = 0;
            // Blank lines and lines that fail to parse are skipped without advancing the line
            // counter. Example: a file holding "3", a blank line and a millisecond value gives
            // loginNum 3 and lastloginTime equal to that value.
            while ((lineTxt = reader.readLine()) != null) {
                try {
                    lineTxt = lineTxt.trim();
                    if (TextUtils.isEmpty(lineTxt)) {
                        continue;
                    }
                    if (line == 0) {
                        loginNum = Integer.parseInt(lineTxt);
                    } else if (line == 1) {
                        lastloginTime = Long.parseLong(lineTxt);
                    }
                    line++;
                } catch (Exception e) {
                    // 无法解析的行忽略
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both the stream and the reader are closed separately; if opening fails, the counters
            // keep their previous values.
            if (values != null) {
                try {
                    values.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 保存登录失败次数与最后登录时间
     */
    private void writeLFile() {
        // The content has the same two-line layout readLFile expects: the count, then the time in
        // milliseconds, for example "2" on the first line and the epoch milliseconds on the
        // second.
        String value = loginNum + "\n" + lastloginTime;
        FileOutputStream writer = null;
        try {
            if (!loginFile.exists()) {
                loginFile.createNewFile();
            }
            // Opening without append replaces the earlier contents; if the file cannot be opened
            // or written, the counters stay only in memory.
            writer = new FileOutputStream(loginFile);
        } catch (Exception e) {
        }
        try {
            if (writer != null) {
                writer.write(value.getBytes("UTF-8"));
                writer.close();
            }
        } catch (IOException e) {
        }
    }
}
