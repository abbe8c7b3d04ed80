/*
 * Runs the app's launch screen: it verifies the package signature, then takes the user through
 * runtime permissions, all-files storage access on Android 11 and later, and background location,
 * before preparing local folders and bundled files and choosing where to go next. Once every
 * permission step passes, doBackup prepares the environment and, one second later, the handler
 * reads the saved credentials from the "user_info" preferences. With automatic login on and both
 * credentials present, it opens that user's database and tries online login when the network and a
 * ping both succeed, falling back to offline login otherwise. The login paths end by starting
 * either the login activity or the main activity and finishing this one. The credential fields and
 * the permission array are shared state: they are written early in the flow and read by later
 * callbacks.
 */
package cn.dradavo.mapzone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.ActivityCompat;

import cn.dradavo.mapzone.bussiness.DefaultAdjunctBusiness;
import cn.dradavo.mapzone.config.APPConfigReflection;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.dradavo.update.grauscaleupdate.GrayscaleUpdateHelper;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetworkUtils;
import com.calvira.dradavo.utils.ToastUtil;
import com.calvira.dradavo.view.AlertDialogs;
import com.welleren.DeviceUidFactory;
import com.welleren.utils.AuthorizationUtils;
import com.zallabex.zmnmodule.activity.BaseZHActivity;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.activity.XhLoginActivity;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.server_status.ServerStatus;
import com.zallabex.zmnmodule.helper.user_status.OffLineLogin;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.DispUtil;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.constant.AppConstant;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.net.PingUtils;
import com.zallabex.zmnmodule.utils.net.ZmnBusinessForRequest;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.notify.NotifyManager;
import main.com.mapzone_utils_camera.photo.AdjunctBusinessManager;

public class MZAppStartActivity extends BaseZHActivity {

    /**
     * Request code used both for the main permission request and for the separate
     * background-location request. Both results therefore arrive in onRequestPermissionsResult and
     * pass through the same chain of checks.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * Filled by the handler from preferences before any login call runs. onLineLogin and
     * offLineLogin read these fields instead of taking parameters, so the handler must run first.
     */
    private String nameUI;
    private String passwordUI;
    /**
     * Permission set chosen in createInCheckSign by SDK level. It is reused by the explanation
     * dialog, by the cancel button of the settings dialog and by onRestart_try, so all of them
     * repeat the same request.
     */
    public String[] strings;
    /**
     * 主线程的handle，主要实现再主线程中操作UI
     */
    private final Handler mMainHandler = new Handler() {
        // Runs once, after the delayed post from doBackup fires. The message itself carries
        // nothing; the choice between login paths rests only on the stored preferences.
        @Override
        public void handleMessage(Message msg) {
            final SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            nameUI = sp.getString("last_login_phone", "");
            passwordUI = sp.getString("passdword", "");
            // When automatic_login is false or missing, the login screen opens even if a phone
            // number and password are saved.
            if (sp != null && sp.getBoolean("automatic_login", false)) {
                MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录");
                //用户名
                nameUI = sp.getString("last_login_phone", "");
                //密码
                passwordUI = sp.getString("passdword", "");
                // Both values must be non-empty. For example, a saved phone number with an empty
                // password goes to the login screen instead of attempting any login.
                if (!TextUtils.isEmpty(nameUI) && !TextUtils.isEmpty(passwordUI)) {
                    MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名和密码都存在执行自动登录");
                    //1.创建对应登录的数据库
                    DBManager.getInstance().initDB(nameUI);
                    // The user's database is opened before the network check, so both the online
                    // and the offline path run with it already set up.
                    checkNetStatusAndLogin();
                } else {
                    MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名或者密码为空，自动登录失败，进入登录页面");
                    gotoLogin();
                }
            } else {
                MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备进入登录页面");
                gotoLogin();
            }

        }
    };

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, which is why this comes
        // ahead of super.onCreate_try and the later setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        //不随系统字体、显示大小变化而变
        DispUtil.disabledDisplayDpiChange(getResources());
        super.onCreate_try(savedInstanceState);
        //禁用授权校验
        APPConfiguration.projectFunction.isVerifyAuthorization = false;

