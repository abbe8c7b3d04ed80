package cn.dradavo.mapzone.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.tornelor.UploadAndDown;
import com.tornelor.UploadAndDownMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.dradavo.mapzone.activity.AutoLoginActivity;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginSet;

/**
 * Helpers of the app: permissions, running services, table names, the login kept by the app and
 * the data sent by a scanned QR code.
 */
public class Utils {

    /** Intent extra of AuthorizationActivity_new: an activation code handed to the screen. */
    public static final String ACTIVATIONCODE = "activationCode";

    /** Name and password handed on by another app that starts this one (StartActivity). */
    public static String autoLoginNameToAppCenter = "";
    public static String autoLoginPasswordToAppCenter = "";

    private static final int REQUEST_PERMISSION_CODE = 0x2001;

    /** Name shown for a table: its alias, else its name. */
    public static String getTableShowName(Table table) {
        if (table == null) {
            return "";
        }
        String alias = table.getTableAliasName();
        return TextUtils.isEmpty(alias) ? table.getTableName() : alias;
    }

    public static String getTableShowName(String tableName) {
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table == null) {
            return tableName;
        }
        return getTableShowName(table);
    }

    /** Whole days from the first to the second date, both written yyyyMMdd. */
    public static long daysBetween(String startDate, String endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        try {
            long start = format.parse(startDate).getTime();
            long end = format.parse(endDate).getTime();
            return (end - start) / (1000L * 3600 * 24);
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when each permission is granted; otherwise asks for the missing ones (when the context
     * is an activity) and returns false.
     */
    private static boolean grantedOrAsk(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_PERMISSION_CODE);
        }
        return false;
    }

    public static boolean selfPermissionGranted(String permission, Context context) {
        return grantedOrAsk(context, permission);
    }

    public static boolean selfCameraPermissionGranted(Context context) {
        return grantedOrAsk(context, Manifest.permission.CAMERA);
    }

    public static boolean selfVideoPermissionGranted(Context context) {
        return grantedOrAsk(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Location in the background (GNSS streams, tracks): asked for from Android 10 on. */
    public static boolean isBackgroundLocation(Activity activity) {
        if (!grantedOrAsk(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return grantedOrAsk(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return true;
    }

    /** A scanned QR code of the PC side: fetch the data it offers. */
    public static void decodeQRinfo(String qrinfo, Context context, UploadAndDownMessage message) {
        if (TextUtils.isEmpty(qrinfo)) {
            return;
        }
        UploadAndDown uploadAndDown = new UploadAndDown(message, MapzoneConfig.getInstance().getMZRootPath());
        uploadAndDown.RequestDataToPC(context, qrinfo);
    }

    /**
     * After the authorization: log in again with the saved name and password when no one is
     * logged in; a failed login sends the user to the login screen.
     */
    public static void decryptLoginInfo(final Activity activity) {
        if (activity == null || LoginSet.userLogin.isLogin()) {
            return;
        }
        String name = MapzoneConfig.getInstance().getString("LOGIN_NAME_KEY");
        String pwd = MapzoneConfig.getInstance().getString("LOGIN_PASSWORD_KEY");
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            return;
        }
        AutoLoginBiz.getInstance().initLoginCas(activity);
        LoginSet.userLogin.autoLogin(name, pwd, new LoginCAS.AutoLoginListen() {
            @Override
            public void onResult(int result, String message) {
                if (result != 1) {
                    loginVerification(activity);
                }
            }
        });
    }

    /** The saved login is no longer valid: open the login screen. */
    public static void loginVerification(Context context) {
        String projectID = DataTransmissionNineteen.getProjectId(context);
        Intent intent = new Intent(context, AutoLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
        bundle.putString(LoginCAS.VERSION, "1001");
        bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
        bundle.putString(LoginCAS.PROJECTID, projectID);
        bundle.putString(LoginCAS.SERVICE, Constances.LOGIN_URL());
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
