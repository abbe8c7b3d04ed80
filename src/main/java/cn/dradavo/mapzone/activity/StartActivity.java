/*
 * Acts as the launch screen: it takes optional login details from the starting intent and makes
 * sure the runtime permissions are granted, plus all-files access on API level 30. Once they are,
 * it builds the app's directory tree, copies bundled assets to storage and opens the main
 * activity. Control loops through checkPermissionAllGranteds, which is entered from onCreate_try,
 * onRestart_try, the permission result callback and the cancel button of the settings dialog,
 * until every check passes. doBackup then runs the setup steps in a fixed order and stops at the
 * first config step that reports failure. Its last step posts a delayed message whose handler
 * opens the main screen and finishes this one.
 */
package cn.dradavo.mapzone.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.ActivityCompat;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfigReflection;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.APPReleaseFileConfig;
import cn.dradavo.mapzone.config.APPSettingsReflection;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.Utils;

import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.velreria.data_update.CacheUpdatePackeg;
import com.calvira.dradavo.base.MzTryActivity;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StartActivity extends MzTryActivity {
    /**
     * Permission set chosen once in onCreate_try and reused by every later check and request made
     * by this activity.
     */
    public String[] strings;
    /**
     * Ties the request made from the dialog's confirm button to the case handled in
     * onRequestPermissionsResult; results with any other code are ignored.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        // An empty layout is set so the activity has a content view while the dialogs and the
        // setup run.
        LinearLayout linearLayout = new LinearLayout(this);
        setContentView(linearLayout);
        // Only when SDK_INT is exactly 30 are the two external storage permissions left out;
        // storage on that level is covered by the all-files access check in
        // checkPermissionAllGranteds instead.
        if (Build.VERSION.SDK_INT == 30) {
            strings = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        } else {
            strings = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        }
        getLoginToAppCenter();
        checkPermissionAllGranteds(strings);
    }

    /**
     * Copies a login name and password from the intent extras into static fields on Utils, but
     * only when the intent's flags equal 30213 exactly. Any other flag value, or a missing extras
     * bundle, leaves those fields untouched, and an absent key stores null. Only the name is
     * written to the log.
     */
    private void getLoginToAppCenter() {
        Intent intent = getIntent();
        if (null != intent) {
            int flag = intent.getFlags();
            // 外部应用启动时携带的登录信息
            if (flag == 30213) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    Utils.autoLoginNameToAppCenter = bundle.getString("appLoginNameKey",
                            null);
                    MZLog.MZStabilityLog("外部登录用户:" + Utils.autoLoginNameToAppCenter);
                    Utils.autoLoginPasswordToAppCenter = bundle.getString("appLoginPassWordKey",
                            null);
                }
            }
        }
    }

    /**
     * Gate for the whole startup: when every listed permission is granted, and on level 30 the app
     * also holds all-files access, it runs doBackup; otherwise it shows the explanation dialog.
     * Because onRestart_try calls it again, coming back from a settings page re-evaluates the
     * state.
     */
    private void checkPermissionAllGranteds(String[] strings) {

        boolean isAllGranted = checkPermissionAllGranted(strings);
        if (isAllGranted) {
            if (Build.VERSION.SDK_INT == 30) {
                // On level 30, runtime permissions alone do not start the setup; without all-files
                // access the dialog is shown, and its button leads to that system setting.
                if (!Environment.isExternalStorageManager()) {
                    showPermissionsDialog();
                    return;
                }
            }
            // 如果所有的权限都授予了
            doBackup();
            return;
        } else {
            showPermissionsDialog();
        }


    }

    /**
     * Builds a non-cancelable dialog whose text depends on the API level. On 30 without all-files
     * access it asks only for that access; on 30 with it, only location and device information are
     * listed. On 29 and every other level the full three-item list is used, and level 29 adds a
     * closing prompt to press confirm.
     */
    private void showPermissionsDialog() {
        AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(this,
                R.style.SplashErrorDialogTheme);
        permissionDialogBuilder.setTitle(Constances.app_name);
        permissionDialogBuilder.setCancelable(false);
        String message = "为保证"
                + Constances.app_name
                + "的激活与功能的正常使用，请允许以下权限"
                + "\n访问设备文件权限：用于数据打开,数据编辑等\n获取设备位置信息权限：用于定位，导航\n获取设备信息权限：用于授权";

        if (Build.VERSION.SDK_INT == 30) {
            if (!Environment.isExternalStorageManager()) {
                message = "因Android11文件存储权限的改版，为保证"
                        + Constances.app_name
                        + "数据打开,编辑等功能的正常使用，请允许程序访问全部文件的权限，请点击确认继续。";
            } else {
                message = "为保证"
                        + Constances.app_name
                        + "的激活与功能的正常使用，请允许以下权限" +
                        "\n获取设备位置信息权限：用于定位，导航" +
                        "\n获取设备信息权限：用于授权，请点击确认继续。";
            }

        } else if (Build.VERSION.SDK_INT == 29) {
            message = "为保证"
                    + Constances.app_name
                    + "的激活与功能的正常使用，请允许以下权限"
                    + "\n访问设备文件权限：用于数据打开,数据编辑等\n获取设备位置信息权限：用于定位，导航\n获取设备信息权限：用于授权，请点击确认继续。";
        }
        permissionDialogBuilder.setMessage(
                message
        );
        permissionDialogBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // On level 30 without all-files access, the confirm button opens this
                        // package's all-files access page instead of requesting runtime
                        // permissions, and returns at once; onRestart_try re-checks when the user
                        // comes back.
                        if (Build.VERSION.SDK_INT == 30) {
                            if (!Environment.isExternalStorageManager()) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                Uri uri = Uri.parse("package:" + getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                                return;
                            }
                        }
                        // Otherwise the runtime permissions in strings are requested, and the
                        // answer arrives in onRequestPermissionsResult under
                        // MY_PERMISSION_REQUEST_CODE.
                        ActivityCompat.requestPermissions(
                                StartActivity.this,
                                strings,
                                MY_PERMISSION_REQUEST_CODE);
                    }
                });

        permissionDialogBuilder.create().show();
    }

    /**
     * Returns false at the first permission that is not granted and true only when all are
     * granted; an empty array yields true.
     */
    private boolean checkPermissionAllGranted(String[] mStrings) {
        // 检查以下所有permission是否均已被授权
        for (String mString : mStrings) {
            if (ContextCompat.checkSelfPermission(this,
                    mString) != PackageManager.PERMISSION_GRANTED) {
                // 一旦检测到某一个permission没有被授权，则直接返回false
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE: {
                // An empty grantResults means the request was interrupted, and it does not count
                // as granted.
                boolean isAllGranted = grantResults.length > 0;
                // 判断是否所有的权限都已经授予了
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                // Even with all runtime permissions granted, level 30 still needs all-files
                // access, so the explanation dialog is shown again instead of starting the setup.
                if (isAllGranted) {
                    // 如果所有的权限都授予了
                    if (Build.VERSION.SDK_INT == 30) {
                        if (!Environment.isExternalStorageManager()) {
                            showPermissionsDialog();
                            return;
                        }
                    }
                    doBackup();
                } else {
                    // Any denied permission, or an interrupted request with empty results, leads
                    // to the dialog that sends the user to the app's system details page.
                    openAppDetails();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Opens whichever activity class is registered under "START_MAINACTIVITY" in
     * Constances.startActivitysMap, then finishes this screen so that going back does not return
     * to it.
     */
    MzHandler handler = new MzHandler(this) {
        @Override
        public void handleMessage_try(Message msg) throws Exception {
            Intent intent = new Intent(StartActivity.this,
                    Constances.startActivitysMap.get("START_MAINACTIVITY"));
            startActivity(intent);
            finish();
        }
    };


    /**
     * Runs the startup setup in order: directories and asset copies first, then three config steps
     * that each return false to abort everything after them. If any step aborts, neither the
     * update, the database setup nor the main activity launch happens, and this screen stays open.
     */
    private void doBackup() {
        initMZDir();
        // 导入assets中的杂项配置
        if (!new APPConfigReflection(this).reflectionConfig()) {
            return;
        }
        // 释放assets文件
        if (!new APPReleaseFileConfig(this).releaseConfig()) {
            return;
        }
        // 导入设置Activity的其它信息
        if (!new APPSettingsReflection(this).reflectionConfig()) {
            return;
        }


        // Called only after all three config steps succeed; startUpdatePackeg itself decides from
        // the project config whether any update is started.
        startUpdatePackeg();


        // The system database is set up before the 500 ms delayed post. The post passes a null
        // runnable, so the message carries no callback and Handler dispatch sends it to the
        // message handling path of handler, which opens the main screen.
        SystemDBHelper.getInstance();
        SystemDBHelper.init();

        // 启动应用
        handler.postDelayed(null, 500);
    }

    /**
     * Runs only when auto-download of data config upgrades is enabled. It builds an identifier
     * from the mapzone_id string resource and appends "-" plus the secondary id only when that id
     * is non-empty: ids "A" and "B" give "A-B", while an empty secondary id leaves "A". It then
     * starts a CacheUpdatePackeg with that id, the root path and the application instance.
     */
    private void startUpdatePackeg() {
        if (APPConfiguration.ProjectConfig.isAllowAutoDownloadDataConfigUpgrade) {
            String secondaryId = getResources().getString(
                R.string.secondary_mapzone_id);
            String mapzoneId = getResources().getString(
                R.string.mapzone_id);
            if (!TextUtils.isEmpty(secondaryId))
                mapzoneId = mapzoneId + "-" + secondaryId;
            new CacheUpdatePackeg(mapzoneId, MapzoneConfig.getInstance().getMZRootPath(),
                    MapzoneApplication.getInstance()).start();
        }
    }

    /**
     * Creates each configured directory if it is absent and records the image directories in
     * MapzoneConfig. It then copies bundled files to storage: spatialreference.cfg, the gdal_data
     * folder and version.html are rewritten on every start, while data_backup.zdb is copied only
     * when missing. Copy failures are only printed and do not stop the startup.
     */
    public void initMZDir() {
        MapzoneConfig mzRootConfig = MapzoneConfig.getInstance();

        notExistMkdirs(mzRootConfig.getMZ_DIR_ROOT());

        notExistMkdirs(mzRootConfig.getMZDataPath());

        // 创建文本历史录入文件夹
        String historyPath = mzRootConfig.getMZHistoryPath();
        notExistMkdirs(historyPath);
        // The subfolder name is appended with no separator, so it lands inside the history folder
        // only if getMZHistoryPath ends with one. The manager is given the path before the folder
        // is created on the next line.
        historyPath += "表单历史录入";
        TextHistoryManager.getInstance().setHistoryDir(historyPath);
        notExistMkdirs(historyPath);

        notExistMkdirs(mzRootConfig.getMZLogPath());

        notExistMkdirs(mzRootConfig.getMZAttachmentPath());

        notExistMkdirs(mzRootConfig.getMZFORMPath());

        notExistMkdirs(mzRootConfig.getOfflineMapPath());

        notExistMkdirs(mzRootConfig.getMZTILEPath());
        //内置SD卡私有目录影像
        mzRootConfig.setInternalSDCardAppScreenageDir(mzRootConfig.getMZTILEPath());
        //内置SD卡公有目录影像


        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The public image folder on primary external storage is created and registered only
            // when storage is mounted; otherwise its setter is not called at all.
            File sdCardDir = Environment.getExternalStorageDirectory();// 获取跟目录
            File f = new File(sdCardDir, "MAPZONE影像");
            if (!f.exists()) {
                f.mkdir();
            }
            mzRootConfig.setInternalSDCardPublicScreenageDir(f.getAbsolutePath());
        }
        //外置SD卡
        String rootPath = FileUtils.getStoragePath(this, true);


        // Both external SD image paths are built from whatever getStoragePath returns, with no
        // mounted check, and each ends with a slash.
        mzRootConfig.setExternalSDCardAppScreenageDir(rootPath + "/影像/");
        mzRootConfig.setExternalSDCardPublicScreenageDir(rootPath + "/MAPZONE影像/");
        {


            // The target is deleted and re-created before copying because the output stream opens
            // in append mode; without the delete, every start would append another copy of the
            // config.
            String spatialreferencePath = mzRootConfig.getMZSpatialreferenceCFGPath();
            File spatialreferenceFile = new File(spatialreferencePath);
            if (spatialreferenceFile.exists()) {
                spatialreferenceFile.delete();
            }
            try {
                spatialreferenceFile.createNewFile();
                byte[] buffer = new byte[1024];
                int len = 0;
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(
                        getAssets().open("spatialreference.cfg"));
                     FileOutputStream fileOutputStream = new FileOutputStream(spatialreferenceFile, true)) {
                    while ((len = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        {
            {
                // The whole gdal directory is removed and rebuilt so that it holds exactly the
                // current asset files. Each target path is getMZGDALPath plus the file name with
                // no separator, so that path must end with one.
                File gdalDataDir = new File(MapzoneConfig.getInstance().getMZGDALPath());
                if (gdalDataDir.exists()) {
                    FileUtils.deleteDir(gdalDataDir.getAbsolutePath());
                }
                gdalDataDir.mkdirs();
                AssetManager assetManager = StartActivity.this.getAssets();
                try {
                    String gdalFileNames[] = assetManager.list("gdal_data");
                    // Each file has its own try block, so one failed copy is printed and the loop
                    // moves on to the next entry.
                    for (String fileName : gdalFileNames) {
                        File gdalFile = new File(mzRootConfig.getMZGDALPath() + fileName);
                        try {
                            gdalFile
                                    .createNewFile();
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(
                                    getAssets().open("gdal_data/" + fileName));
                                 FileOutputStream fileOutputStream = new FileOutputStream(
                                         gdalFile, true)) {
                                while ((len = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                                    fileOutputStream.write(buffer, 0, len);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            {
                // 从assets文件中释放数据备份包


                String importFile = mzRootConfig.getMZRootPath()
                        + "/" + "data_backup.zdb";
                // The backup package is copied only when it does not exist yet, so a file already
                // on storage is kept across starts. If copying throws, the partial file is deleted
                // so the next start tries again.
                String strName = "data_backup.zdb";

                File dbFile = new File(importFile);
                if (!dbFile.exists()) {
                    try {
                        dbFile.createNewFile();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(
                                getAssets().open(strName));
                        FileOutputStream fileOutputStream = new FileOutputStream(dbFile, true);
                        while ((len = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                        fileOutputStream.close();
                        bufferedInputStream.close();
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                        dbFile.delete();
                    }
                }

            }
            //软件版本说明

            String settingVersionInfoDirPath = mzRootConfig.getMZRootPath() + "/更新说明";
            // The second existence check skips the copy when mkdirs could not create the folder.
            File versionInfoDirFile = new File(settingVersionInfoDirPath);
            if (!versionInfoDirFile.exists()) {
                versionInfoDirFile.mkdirs();
            }
            if (versionInfoDirFile.exists()) {
                // version.html is read as a classpath resource under /assets rather than through
                // AssetManager. The old target is deleted first because the output stream appends.
                try (InputStream inputStream = getClass().getResourceAsStream("/assets/version.html")) {
                    byte[] buffer = new byte[1024];
                    int length = -1;


                    // 获得输入流
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(
                            inputStream);


                    String versionInfoFilePath = MapzoneConfig.getInstance().getMZRootPath() + "/更新说明/version.html";
                    File versionInfoHtmlFile = new File(versionInfoFilePath);
                    if (versionInfoHtmlFile.exists()) {
                        versionInfoHtmlFile.delete();
                    }
                    versionInfoHtmlFile
                            .createNewFile();
                    try (FileOutputStream fileOutputStream = new FileOutputStream(
                            versionInfoHtmlFile, true)) {
                        while ((length = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                            fileOutputStream.write(buffer, 0, length);
                        }
                    }
                    bufferedInputStream.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }
        //工程设备信息的存储目录
        String deviceInfoPath = Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/rootPath_device_info" + "1" + "/rootPath_device_info" + "1";
        // Device info folder nested two levels deep under the primary external storage root with
        // the same name at each level; it is created whether or not storage was found mounted
        // earlier.
        File deviceInfoDir = new File(deviceInfoPath);
        if (!deviceInfoDir.exists()) {
            deviceInfoDir.mkdirs();
        }
    }

    /**
     * Creates the directory along with any missing parents; a path that already exists, even as a
     * plain file, is left as it is.
     */
    private void notExistMkdirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /*
     * 启动应用的设置
     */
    private void openAppDetails() {
        // Shown after a denial. Confirm opens this app's system details page in a new task kept
        // out of history and recents, and onRestart_try re-checks on return. Cancel runs the check
        // at once, which brings the explanation dialog back while anything is still missing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.SplashErrorDialogTheme);
        builder.setTitle(Constances.app_name);
        builder.setCancelable(false);
        builder.setMessage("请到“应用信息 -> 权限”" + " 中授予！");
        builder.setPositiveButton("去手动授权",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkPermissionAllGranteds(strings);
                    }
                });
        builder.create().show();
    }

    @Override
    public void lockInitScreenOrientation() {
        // Takes the orientation from the current configuration, applies it through the shared
        // Utils helper and stores it in MapzoneConfig under the key AppScreenOrientation.
        final int screenOrientation = getResources().getConfiguration().orientation;// 获取屏幕方向
        com.draderio.mapzone.utils.Utils.setAppScreenOrientation(screenOrientation);
        //APP自用的配置文件中写入屏幕方向
        MapzoneConfig.getInstance().putInt("AppScreenOrientation", screenOrientation);
    }

    @Override
    protected void onRestart_try() {
        // Runs the whole check each time the activity restarts, such as after returning from a
        // settings page; if everything is now granted, doBackup runs.
        checkPermissionAllGranteds(strings);
    }
}