        // Layout, permissions and everything after them run only if the signature check in
        // checkSign passes.
        checkSign();
    }

    private void createInCheckSign() {
        //0.初始化主要的ip地址
        HttpConstatnt.ROOT_IP_PORT = getString(com.lorvetec.zmn.R.string.ROOT_IP_PORT);
        HttpConstatnt.ROOT_IP_PORT_ROOT = getString(com.lorvetec.zmn.R.string.ROOT_IP_PORT_ROOT);
        HttpConstatnt.ROOT_PROJECT_SERVICE = getString(com.lorvetec.zmn.R.string.ROOT_PROJECT_SERVICE);
        HttpConstatnt.PXZS_ROOT_IP_PORT = getString(com.lorvetec.zmn.R.string.PXZS_ROOT_IP_PORT);
        HttpConstatnt.PXZS_SERVICE = getString(com.lorvetec.zmn.R.string.PXZS_SERVICE);
        ZmnBusinessForRequest.XH_SEND_LOG = getString(com.lorvetec.zmn.R.string.XH_SEND_LOG);
        ZmnBusinessForRequest.XH_SEND_APPINFO = getString(com.lorvetec.zmn.R.string.XH_SEND_APPINFO);
        //1.通知初始化
        NotifyManager.getInstance().init(this, com.draderio.R.drawable.ic_launcher);
        //2.判断是否根 activity (程序入口)，否则直接关闭
        if (isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
            setIsShowTitleBar(false);
            //加载启动页
            setContentView(com.lorvetec.zmn.R.layout.xh_activity_splash);
            // On Android 11 and later, storage comes from the all-files access setting, which
            // checkPermissionAllGranteds handles on its own, so only phone state and fine location
            // are requested. Older versions request the full list of nine permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//是不是安卓11及以上
                strings = new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
            } else {
                strings = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.VIBRATE};
            }

            // Starts the permission chain, which goes on asynchronously through dialogs and
            // callbacks. The log lines below run at once, before any permission is answered.
            checkPermissionAllGranteds(strings);
            //记录log日志
            MZLog.MZStabilityLog(this.getString(io.agora.rtc.R.string.app_name) + ";  巡护版本" + getString(com.lorvetec.zmn.R.string.app_version) + ";   系统版本号" + Build.VERSION.RELEASE + ";   手机型号" + Build.MODEL + "';  手机设备名" + Build.DEVICE);
            MZLog.MZStabilityLog("打开启动页面MZAppStartActivity" + System.currentTimeMillis());
        } else {
            finish();
        }
    }

    /**
     * Builds the checker with the activity context and "SHA1". On failure it shows a long toast
     * and finishes the activity, so no layout, server setup or permission prompt ever happens.
     */
    public void checkSign() {
        SignCheckUtil signCheck = new SignCheckUtil(this.context, "SHA1");
        if (signCheck.check()) {
            createInCheckSign();
        } else {
            ToastUtil.showLong(this.context, "签名不正确，请确保软件的版本是否正确。");
            finish();
        }
    }

    /**
     * @Description 检查所有危险权限是否已全部被用户授权通过
     */
    private void checkPermissionAllGranteds(String[] permissions) {
        //2、检查是否拥有某个权限
        if (checkPermissionAllGranted(permissions)) {
            // Checks run in a fixed order: runtime permissions, then all-files access on Android
            // 11 and later, then background location on Android 10 and later. Only when all of
            // them pass does doBackup run. Each missing step shows a dialog or a system request
            // and stops there. The chain is entered again from onRequestPermissionsResult or from
            // onRestart_try.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {//安卓11上存储上的权限。
                showPermissionsDialog();
            } else {
                //后台获取定位信息权限
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                        && ContextCompat.checkSelfPermission(MZAppStartActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    //说明没有 说明没有拥有权限 ，然后直接弹出权限框即可
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MY_PERMISSION_REQUEST_CODE);

                } else {
                    // On Android 9 and below this is reached without any background-location
                    // check, since the condition tests only for Android 10 (Q) and for Android 11
                    // and later.
                    doBackup();
                }
            }
        } else {
            //无权限则直接弹出打开权限窗口
            showPermissionsDialog();
        }
    }

    /**
     * @Description 同意授权窗
     */
    private void showPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.draderio.R.style.SplashErrorDialogTheme);
        builder.setTitle(Constances.app_name);
        // The dialog cannot be cancelled, so the only way out is the confirm button. That button
        // always leads to a settings page or to a system permission request.
        builder.setCancelable(false);

        // The text depends on the SDK. Below Android 10 the base message is kept. Android 10 adds
        // the "always allow" background-location note. Android 11 and later without all-files
        // access asks only for file access. Android 11 and later with that access describes
        // location and device-information use.
        String strVersion = "为保证" + Constances.app_name + "的激活与功能的正常使用，请允许以下权限\n" +
                "访问设备文件权限：用于数据打开,数据编辑等\n" +
                "获取设备位置信息权限：用于定位，导航\n" +
                "获取设备信息权限：用于授权";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//是不是安卓11及以上
            if (!Environment.isExternalStorageManager()) {
                strVersion = "因Android11文件存储权限的改版，为保证" + Constances.app_name + "数据打开,编辑等功能的正常使用，请允许程序访问全部文件的权限，请点击确认继续。";
            } else {
                strVersion = "为保证" + Constances.app_name + "的激活与功能的正常使用，请允许以下权限\n" +
                        "获取设备位置信息权限：用于定位，导航（后台定位权限请选择“始终允许”，选择其他项会导致程序不可使用）\n" +
                        "获取设备信息权限：用于授权，请点击确认继续。";
            }
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                strVersion = "为保证" + Constances.app_name + "的激活与功能的正常使用，请允许以下权限\n" +
                        "访问设备文件权限：用于数据打开,数据编辑等\n" +
                        "获取设备位置信息权限：用于定位，导航（后台定位权限请选择“始终允许”，选择其他项会导致程序不可使用）\n" +
                        "获取设备信息权限：用于授权，请点击确认继续。";
            }
        }

        builder.setMessage(strVersion);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // All-files access is checked again at click time. On Android 11 and later without
                // it, the all-files access settings page for this package opens. That page is
                // started with startActivity, so no result comes back here; the state is checked
                // again in onRestart_try when the user returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } else {
                    //2、去申请权限，这里会弹出一个系统对话框，我们不需要关心他的实现
                    ActivityCompat.requestPermissions(MZAppStartActivity.this, strings, MY_PERMISSION_REQUEST_CODE);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // The gravity is set on the dialog's window before show, so the dialog appears centred on
        // screen.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * @Description 是否已拥有某个权限
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Returns false at the first permission that is not granted. An empty array skips the loop
        // and yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    /**
     * @Description 申请权限结果返回处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // Starts as true, so an empty grantResults array, which Android delivers when a
            // request is interrupted, counts as all granted and the chain goes on.
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            // Any single denial, including a denied background-location request, leads to the
            // dialog that sends the user to the app's settings.
            if (isAllGranted) {
                // 如果所有的权限都授予了, 则执行备份代码
                //后台获取定位信息权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    showPermissionsDialog();
                } else {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                            && ContextCompat.checkSelfPermission(MZAppStartActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        //说明没有 说明没有拥有权限 ，然后直接弹出权限框即可
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MY_PERMISSION_REQUEST_CODE);
                    } else {
                        doBackup();
                    }
                }
            } else {
                // 弹出对话框告诉用户需要权限的原因, 并引导用户去应用权限管理中手动打开权限按钮
                openAppDetails();
            }
        }
    }

    /**
     * Runs only after every permission step passes. Because onRestart_try re-enters the permission
     * chain, this can run again whenever the activity restarts with everything still granted.
     */
    private void doBackup() {
        //初始化灰度更新
        startUpdate();
        //初始化Log
        initMzLog(MZAppStartActivity.this);
        //初始化目录
        initMZDir();

        // Posting a null Runnable creates a message with no callback. The Handler then passes that
        // message to handleMessage after one second, which starts the login decision.
        try {
            //天地图行政图加入底图名称与图标的映射
            Map<String, Integer> nameAndmap = Constances.nameAndmap;
            // Adds the entry only when it is absent, so repeated runs leave the shared static map
            // unchanged.
            if (!nameAndmap.containsKey("天地图行政图")) {
                nameAndmap.put("天地图行政图", com.lorvetec.zmn.R.drawable.ic_tian_di_tu_xz);
            }

            APPConfigReflection appConfigReflection = new APPConfigReflection(this);
            // A false result returns before the delayed post, so no login flow starts and the
            // splash screen stays. If an exception is thrown, it is printed and the flow still
            // goes on to the post.
            boolean isLogin = appConfigReflection.reflectionConfig();
            if (!isLogin)
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 延迟1秒后由mMainHandler的handleMessage处理登录流程
        mMainHandler.postDelayed(null, 1000);

    }

    /**
     * 初始化灰度更新
     */
    private void startUpdate() {
        // The padded device id is passed as the imei argument and an empty string as the Android
        // id. The version code comes from this package's own string resource.
        String imei = getUUID();
        String android_id = "";
        //灰度更新控制
        final GrayscaleUpdateHelper grayscaleUpdateHelper = GrayscaleUpdateHelper.getInstance();
        grayscaleUpdateHelper.initParams(getApplicationContext(), getResources().getString(com.calvira.R.string.mapzone_id), getResources().getString(com.calvira.R.string.secondary_mapzone_id), imei, android_id, getResources().getString(R.string.app_version_code));
        // Once the location lookup calls back, update is called with null, whatever the status or
        // error text is.
        grayscaleUpdateHelper.getLocationInfo(new UniCallBack<String>() {
            @Override
            protected void onResult_try(int status, String ErrorS, String json) throws Exception {
                grayscaleUpdateHelper.update(null);
            }
        });
    }

    /**
     * 获取uuid，不足20位时用x补齐
     */
    private String getUUID() {
        // init runs before getUuid so the factory has a value to return.
        DeviceUidFactory uidFactory = new DeviceUidFactory(this);
        uidFactory.init();
        String UUID = uidFactory.getUuid();

        // When the factory yields no uuid, the Android id from its device info is used instead.
        if (UUID == null || TextUtils.isEmpty(UUID)) {
            //为空时取AndroidId
            UUID = uidFactory.getThisDiviceInfo().getAndroidId();
        }

        // Pads short ids to exactly 20 characters. For example, "ab12cd" has length 6, so 14 "x"
        // characters are appended. An id of 20 or more characters is returned as it is.
        if (!TextUtils.isEmpty(UUID) && UUID.length() < 20) {
            int chazhi = 20 - UUID.length();
            StringBuffer newUUid = new StringBuffer();
            newUUid.append(UUID);
            for (int i = 0; i < chazhi; i++) {
                newUUid.append("x");
            }

            UUID = newUUid.toString();
        }

        // If both sources are empty, the empty or null value is returned without padding.
        return UUID;
    }

    /**
     * log日志的 初始化
     *
     * @param context
     */
    public static void initMzLog(MZAppStartActivity context) {
        // Returns early when logging is already running, so repeated calls from doBackup do not
        // build a second dumper.
        if (MZLog.isStart())
            return;
        // The app name is set as the root directory name before the log path is read in this
        // method.
        String appName = context.getResources().getString(io.agora.rtc.R.string.app_name);
        //修改不同项目的目录 分开
        MapzoneConfig.getInstance().setMZ_DIR_ROOT(appName);
        //初始化Log到SDcard
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            //初始化MzLog
            String path = MapzoneConfig.getInstance().getMZLogPath();
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            MZLog.buildLogDumper(path, 904L * 1024 * 1024, 500, 20 * 1024 * 1024, "MZRunLog", path);
            MZLog.start();
        }
    }

    /**
     * 检测网络状态及登录
     */
    private void checkNetStatusAndLogin() {
        // Counts as connected only when the network type is not "none" and isConnected is true. If
        // either test fails, the flow goes straight to offline handling without a ping.
        boolean isNetConnect = NetworkUtils.getNetworkType() != NetworkUtils.NetworkType.NETWORK_NO && NetworkUtils.isConnected();
        // A connected interface may still lack internet access, so a ping to a fixed public URL
        // decides between online login and the offline path.
        if (isNetConnect) {
            MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名和密码都存在执行自动登录：网络是连接状态");
            //1.增加对网络，ping 的请求
            PingUtils.checkNetListener("http://www.baidu.com", new PingUtils.NetPingResultListener() {
                @Override
                public void onPingResult(boolean isOk, String result) {
                    MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: ping服务器http://www.baidu.com：状态：" + isOk + ":结果:" + result);
                    Log.d(StringUtils.TAG, "ping服务器：http://www.baidu.com：状态：" + isOk + ":结果:" + result);
                    if (isOk) {
                        MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名和密码都存在执行自动登录：网络是连接状态，根据ping百度的结果执行在线登录");
                        onLineLogin();
                    } else {
                        MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名和密码都存在执行自动登录：网络是连接状态，根据ping百度的结果执行离线登录");
                        checkOffLineLoginStatus("网络连接不可用，检查网络是否连通！");
                    }
                }
            });

        } else {
            MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名和密码都存在执行自动登录：网络是没有连接状态");
            checkOffLineLoginStatus("网络连接不可用，检查网络是否打开！");
        }
    }

    /**
     * 离线登录
     */
    private void checkOffLineLoginStatus(String content) {
        // Dismisses any loading dialog, then reads automatic_login again. If it is still set,
        // offline login is tried with the stored credentials; otherwise the login screen opens.
        dismissLoadingDialog();
        final SharedPreferences sp = MZAppStartActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (sp != null && sp.getBoolean("automatic_login", false)) {//如果 保存了密码情况下， 允许离线登录！
            MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名和密码都存在 执行离线登录");
            offLineLogin();
        } else {
            MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名和密码都存在 执行在线登录");
            gotoLogin();
        }
    }

    /**
     * 在线登录
     */
    private void onLineLogin() {
        // The loading dialog stays up until a failure path or the business download callback
        // dismisses it.
        showLoadingDialog(null);
        NetManager.getInstance().getUserForRequest().login(nameUI, passwordUI, new ZenveTroExpandListener() {
            @Override
            public void onFailure(String response) {
                // Any request failure goes to checkOffLineLoginStatus, which dismisses the dialog
                // and tries offline login.
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "登录接口失败:" + response);
                MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名和密码都存在 执行在线登录 登录失败 ");
                checkOffLineLoginStatus("");
            }

            @Override
            public void onActionResponse(String response) throws IOException {

            }

            @Override
            public void onActionResponse(String url, String response) {
                // A successful login body starts with "[". For example, "[{...}]" goes on to
                // parsing, while any other text, such as a plain error message, leads to offline
                // login with the same credentials.
                Log.d(StringUtils.TAG, "登录接口成功:" + response);
                //判断是否登录成功的标识。"["
                if (!response.startsWith("[")) {
                    offLineLogin();
                    return;
                }
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "登录接口成功:" + response);
                //更新本地内存信息。
                XhUser xhUser = UserManager.getInstance().getXhUser();
                xhUser.setUser_phone_num(nameUI);
                xhUser.setUser_password(passwordUI);
                // When parsing succeeds, the user's business data is fetched from the server and
                // the callback decides the next screen. When it fails, the dialog is dismissed and
                // offline login is tried.
                if (UserManager.getInstance().parseLoginParams(response)) {
                    //在线登录下载对应用户业务，数据库数据--》本地数据库
                    BusinessManager.getInstance().checkBusinessFromNet(new BusinessManager.BusinessCallback() {
                        @Override
                        public void checkCallBack(Object error) {
                            dismissLoadingDialog();
                            // An error counts only when it is non-null and its string form is
                            // non-empty. For example, an empty-string error still leads to the
                            // main screen.
                            if (error != null && !TextUtils.isEmpty(String.valueOf(error))) {
                                //登录失败，提示。
                                AlertDialogs.showAlertDialog(MZAppStartActivity.this, "数据初始化失败，可能网络不稳定导致事件请求失败，具体错误：\n" + error);
                                gotoLogin();
                                return;
                            }
                            MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名和密码都存在 执行在线登录 登录成功 ");
                            //登录成功，进入主页
                            gotoMain();
                        }
                    });
                } else {
                    MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名和密码都存在 执行在线登录 parseLoginParams 存在错误  执行离线登录 ");
                    dismissLoadingDialog();
                    offLineLogin();
                }
            }
        });
    }

    /**
     * 离线登录
     */
    private void offLineLogin() {
        showLoadingDialog(null);
        // A result of 0 continues to the business load, and 1 to 4 open the login screen. Any
        // other value matches no case, so only the dialog is dismissed and the splash screen
        // stays.
        OffLineLogin offLineLogin = new OffLineLogin(nameUI, passwordUI);
        int result = offLineLogin.login();
        switch (result) {
            case 0:
                // The callback does not look at its error argument. It stores the credentials in
                // LoginSet and in the shared user, marks the server as not connected, and opens
                // the main screen.
                BusinessManager.getInstance().parseBusinessFromDB(new BusinessManager.BusinessCallback() {
                    @Override
                    public void checkCallBack(Object error) {
                        AlertDialogs.showShortToast(MZAppStartActivity.this, "登录成功");
                        LoginSet.userLogin.setUser(nameUI);
                        LoginSet.userLogin.setPwd(passwordUI);
                        //更新本地内存信息。
                        XhUser xhUser = UserManager.getInstance().getXhUser();
                        xhUser.setUser_phone_num(nameUI);
                        xhUser.setUser_password(passwordUI);
                        //当前不在线上登录
                        ServerStatus.getInstance().setConnect(false);
                        //登录成功，进入主页
                        gotoMain();
                        MZLog.MZStabilityLog("打开启动页面MZAppStartActivity: 准备自动登录：用户名和密码都存在 执行离线登录  离线登录成功");
                    }
                });
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                //登陆失败
                gotoLogin();
                break;
        }
        // Runs as soon as the switch ends, right after parseBusinessFromDB returns, not inside its
        // callback.
        dismissLoadingDialog();
    }

    /**
     * 进入登录页面
     */
    private void gotoLogin() {
        // Both navigation helpers finish this activity after starting the next one, so Back does
        // not return to the splash screen.
        Intent intent = new Intent(MZAppStartActivity.this, XhLoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 进入主页面
     */
    private void gotoMain() {
        Intent intent = new Intent(MZAppStartActivity.this, XHMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sets fixed config flags, creates the app's directory tree and copies bundled assets to
     * storage. Files are treated differently: spatialreference.cfg, the gdal_data folder and
     * version.html are replaced on every run, while data_backup.zdb and the .info file are created
     * only when missing.
     */
    public void initMZDir() {

        // These flags are written as false on every launch, replacing any earlier value.
        MapzoneConfig.getInstance().putBoolean("isFirstOpenPrjoect", false);
        /**
         * 隐藏自动备份
         */
        MapzoneConfig.getInstance().putBoolean("autobackup_is_open_data", false);
        //隐藏成员信息
        MapzoneConfig.getInstance().putBoolean("IS_VISIBLE_MY_TEAMMATE", false);
        //隐藏分发聚合消息
        MapzoneConfig.getInstance().putBoolean("IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE", false);

        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        /**
         * 创建应用主目录和应用data目录
         */
        notExistMkdirs(mapzoneConfig.getMZRootPath());
        notExistMkdirs(mapzoneConfig.getMZDataPath());
        /**
         * 创建应用历史目录和应用Log目录
         */
        String historyPath = mapzoneConfig.getMZHistoryPath();
        notExistMkdirs(historyPath);
        // The folder name is appended to the history path with no separator added. The history
        // manager gets this path before the folder is created just below.
        historyPath = historyPath + "表单历史录入";
        // 设置输入窗口的历史目录
        TextHistoryManager.getInstance().setHistoryDir(historyPath);
        //创建历史文件目录
        notExistMkdirs(historyPath);
        notExistMkdirs(mapzoneConfig.getMZLogPath());
        /**
         * 创建附件目录
         */
        notExistMkdirs(mapzoneConfig.getMZAttachmentPath());
        // 表单照片控件的照片存放在附件目录下，由程序的附件业务记录
        AdjunctBusinessManager.getInstance().setAdjunctPath(mapzoneConfig.getMZAttachmentPath());
        // The attachment path is set on the manager before its default business object is
        // attached.
        AdjunctBusinessManager.getInstance().setDefaultAdjunctBusiness(new DefaultAdjunctBusiness());
        /**
         * 创建图标目录
         */
        notExistMkdirs(AppConstant.getIcoDir());
        /**
         * 创建应用data平板表单目录
         */

        notExistMkdirs(mapzoneConfig.getMZFORMPath());

        // The app tile directory is registered as the internal app imagery directory.
        mapzoneConfig.setInternalSDCardAppScreenageDir(mapzoneConfig.getMZTILEPath());
        /**
         * 创建用户影像数据存储根目录
         */
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File mgzDirectory = Environment.getExternalStorageDirectory();
            File file = new File(mgzDirectory, "MAPZONE影像");
            if (!file.exists()) {
                file.mkdir();
            }
            mapzoneConfig.setInternalSDCardPublicScreenageDir(file.getAbsolutePath());
        }
        /**
         * 设置外置sdcard影像目录
         */
        String extsd = FileUtils.getStoragePath(this, true);
        // The external directories are built from whatever getStoragePath returns. There is no
        // existence check and no mkdir for them here.
        mapzoneConfig.setExternalSDCardAppScreenageDir(extsd + "/影像/");
        mapzoneConfig.setExternalSDCardPublicScreenageDir(extsd + "/MAPZONE影像/");
        /**
         * 创建离线地图目录
         */
        String mapPath = mapzoneConfig.getOfflineMapPath();
        notExistMkdirs(mapPath);

        /**
         * 创建TILE数据目录
         */
        notExistMkdirs(mapzoneConfig.getMZTILEPath());

        /**
         *释放spatialreference.cfg文件
         */
        try {
            // The file is deleted and recreated, and the stream opens with append false, so the
            // bundled copy always replaces any existing file.
            String cfgName = mapzoneConfig.getMZSpatialreferenceCFGPath();
            File f = new File(cfgName);
            if (f.exists())
                f.delete();
            f.createNewFile();

            byte[] bfr = new byte[1024];
            BufferedInputStream in = new BufferedInputStream(getAssets().open("spatialreference.cfg"));
            int count = 0;
            FileOutputStream ou = new FileOutputStream(f, false);
            // Each pass writes only the bytes actually read. For example, a 2500-byte asset is
            // copied as 1024, 1024 and then 452 bytes.
            while ((count = in.read(bfr, 0, 1024)) != -1) {
                ou.write(bfr, 0, count);
            }
            ou.close();
            in.close();
        } catch (IOException e) {
            MZLog.MZStabilityLog("释放spatialreference.cfg出问题");
            e.printStackTrace();
        }
        /**
         * 创建gdal_data目录，首先遍历删除目录，然后释放gdal_data文件
         */
        File gdaldir = new File(mapzoneConfig.getMZGDALPath());
        // Deleting the whole directory first means files dropped from the asset set do not linger.
        // It also makes the append-mode streams below start on fresh, empty files.
        if (gdaldir.exists()) {
            FileUtils.deleteDir(gdaldir.getAbsolutePath());
        }
        gdaldir.mkdirs();
        AssetManager aManager = this.getAssets();
        String[] lst;
        try {
            lst = aManager.list("gdal_data");
            for (String name : lst) {
                File f = new File(mapzoneConfig.getMZGDALPath() + name);
                f.createNewFile();

                byte[] bfr = new byte[1024];
                BufferedInputStream in = new BufferedInputStream(getAssets().open("gdal_data/" + name));
                int count = 0;
                FileOutputStream ou = new FileOutputStream(f, true);
                while ((count = in.read(bfr, 0, 1024)) != -1) {
                    ou.write(bfr, 0, count);
                }
                ou.close();
                in.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        /**
         * 释放 data_backup.zdb 随软件携带(MZ根目录下)
         */
        String dbfilename = "data_backup.zdb";
        // Copied only when absent, so an existing database file on storage is never overwritten.
        File dbfile = new File(mapzoneConfig.getMZRootPath() + "/" + dbfilename);
        if (!dbfile.exists()) {
            try {
                dbfile.createNewFile();
                byte[] bfr = new byte[1024];
                BufferedInputStream in = new BufferedInputStream(getAssets().open(dbfilename));
                int count = 0;
                FileOutputStream ou = new FileOutputStream(dbfile, true);
                while ((count = in.read(bfr, 0, 1024)) != -1) {
                    ou.write(bfr, 0, count);
                }
                ou.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        /**
         *更新说明目录
         */
        String updatePath = MapzoneConfig.getInstance().getMZRootPath() + "/" + "更新说明";
        File Updatefile = new File(updatePath);
        if (!Updatefile.exists()) {
            Updatefile.mkdirs();
        }
        // version.html and the .info file are written only if the update folder exists after the
        // mkdirs attempt.
        if (Updatefile.exists()) {
            /**
             * 释放 version.html 随软件携带(MZ根目录下)
             */
            String versionHtml = "version.html";
            try {
                // Read through the class loader with the "/assets/" prefix rather than through
                // AssetManager; the target file is then deleted and rewritten.
                InputStream inputStream = this.getClass().getResourceAsStream("/assets/" + versionHtml);//绝对路径，可以访问到整个工程的任何location

                byte[] bfr = new byte[1024];
                BufferedInputStream in = new BufferedInputStream(inputStream);
                int count = 0;
                String path = MapzoneConfig.getInstance().getMZRootPath() + "/" + "更新说明" + "/" + versionHtml;
                File f2 = new File(path);
                if (f2.exists())
                    f2.delete();
                f2.createNewFile();
                FileOutputStream ou = new FileOutputStream(f2, false);
                while ((count = in.read(bfr, 0, 1024)) != -1) {
                    ou.write(bfr, 0, count);
                }
                ou.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            /**
             * 创建一个授权信息文件到程序目录下
             */
            String md5 = AuthorizationUtils.Md5("lfile");//使用原始文件名计算得到的md5值，独立命名，便于查找
            File file = new File(MapzoneConfig.getInstance().getMZRootPath() + "/" + md5 + ".info");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Creates the directory and any missing parents. A path that already exists, even as a plain
     * file, is left as it is.
     */
    private void notExistMkdirs(String path) {
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
    }


    /**
     * 启动应用的设置
     */
    private void openAppDetails() {
        // If the user cancels, the permission check runs again and shows the explanation dialog
        // while anything is still missing, so the user can only go on by granting the permissions.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.draderio.R.style.SplashErrorDialogTheme);
        builder.setTitle(Constances.app_name);
        builder.setCancelable(false);
        builder.setMessage("请到“应用信息 -> 权限” 中授予！");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // The settings page opens in a new task without a history or recents entry. The
                // user's return is picked up by onRestart_try.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //再次申请权限
                checkPermissionAllGranteds(strings);
            }
        });
        builder.create().show();
    }

    @Override
    public void lockInitScreenOrientation() {
        // The current orientation is stored both in Utils and under the "AppScreenOrientation"
        // config key, so other code can read the orientation the app started in.
        int orientation = this.getResources().getConfiguration().orientation;
        Utils.setAppScreenOrientation(orientation);
        MapzoneConfig.getInstance().putInt("AppScreenOrientation", orientation);
    }

    @Override
    protected void onRestart_try() {
        // Returning from a settings page re-runs the whole chain. If everything is granted by now,
        // this reaches doBackup and the login flow.
        this.checkPermissionAllGranteds(strings);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called for its side effect of resetting the font scale before the base
        // class handles the new configuration.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any font scale other than 1 is replaced by a default configuration on every call. For
        // example, a system scale of 1.3 is reset to 1.0, so text sizes ignore the user's font
        // setting.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
