/*
 * Checks a remote storage space for a newer build of the running app, downloads its configuration
 * archive and APK, and asks the user to install. Each constructor reads the installed version
 * through initDate and then, when a network is reported, starts a background thread. That thread
 * fetches config.txt from the test or official root, takes this app's space name from it, and
 * fetches that space's <appName>.txt, whose key:value lines are compared against the installed
 * versionCode. parserTxt also unpacks the config zip and places its files through IndexBean. APKs
 * go through DownloadManager, and a receiver for download completion shows a dialog that starts
 * the installer; fields such as spacename, information and isUpdate carry state between these
 * threads.
 */
package com.velreria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppOnlineUpdate {
    private static final String TAG = "InstallReceiver";

    /**
     * Builds every download URL from a space path, a file name and VersionMode; each result is
     * passed straight to new URL or to DownloadManager.
     */
    private TokenUtils tokenUtils;
    private IoUtils ioUtils;
    /**
     * Null until parserTxt or parserForGetCurrentModelState runs; automateDownload reads it after
     * its 15 second wait, so a parse that has not finished by then leaves it null or stale.
     */
    private AppInformation information;
    /**
     * URL of this app's <appName>.txt in the resolved space, set on the network thread and
     * returned by getAppTxt.
     */
    private String downLoadURl;
    private String storageUrl;
    private String zipName;
    private String apkUrl;
    /**
     * Set only by the two parsers, from the appversion line compared with versionCode; download()
     * returns whatever value it holds at call time.
     */
    private boolean isUpdate;
    private ApplicationInfo applicationInfo;
    private String applicationName;
    private int versionCode;
    private String versionName;
    /**
     * Starts empty and is only appended to by initDate, so it reflects a single run of initDate
     * per instance.
     */
    private String newVersionName = "";
    private Activity activity;
    DownloadManager downloadManager;
    private Handler fragmentHandler;

    /**
     * While true, readIndexFileAndPutContentToList sends no message to fragmentHandler;
     * setIsOnclic(false) requires setHandler to have been called first.
     */
    private boolean isOnclic = true;
    private boolean isAutomation = false;
    private int apnType;
    private IndexBean indexBean;
    private String jieyaURl;
    private String appName;
    /**
     * Preference key in the "upgrade" file for the user's automatic-download choice, read by the
     * first two constructors.
     */
    private String AUTOMATION_DOWNLOAD_APK = "AUTOMATION_DOWNLOAD_APK";
    private String UPGRADE = "upgrade";
    private SharedPreferences preferences;

    /**
     * Root passed to IndexBean.moveAndCopy as the place the unpacked files are moved to.
     */
    private String targetUrl;
    private String loaclZipUrl;
    /**
     * Registered in downLoadApkAndInstall and unregistered by either dialog button in installApk.
     */
    private InstallReceiver installReceiver;

    private boolean isFromUpdate;//判断是 点击onclick进入 还是 从mainActivity进入

    private String SWITCHMODEL = "SWITCHMODEL";
    /**
     * Chooses between TESTPATH and OFFICIALPATH and is also the preference key under which the
     * parsers store whether an update exists for this mode.
     */
    private String VersionMode = "official";//当前环境 分为 test official older

    private Handler moreSettingHandler;

    /**
     * Space name taken from config.txt as the two fields after the app name joined with a colon;
     * it is never cleared, so a later run with no matching line reuses the earlier value.
     */
    private String spacename;

    private String OFFICIAL = "official";

    private String TEST = "test";          //test  official older 
    private String CONFIGTXT = "config.txt";

    /**
     * Roots that hold config.txt; only the exact value "test" or "official" in VersionMode picks
     * one explicitly, and other values fall back to a default that differs between methods.
     */
    private String TESTPATH = "http://test-bucket.example/";
    private String OFFICIALPATH = "http://official-bucket.example/";


    private String configSpacePath = "";
    /**
     * Token URL of the newer APK, filled in by getApkDownLoadPath's thread only when the server
     * appversion exceeds versionCode.
     */
    private String apkPath = "";

    /**
     * Id returned by DownloadManager.enqueue; stays 0 until an APK download has been queued in
     * this instance.
     */
    long downloadId;
    DownloadManager.Request request;

    /**
     * Used when the update check is started by a click: it always runs the plain download() check
     * and never the automatic path.
     */
    public AppOnlineUpdate(Activity activity) {
        this.activity = activity;
        isFromUpdate = true;
        tokenUtils = new TokenUtils();
        ioUtils = new IoUtils();
        indexBean = new IndexBean();

        // The editor is taken before the mode is read so the first-run defaults can be written in
        // the same commit.
        preferences = activity.getSharedPreferences(UPGRADE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        preferences = activity.getSharedPreferences(UPGRADE, Context.MODE_PRIVATE);
        VersionMode = preferences.getString(SWITCHMODEL, "");

        // On first run the stored mode is set to official, but the VersionMode field keeps "" for
        // this instance, so the mode checks below fall through to each method's default root.
        if (VersionMode.equals("")) {//第一次进入 没有值 需要给当前环境设置默认值 正式
            edit.putString(SWITCHMODEL, OFFICIAL);
            edit.putBoolean(OFFICIAL, false);
        }
        edit.commit();
        // initDate must run before download() because getAppTxt uses applicationName and the
        // parsers compare against versionCode.
        initDate();

        targetUrl = Environment.getExternalStorageDirectory() + "/";
        isAutomation = preferences.getBoolean(AUTOMATION_DOWNLOAD_APK, false);

        download();
    }

    /**
     * The text argument only selects this overload; it sets isFromUpdate to false and may choose
     * the automatic download path.
     */
    public AppOnlineUpdate(Activity activity, String text) {
        this.activity = activity;
        isFromUpdate = false;
        tokenUtils = new TokenUtils();
        ioUtils = new IoUtils();
        indexBean = new IndexBean();
        preferences = activity.getSharedPreferences(UPGRADE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        preferences = activity.getSharedPreferences(UPGRADE, Context.MODE_PRIVATE);
        VersionMode = preferences.getString(SWITCHMODEL, "");

        if (VersionMode.equals("")) {//第一次进入 没有值 需要给当前环境设置默认值 正式
            edit.putString(SWITCHMODEL, OFFICIAL);
            edit.putBoolean(OFFICIAL, false);
        }

        edit.commit();
        initDate();
        targetUrl = Environment.getExternalStorageDirectory() + "/";
        isAutomation = preferences.getBoolean(AUTOMATION_DOWNLOAD_APK, false);

        // Automatic mode needs both the stored preference and getAPNType returning 1, which the
        // inline note calls Wi-Fi; anything else falls back to the plain check.
        if (isAutomation && NetWorkUtils.getAPNType(activity) == 1) {//自动下载（关闭 开启），并且网络状态为 WIFI
            automateDownload();
        } else {//默认下载
            download();
        }

        // A nonzero DOWNLOADID was saved by installApk's confirm button on an earlier run, and
        // DownloadManager.remove drops that finished download together with its file.
        long downloadId_upgrade = preferences.getLong("DOWNLOADID", 0);
        if (downloadId_upgrade != 0) {//有存储的id  说明下载过
            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(downloadId_upgrade);
            SharedPreferences.Editor edit1 = preferences.edit();
            // Writes the current downloadId field, which is still 0 here unless a download was
            // queued during construction, so the stored id is normally reset to 0.
            edit1.putLong("DOWNLOADID", downloadId);
            edit1.commit();
        }
    }

    /**
     * Takes the mode and a settings-screen handler from the caller instead of reading preferences,
     * then checks the server for that mode; the handler receives message 666 when a newer version
     * exists.
     */
    public AppOnlineUpdate(Activity activity, String versionMode, Handler moreSettingHandler) {//更多页面中 使用 handler完成消息传递 更新fragment（设置里面的）
        this.activity = activity;
        this.VersionMode = versionMode;
        this.moreSettingHandler = moreSettingHandler;
        isFromUpdate = false;
        tokenUtils = new TokenUtils();
        ioUtils = new IoUtils();
        indexBean = new IndexBean();

        initDate();
        getCurrentModelState();
    }

    /**
     * 获取apk在手机上的名称
     * 获取apk的版本号
     * 获取app版本号
     * 拼接新app版本号
     */
    private void initDate() {
        // External storage root with a trailing slash; every downloaded and unpacked file in this
        // class is written under it.
        storageUrl = Environment.getExternalStorageDirectory() + "/";

        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        try {
            //获取applicationName
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
            //获取版本名versionName 版本号versionCode
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;

            //判断本地SD卡程序目录中是否存在"更新说明"
            String sd_count = Environment.getExternalStorageDirectory() + "/" + applicationName + "/" + "更新说明";
            File file_sd = new File(sd_count);

            // When the 更新说明 path exists, the next version name is built by pouring the digits of
            // versionCode + 1 into the digit widths of the current versionName segments.
            if (file_sd.exists()) {//存在 说明有待更新的数据 每+1
                String version_code = versionCode + 1 + "";
                char[] vcArray = version_code.toCharArray();
                // The dot is escaped inside a character class because split takes a regex, where a
                // bare dot matches any character.
                String[] split = versionName.split("[.]");
                int a = 0;

                // 按原版本名各段的位数 依次填入新版本号的数字
                for (int i = 0; i < split.length; i++) {
                    int partLength = split[i].toCharArray().length;
                    for (int j = 0; j < partLength && a < vcArray.length; j++) {
                        // Segments at index 6 or higher have no branch, so their digits are
                        // consumed by a++ but never appended.
                        if (i == 0) {//主版本号
                            newVersionName = newVersionName + vcArray[a];
                        }

                        if (i == 1) {//次版本号
                            if (j == 0) {
                                newVersionName = newVersionName + "." + vcArray[a];
                            } else {
                                newVersionName = newVersionName + vcArray[a];//此时第二个版本号为10以上
                            }
                        }
                        if (i == 2) {//到了2
                            if (j == 0) {
                                newVersionName = newVersionName + "." + vcArray[a];
                            } else {
                                newVersionName = newVersionName + vcArray[a];//此时第三个版本号为10以上
                            }
                        }
                        if (i == 3) {//到了3
                            if (j == 0) {
                                newVersionName = newVersionName + "." + vcArray[a];
                            } else {
                                newVersionName = newVersionName + vcArray[a];//此时第四个版本号为10以上
                            }
                        }
                        if (i == 4) {//到了4
                            if (j == 0) {
                                newVersionName = newVersionName + "." + vcArray[a];
                            } else {
                                newVersionName = newVersionName + vcArray[a];//此时第五个版本号为10以上
                            }
                        }
                        if (i == 5) {//到了5
                            if (j == 0) {
                                newVersionName = newVersionName + "." + vcArray[a];
                            } else {
                                newVersionName = newVersionName + vcArray[a];//此时第六个版本号为10以上
                            }
                        }
                        a++;
                    }

                }
            } else {
                // Without the update folder the installed versionName is reused unchanged.
                newVersionName = versionName;//不存在 则沿用当前版本名
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a lookup failure the version fields keep their defaults, 0 and null, and
            // applicationName stays null.
            e.printStackTrace();
        }

        appName = applicationName;
    }

    public AppInformation getAppInformation() {
        return information;
    }

    public void setHandler(Handler handler) {
        this.fragmentHandler = handler;
    }

    public void setIsOnclic(boolean isOnclic) {
        this.isOnclic = isOnclic;
    }


    /**
     * Only starts the background check; the value returned is isUpdate as left by an earlier
     * parse, not the result of this call.
     */
    public boolean download() {

        getAppTxt(applicationName);

        return isUpdate;
    }

    public void automateDownload() {

        // Starts the check thread that fills information and isUpdate; the thread below relies on
        // that work finishing within its 15 second sleep.
        getCurrentModelState();

        //两个同步 第一个需要第二个等待
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(15000);
                    // Network type is checked again after the wait because the connection may have
                    // changed; the zip download goes first, then the APK is queued.
                    if (isUpdate && NetWorkUtils.getAPNType(activity) == 1) {//网络质量为WIFI并且存在可更新数据

                        String configzip = information.getConfigzip();
                        if (!TextUtils.isEmpty(configzip)) {
                            downLoadZipAndDecomPression(configzip);
                        }

                        String apkname = information.getApkname();
                        if (!TextUtils.isEmpty(apkname)) {
                            downLoadApkAndInstall(apkname);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 根据当前的模式 判断空间路径  共配置文件路径使用
     */
    private String getConfigSpacePath() {
        // Returns OFFICIALPATH for any mode other than "test", including the empty mode left after
        // the first run.
        configSpacePath = OFFICIALPATH;//默认正式 如果当前模式为测试，指定测试路径
        if (VersionMode.equals(TEST)) {
            configSpacePath = TESTPATH;
        } else if (VersionMode.equals(OFFICIAL)) {
            configSpacePath = OFFICIALPATH;
        }
        return configSpacePath;
    }

    public String getApkDownLoadPath() {
        configSpacePath = getConfigSpacePath();
        // Without Wi-Fi nothing is fetched and the last stored apkPath is returned; even with
        // Wi-Fi the thread sets apkPath after this method has already returned.
        if (NetWorkUtils.isWifiConnected(activity)) {
            new Thread() {
                @Override
                public void run() {
                    String conifgTxtUrl = tokenUtils.obtainTokenByUrl2(configSpacePath, CONFIGTXT, VersionMode);

                    try {
                        ioUtils.writeOutByUriAndName(new URL(conifgTxtUrl), storageUrl, CONFIGTXT, activity, 1);

                        FileInputStream inputStream = new FileInputStream(new File(storageUrl, CONFIGTXT));

                        DataInputStream dataInputStream = new DataInputStream(inputStream);
                        String line = null;
                        // DataInputStream.readLine puts each byte into a char unchanged, so
                        // re-encoding as ISO-8859-1 recovers the raw bytes and decoding them as
                        // UTF-8 restores non-ASCII text.
                        while ((line = dataInputStream.readLine()) != null) {
                            line = new String(line.getBytes("ISO-8859-1"), "UTF-8");

                            String[] split = line.split(":");
                            String s = split[0];

                            // Config lines have the form name:first:second, and the last line
                            // whose name equals appName decides spacename; a matching line with
                            // fewer than three fields throws and the catch below ends the run.
                            if (s.equals(appName)) {
                                spacename = split[1] + ":" + split[2];
                            }
                        }

                        dataInputStream.close();
                        inputStream.close();
                        // No matching entry in config.txt means no space to query, so the thread
                        // stops without changing apkPath.
                        if (spacename == null || TextUtils.isEmpty(spacename)) {
                            return;
                        }

                        downLoadURl = tokenUtils.obtainTokenByUrl2(spacename, appName + ".txt", VersionMode);

                        ioUtils.writeOutByUriAndName(new URL(downLoadURl), storageUrl, appName + ".txt", activity, 1);
                        Log.e("DOWNLOAD", appName + ".txt 下载完毕-------------------");

                        FileInputStream fileInputStream = new FileInputStream(new File(storageUrl, appName + ".txt"));

                        DataInputStream dataInputStream1 = new DataInputStream(fileInputStream);
                        String line1 = null;

                        int appversion = 0;
                        String apkname = "";

                        while ((line1 = dataInputStream1.readLine()) != null) {

                            line1 = new String(line1.getBytes("ISO-8859-1"), "UTF-8");
                            String[] split1 = line1.split(":");
                            String s1 = split1[0];

                            if (s1.equals("apkname")) {
                                apkname = split1[1];
                            } else if (s1.equals("appversion")) {
                                // A non-numeric appversion throws NumberFormatException, which the
                                // catch below logs, leaving apkPath unchanged.
                                appversion = Integer.parseInt(split1[1]);
                            }
                        }

                        dataInputStream1.close();
                        fileInputStream.close();

                        if (appversion > versionCode) {//服务器上数据可更新
                            apkPath = tokenUtils.obtainTokenByUrl2(spacename, apkname, VersionMode);
                            preferences = activity.getSharedPreferences(UPGRADE, Context.MODE_PRIVATE);
                            // The path is also stored under "NewApkPath" so other screens can read
                            // it without waiting for this thread.
                            preferences.edit().putString("NewApkPath", apkPath).commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        return apkPath;
    }

    /**
     * 获取 用户当前环境下 的服务器信息
     */
    private String getAppTxt(final String string) {

        // Nothing is fetched unless a network is connected and getAPNType reports a type above 0.
        if (NetWorkUtils.isNetworkConnected(activity)) {
            apnType = NetWorkUtils.getAPNType(activity);
            if (apnType > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        //根据当前环境 获取空间名 用户信息
                        String spacePath = OFFICIALPATH;//默认正式 如果当前模式为测试，指定测试路径
                        // Unlike getCurrentModelState, an unrecognised mode falls back to the
                        // official root here.
                        if (VersionMode.equals(TEST)) {
                            spacePath = TESTPATH;
                        } else if (VersionMode.equals(OFFICIAL)) {
                            spacePath = OFFICIALPATH;
                        }

                        String conifgTxtUrl = tokenUtils.obtainTokenByUrl2(spacePath, CONFIGTXT, VersionMode);

                        try {
                            ioUtils.writeOutByUriAndName(new URL(conifgTxtUrl), storageUrl, CONFIGTXT, activity, 1);

                            FileInputStream inputStream = new FileInputStream(new File(storageUrl, CONFIGTXT));

                            DataInputStream dataInputStream = new DataInputStream(inputStream);
                            String line = null;
                            while ((line = dataInputStream.readLine()) != null) {
                                line = new String(line.getBytes("ISO-8859-1"), "UTF-8");

                                String[] split = line.split(":");
                                String s = split[0];

                                if (s.equals(string)) {
                                    spacename = split[1] + ":" + split[2];
                                }
                            }

                            dataInputStream.close();
                            inputStream.close();
                            if (spacename == null || TextUtils.isEmpty(spacename)) {
                                return;
                            }

                            downLoadURl = tokenUtils.obtainTokenByUrl2(spacename, string + ".txt", VersionMode);

                            // Parsing runs on the same thread, so the info file, the version check
                            // and the config zip download all happen in sequence off the UI
                            // thread.
                            parserTxt(downLoadURl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }

        // Returns downLoadURl as it stands before the thread runs, that is, the URL from any
        // earlier run or null.
        return downLoadURl;
    }

    /**
     * 解析服务器上的app信息文件  判断是否可更新
     */
    public void parserTxt(String string) throws IOException, MalformedURLException, FileNotFoundException, UnsupportedEncodingException {
        // A fresh AppInformation is made on every parse, so fields from an earlier run never carry
        // over.
        information = new AppInformation();
        information.setAppoldversion("" + versionCode);
        information.setAppoldversionname(versionName);

        // The info file is saved as <appName>.txt under storageUrl and then read back line by
        // line, replacing any earlier copy.
        ioUtils.writeOutByUriAndName(new URL(string), storageUrl, appName + ".txt", activity, 1);
        Log.e("DOWNLOAD", appName + ".txt 下载完毕-------------------");

        FileInputStream fileInputStream = new FileInputStream(new File(storageUrl, appName + ".txt"));

        DataInputStream dataInputStream = new DataInputStream(fileInputStream);
        String line = null;

        while ((line = dataInputStream.readLine()) != null) {

            line = new String(line.getBytes("ISO-8859-1"), "UTF-8");
            // Only split[1] is kept, so any text after a second colon in a value is dropped.
            String[] split = line.split(":");
            String s = split[0];

            if (s.equals("apkname")) {
                information.setApkname(split[1]);
            } else if (s.equals("configzip")) {
                information.setConfigzip(split[1]);
            } else if (s.equals("appversionname")) {
                information.setAppversionname(split[1]);
            } else if (s.equals("updatecontent")) {
                // Repeated updatecontent lines are joined, each ending in a newline:
                // "updatecontent:fix A" then "updatecontent:fix B" gives "fix A\nfix B\n".
                String content = null;

                if (information.getUpdatecontent() != null) {
                    content = information.getUpdatecontent() + split[1] + "\n";
                }
                if (information.getUpdatecontent() == null) {
                    content = split[1] + "\n";
                }
                information.setUpdatecontent(content);
            } else if (s.equals("appname")) {
                information.setAppname(split[1]);
            } else if (s.equals("appversion")) {
                information.setAppversion(split[1]);

                int appversion = Integer.parseInt(split[1]);

                // The result is stored both under "isUpdate" and under the current VersionMode, so
                // each mode keeps its own flag.
                SharedPreferences.Editor editor = preferences.edit();
                if (appversion > versionCode) {//服务器上数据可更新
                    isUpdate = true;
                    editor.putBoolean("isUpdate", true);
                    editor.putBoolean(VersionMode, true);
                } else {
                    isUpdate = false;
                    editor.putBoolean("isUpdate", false);
                    editor.putBoolean(VersionMode, false);
                }
                editor.commit();
            }
        }
        // The config zip is fetched after the loop whether or not appversion exceeded versionCode.
        zipName = information.getConfigzip();
        downLoadZipAndDecomPression(zipName);

        dataInputStream.close();
        fileInputStream.close();
    }

    /**
     * 判断当前模式 修改服务器空间名
     * 解析服务器上的app信息文件 判断是否可更新
     */
    public void getCurrentModelState() {

        if (NetWorkUtils.isNetworkConnected(activity)) {
            apnType = NetWorkUtils.getAPNType(activity);
            if (apnType > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        // An unrecognised mode falls back to TESTPATH here, the opposite default
                        // to getAppTxt and getConfigSpacePath.
                        String spacePath = TESTPATH;//默认测试 如果当前模式为正式，指定来该路径
                        if (VersionMode.equals(TEST)) {
                            spacePath = TESTPATH;
                        } else if (VersionMode.equals(OFFICIAL)) {
                            spacePath = OFFICIALPATH;
                        }

                        String conifgTxtUrl = tokenUtils.obtainTokenByUrl2(spacePath, CONFIGTXT, VersionMode);

                        try {
                            ioUtils.writeOutByUriAndName(new URL(conifgTxtUrl), storageUrl, CONFIGTXT, activity, 1);

                            FileInputStream inputStream = new FileInputStream(new File(storageUrl, CONFIGTXT));

                            DataInputStream dataInputStream = new DataInputStream(inputStream);
                            String line = null;
                            while ((line = dataInputStream.readLine()) != null) {
                                line = new String(line.getBytes("ISO-8859-1"), "UTF-8");

                                String[] split = line.split(":");
                                String s = split[0];

                                if (s.equals(appName)) {
                                    spacename = split[1] + ":" + split[2];
                                }
                            }

                            dataInputStream.close();
                            inputStream.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (spacename == null || TextUtils.isEmpty(spacename)) {
                                return;
                            }

                            downLoadURl = tokenUtils.obtainTokenByUrl2(spacename, appName + ".txt", VersionMode);

                            parserForGetCurrentModelState(downLoadURl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * 解析服务器上的app信息文件 判断是否可更新 并将结果发送到moresetting界面
     */
    public void parserForGetCurrentModelState(String string) throws IOException, MalformedURLException, FileNotFoundException, UnsupportedEncodingException {
        // preferences is fetched again because the settings constructor never sets it; the editor
        // returned on the next line is not used.
        preferences = activity.getSharedPreferences(UPGRADE, Context.MODE_PRIVATE);
        preferences.edit();

        information = new AppInformation();
        information.setAppoldversion("" + versionCode);
        information.setAppoldversionname(versionName);

        ioUtils.writeOutByUriAndName(new URL(string), storageUrl, appName + ".txt", activity, 1);
        Log.e("DOWNLOAD", appName + ".txt 下载完毕-------------------");

        FileInputStream fileInputStream = new FileInputStream(new File(storageUrl, appName + ".txt"));

        DataInputStream dataInputStream = new DataInputStream(fileInputStream);
        String line = null;

        while ((line = dataInputStream.readLine()) != null) {

            line = new String(line.getBytes("ISO-8859-1"), "UTF-8");
            String[] split = line.split(":");
            String s = split[0];

            if (s.equals("apkname")) {
                information.setApkname(split[1]);
            } else if (s.equals("configzip")) {
                information.setConfigzip(split[1]);
            } else if (s.equals("appversion")) {
                information.setAppversion(split[1]);

                int appversion = Integer.parseInt(split[1]);
                // Only apkname, configzip and appversion are read here, and no preferences are
                // written; the result goes to isUpdate and to the handler.
                isUpdate = appversion > versionCode;

                // Message 666 is sent only when a newer version exists and a handler was supplied;
                // nothing is sent when the app is up to date.
                if (appversion > versionCode && moreSettingHandler != null) {//服务器上数据可更新
                    Message msg = Message.obtain();
                    msg.what = 666;
                    moreSettingHandler.sendMessage(msg);
                }
            }
        }
        dataInputStream.close();
        fileInputStream.close();
    }

    /**
     * 下载压缩包到SD卡
     */
    public void downLoadZipAndDecomPression(String configzip) {
        // Uses the shared spacename, so this must run after a config.txt lookup has set it.
        String zipUrl = tokenUtils.obtainTokenByUrl2(spacename, configzip, VersionMode);

        try {
            // The archive is always saved as <appName>Config.zip; on a failed download the method
            // returns before unpacking.
            ioUtils.writeOutByUriAndName(new URL(zipUrl), storageUrl, appName + "Config" + ".zip", activity, 1);
            loaclZipUrl = storageUrl + appName + "Config" + ".zip";

            Log.e("DOWNLOAD", "ZIP文件下载完毕-------------------");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        // Unpacks into a folder named by the TEST constant under storageUrl whatever the current
        // mode, and the index file is then read from that folder.
        ioUtils.unzipToTarget(loaclZipUrl, storageUrl, TEST);
        Log.e("DOWNLOAD", "ZIP文件解压到指定路\ufffd?-------------------");

        jieyaURl = storageUrl + TEST;
        System.out.println("jieyaURl" + jieyaURl);
        File file = new File(jieyaURl);
        // When unpacking produced no folder the method stops, so neither message 15 nor 16 is
        // sent.
        if (!file.exists()) {
            return;
        }
        readIndexFileAndPutContentToList(jieyaURl);

    }

    /**
     * 读取Index文件 并将其中的文件名与路径以键值对形式放到map集合中
     */
    private void readIndexFileAndPutContentToList(String jieyaURl) {
        boolean success = false;
        try {
            Map<String, String> map = new HashMap<String, String>();
            File file = new File(jieyaURl + "/index.txt");
            FileInputStream fis = new FileInputStream(file);
            DataInputStream dis = new DataInputStream(fis);

            String line = null;

            while ((line = dis.readLine()) != null) {
                // Each index line contributes only its first comma-separated field as a key, and
                // every key gets the same target path; a repeated key collapses into one entry
                // because a HashMap is used.
                String[] split = line.split(",");
                String key = split[0];
                String value = "/" + applicationName + "/" + "更新说明";
                map.put(key, value);
            }
            dis.close();
            fis.close();

            Log.e("DOWNLOAD", "读取 Index文件 并将其中的文件名与路径以键\ufffd?对形式放到了map集合\ufffd?------------------");
            int j = 0;
            // HashMap order is unspecified, so keyList and valueList are filled in arbitrary order
            // but stay aligned by the shared index j.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String initKey = entry.getKey();
                String initValue = entry.getValue();
                indexBean.getKeyList().add(j, initKey);
                indexBean.getValueList().add(j, initValue);
                j++;
            }

            Log.e("DOWNLOAD", "将map中存放的key value放到了bean类中对应的集合中-------------------");

            System.out.println("jieyaURl, targetUrl" + jieyaURl + "          " + targetUrl);

            // success becomes true only if moveAndCopy reports it; any exception above leaves it
            // false.
            success = indexBean.moveAndCopy(jieyaURl, targetUrl);
            Log.e("DOWNLOAD", "根据bean类中两个集合 将对应的文件放到了对应的位置\ufffd?------------------");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 失败时通知界面
            if (!success && !isOnclic) {
                Message msg = Message.obtain();
                msg.what = 16;
                fragmentHandler.sendMessage(msg);
            }
        }

        if (success && !isOnclic) {
            Message msg = Message.obtain();
            msg.what = 15;
            fragmentHandler.sendMessage(msg);
        }
    }

    /**
     * An inner class, so it can reach apkUrl and call installApk on the outer instance.
     */
    public class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion action is the only check made before the install dialog is shown.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                System.out.print(apkUrl);
                installApk();
            }
        }
    }


    /**
     * 根据apk名称去下载  apk 并在下载完毕后进行安装
     */
    public void downLoadApkAndInstall(final String apkname) {
        new Thread() {
            @Override
            public void run() {
                IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // A new receiver is registered for each call and replaces the field, so only the
                // latest one can be unregistered by the dialog.
                installReceiver = new InstallReceiver();//注册下载完成的广播接收器
                activity.registerReceiver(installReceiver, intentFilter);
                // Built to match where setDestinationInExternalFilesDir below places the file, the
                // app's external files folder, so installApk can open it by this path.
                apkUrl = storageUrl + "/Android/data/" + activity.getPackageName() + "/" + "files" + "/" + apkname;

                System.out.println(apkUrl);
                String detailsURL = tokenUtils.obtainTokenByUrl2(spacename, apkname, VersionMode);
                try {
                    request = new DownloadManager.Request(Uri.parse(detailsURL));
                    //允许媒体扫描器扫描下载的文件
                    request.allowScanningByMediaScanner();
                    //通知栏显示的样式
                    request.setNotificationVisibility(
                            // 表示在下载过程中和下载完成后通知栏都会显示该下载的Notification
                            //通知栏显示的样式 三种：该下载过程中通知栏会一直显示该下载的Notification,在下载过程中和下载完成后通知栏 显示,不显示
                            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saving to the app's external files folder means the file lives in the app's
                    // own directory under external storage.
                    request.setDestinationInExternalFilesDir(activity, "/", apkname);

                    //获取download服务
                    downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    //关键代码 获取downloadID
                    downloadId = downloadManager.enqueue(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * 弹出对话框 确认后安装已下载的apk
     */
    private void installApk() {
        // Called from onReceive on the main thread, which the dialog needs; the activity must
        // still be alive or showing the dialog fails and is only logged.
        try {
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示");
                builder.setMessage("已下载最新版本 是否安装？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the file through a file Uri with the APK MIME type, and
                        // FLAG_ACTIVITY_NEW_TASK starts the installer as a separate task.
                        File toInstall = new File(apkUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(toInstall), "application/vnd.android.package-archive");
                        activity.startActivity(intent);
                        activity.unregisterReceiver(installReceiver);
                        // The id is saved only on confirm, so the second constructor can remove
                        // this finished download on the next launch; after cancelling, the
                        // download stays in DownloadManager.
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putLong("DOWNLOADID", downloadId);
                        edit.commit();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only unregisters the receiver; the downloaded APK remains at
                        // apkUrl.
                        activity.unregisterReceiver(installReceiver);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "安装失败");
            e.printStackTrace();
        }
    }
}
