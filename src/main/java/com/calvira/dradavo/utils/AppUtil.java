/*
 * Static Android helpers for installing APKs, downloading one over HTTP before installing it,
 * reading package and version data, and reporting device details. The install path runs from
 * downloadAndInstall to installApk, which records the APK path in a static field and in
 * MapzoneConfig. It then either starts the system installer through installApkNormal or, on API 26
 * and later without the unknown-sources grant, opens that settings screen instead.
 * getLastInstallApk reads the recorded path back for use after that screen returns a result.
 * Package, version and URI lookups share getAppPackageName, which matches the current process id.
 */
package com.calvira.dradavo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.calvira.R;
import com.calvira.dradavo.bean.AndroidSchedulers;
import com.calvira.dradavo.view.AlertDialogs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AppUtil {

    /**
     * Request code used when installApk or checkInstallPermission opens the unknown-sources
     * settings screen; the screen's result comes back to the activity under this code.
     */
    public static final int REQUEST_CODE_INSTALL_APK = 0x28d;

    public static final String SP_KEY_LAST_INSTALL_APK = "lastInstallApk";
    /**
     * Path from the most recent installApk call in this process; getLastInstallApk fills it from
     * MapzoneConfig whenever it is null or empty.
     */
    private static String lastInstallApk = null;

    /**
     * 安装应用
     *
     * @param activity
     * @param apkPath
     */
    public static boolean installApk(Activity activity, String apkPath) {
        return installApk(activity, apkPath, REQUEST_CODE_INSTALL_APK);
    }

    /**
     * 安装应用
     *
     * @param activity
     * @param apkPath
     */
    public static boolean installApk(Activity activity, String apkPath, int requestCode) {
        boolean result = true;

        // The path is recorded before the permission check, so it is kept even when this call only
        // opens the settings screen and installs nothing.
        lastInstallApk = apkPath;

        MapzoneConfig.getInstance().putString(SP_KEY_LAST_INSTALL_APK, apkPath);

        // API 26 and later need the per-app unknown-sources grant. Without it, the settings screen
        // for this package is started and false is returned, meaning no installer was launched.
        // Otherwise true is returned, which only means the installer path was taken; a missing
        // file is reported by a toast inside installApkNormal.
        if (Build.VERSION.SDK_INT >= 26) {
            //TODO 适应Android O
            //判断是否具有安装未知来源应用的权限
            if (activity.getPackageManager().canRequestPackageInstalls()) {
                installApkNormal(activity, apkPath);
            } else {
                result = false;
                Uri packageURI = getPackageURI(activity);
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            installApkNormal(activity, apkPath);
        }

        return result;
    }

    /**
     * 检测安装权限
     *
     * @param activity
     * @return 是否有安装权限
     */
    public static boolean checkInstallPermission(Activity activity) {
        boolean result = true;
        // Same grant check as installApk, but no path is recorded. When the grant is missing it
        // opens the settings screen under REQUEST_CODE_INSTALL_APK and returns false; otherwise it
        // returns true, and always true below API 26.
        if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            result = false;
            Uri packageURI = getPackageURI(activity);
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            activity.startActivityForResult(intent, REQUEST_CODE_INSTALL_APK);
        }

        return result;
    }

    @NonNull
    private static Uri getPackageURI(Activity activity) {
        // Builds a package: URI from getAppPackageName, whose value is the current process name;
        // the settings action uses it to show this app's entry.
        return Uri.parse("package:" + AppUtil.getAppPackageName(activity));
    }

    /**
     * 普通方式 安装应用
     *
     * @param context
     * @param apkPath
     */
    public static void installApkNormal(Context context, String apkPath) {

        File qqFile = new File(apkPath);
        // A missing file shows a long toast with the path and returns before any intent is sent.
        if (!qqFile.exists()) {
            Toast.makeText(context, "安装apk路径不存在：" + apkPath, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        //文件作为数据源
        File file = new File(apkPath);
        //判断手机版本是否大于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //默认产品风味名和applicationId一致，如果修改了 BuildConfig.APPLICATION_ID 就要改成风味产品的程序名称
            String authority = getAppPackageName(context) + ".fileprovider";
            Uri contentUri = FileProvider.getUriForFile(context, authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            //设置安装的路径
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //文件的类型
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        //执行意图进行安装
        context.startActivity(intent);
    }

    /**
     * Returns the name of the running process whose pid equals this process's pid, or an empty
     * string if none matches. Callers in this class use the result as the package name.
     */
    public static String getAppPackageName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }


        return "";
    }

    /**
     * Same lookup as getAppPackageName, but it is an instance method and returns null instead of
     * an empty string when no process matches.
     */
    public String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;

            }

        }

        return null;

    }

    /**
     * 判断PackageName的app是否安装
     *
     * @param context     上下文
     * @param PackageName 包名
     * @return true表示已安装，反之未安装
     */
    public static boolean checkAppInstalled(Context context, String PackageName) {

        // A null or empty name counts as not installed. Otherwise the app counts as installed when
        // PackageManager returns its info; NameNotFoundException leaves packageInfo null, which
        // yields false.
        if (TextUtils.isEmpty(PackageName))
            return false;

        PackageInfo packageInfo;

        try {

            packageInfo = context.getPackageManager().getPackageInfo(PackageName, 0);

        } catch (PackageManager.NameNotFoundException e) {

            packageInfo = null;

            e.printStackTrace();
        }

        if (packageInfo == null) {

            return false;
        } else {

            return true;
        }
    }


    /**
     * 当前app的版本号
     *
     * @param context 上下文
     * @return 取versionCode
     */
    public static int getAppVersion(Context context) {
        // A null context gives 0. An empty process name or an unknown package gives -1 from the
        // two-argument overload.
        if (context == null) return 0;
        String pkgName = getAppPackageName(context);

        return getAppVersion(context, pkgName);
    }

    public static int getAppVersion(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName))
            return -1;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == packageInfo)
            return -1;

        // versionCode is the integer build number, not the display string that getAppVersionName
        // returns.
        return packageInfo.versionCode;
    }

    /**
     * 当前app的版本号
     *
     * @param context 上下文
     * @return 取versionName
     */
    public static String getAppVersionName(Context context) {
        String pkgName = getAppPackageName(context);

        return getAppVersionName(context, pkgName);
    }

    /**
     * Returns an empty string for an empty name or an unknown package, matching the -1 cases of
     * getAppVersion.
     */
    public static String getAppVersionName(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName))
            return "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == packageInfo)
            return "";

        return packageInfo.versionName;
    }

    /**
     * 删除桌面快捷方式
     *
     * @param context
     * @param shortcutName
     */
    public static void deleteShortCut(Context context, String shortcutName) {
        // The broadcast carries the shortcut name and an intent for context's own class with the
        // MAIN action and LAUNCHER category; together these describe the shortcut to remove.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

        // 快捷方式的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // 根据Intent.ACTION_MAIN 和Intent.CATEGORY_LAUNCHER来值的组合查询数据
        Intent intent = new Intent();
        intent.setClass(context, context.getClass());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 发送广播
        context.sendBroadcast(shortcut);
    }

    /**
     * 下载并安装应用
     */
    public static void downloadAndInstall(Activity activity, String downloadPath, String savePath) {
        String fileName = FileUtils.getFileName(savePath);
        // The dialog can't be cancelled by the back key or by touching outside, so it stays until
        // onError or onComplete dismisses it. Its max is 100 because onNext sets a percentage.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setTitle("软件下载");
        progressDialog.setMessage("正在下载 " + fileName);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Request request = new Request.Builder().url(downloadPath).build();
                // This blocking OkHttp call runs on an io() thread, because subscribeOn below
                // moves subscription off the main thread.
                Response response = NetUtil.getOkHttpClient().newCall(request).execute();

                if (response.isSuccessful()) {

                    ResponseBody body = response.body();
                    // A body of unknown length (-1) or more than 1024 bytes is treated as the
                    // file. A known length of 1024 bytes or less is reported as a wrong download
                    // path. NetUtil.writeFile receives the emitter, and the observer parses its
                    // onNext strings as current/total.
                    if (body != null && (body.contentLength() < 0 || body.contentLength() > 1024)) {
                        NetUtil.writeFile(body, savePath, emitter);
                        emitter.onComplete();

                        return;
                    } else {
                        response.close();
                        emitter.onError(new Exception("软件的下载路径不正确：" + downloadPath));
                        return;
                    }
                }

                // A non-2xx response is closed and ends the stream with a network error.
                response.close();
                emitter.onError(new Exception("网络请求失败。"));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            private long lastTime;

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

                //对触发描画次数进行一次节流
                long curTime = System.currentTimeMillis();
                // Redraws at most once per 50 ms, and lastTime starts at 0, so the first value
                // always passes. Each value is "current/total" bytes; for example,
                // "512000/2048000" gives 512000*100/2048000 = 25 percent. Values dropped by the
                // throttle are not replayed, so the bar can lag until onComplete sets 100.
                if (curTime - lastTime > 50) {
                    String[] tmps = s.split("/");
                    long current = Long.parseLong(tmps[0]);
                    long total = Long.parseLong(tmps[1]);
                    progressDialog.setProgress((int) (current * 100 / total));

                    lastTime = curTime;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Both terminal paths set 100 and dismiss the dialog. On error, the message is
                // shown in a dialog and no install starts.
                progressDialog.setProgress(100);
                progressDialog.dismiss();

                String err = (e != null ? e.getMessage() : "");
                AlertDialogs.showCustomViewDialog(activity, "下载失败", "失败原因:" + err);
            }

            @Override
            public void onComplete() {
                progressDialog.setProgress(100);
                progressDialog.dismiss();

                // Installation starts only after the stream completes. It goes through installApk,
                // so the path is recorded and the unknown-sources grant is checked.
                installApk(activity, savePath);
            }
        });
    }

    public static String getLastInstallApk() {
        // Falls back to the value stored by installApk when the static field is null or empty, for
        // example in a new process.
        if (TextUtils.isEmpty(lastInstallApk)) {
            lastInstallApk = MapzoneConfig.getInstance().getString(SP_KEY_LAST_INSTALL_APK);
        }

        return lastInstallApk;
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context context) {
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // Resolves the label through its resource id, so the name follows the current
                // locale. A null context or a missing package yields an empty string.
                int labelRes = packageInfo.applicationInfo.labelRes;
                return context.getResources().getString(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static final String HARMONY_OS = "harmony";

    /**
     * 判断是否为鸿蒙系统
     * @return true代表是鸿蒙系统，false代表不是鸿蒙系统
     */
    public static boolean isHarmonyOs(){
        boolean result = false;
        try{
            // Reflection means the class need not exist at compile time. Any Throwable, such as
            // the class being absent, leaves the result false. Otherwise the brand must equal
            // "harmony", ignoring case.
            Class clName = Class.forName("com.huawei.system.BuildEx");
            Method m = clName.getMethod("getOsBrand");
            String osBrand = m.invoke(clName).toString();

            result = HARMONY_OS.equalsIgnoreCase(osBrand);
        }
        catch(Throwable e){
        }

        return result;
    }

    /**
     * 手机系统版本
     * @param context 获取版本使用
     * @return 系统版本
     */
    public static  String getDeviceInfor(Context context){

        // Each line is prefixed with a newline, so the result starts with one. The HarmonyOS line
        // is added only when isHarmonyOs is true. An exception stops further appending, and the
        // text built so far is returned.
        StringBuilder info = new StringBuilder();

        try {
            info.append("\n软件名称：" + getString(context, R.string.app_name));
            info.append("\n软件版本：" + getString(context, R.string.app_version) + " (" + getAppVersion(context) + ")");
            if (isHarmonyOs()) {
                info.append("\n鸿蒙版本：" + getHarmonyVersion());
            }
            info.append("\nAndroid版本：" + android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT + ")");
            info.append("\n品牌：" + android.os.Build.BRAND);
            info.append("\n设备型号：" + android.os.Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info.toString();
    }

    private static String getString(Context context, int id) {
        // A null context or a failing lookup returns an empty string instead of throwing.
        if (null == context) return "";

        String str = "";
        try{
            str = context.getString(id);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return str;
    }

    public static String getHarmonyVersion() {
        // Returns an empty string when the property is unset or can't be read.
        return getProp("hw_sc.build.platform.version", "");
    }
    private static String getProp(String property, String defaultValue) {
        String result = defaultValue;
        try {
            // SystemProperties.get(String) is reached by reflection. A null or empty value and any
            // Throwable both fall back to defaultValue.
            Class clName = Class.forName("android.os.SystemProperties");
            Method method = clName.getDeclaredMethod("get", String.class);
            result = (String) method.invoke(clName, property);

            if (TextUtils.isEmpty(result))
                result = defaultValue;
        } catch (Throwable t) {
            result = defaultValue;
            t.printStackTrace();
        }
        return result;
    }
}
