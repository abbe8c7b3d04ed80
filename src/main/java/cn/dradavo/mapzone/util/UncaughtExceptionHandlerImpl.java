/*
 * Serves as the process-wide handler for uncaught exceptions. init saves the previous default
 * handler and installs this singleton. From then on, uncaughtException logs the stack trace and
 * writes it with device details to a timestamped CrashLog file under the MZ log path. It then
 * closes the pooled ZDB workspace and the application and ends the process. The other helpers
 * build a device report from package and Build fields, write a crash report under the directory
 * chosen by getCrashPath, and trim old CrashLog files; they keep state in the infos map and the
 * path field.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.utils.AppUtil;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;

public class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {


    private static String OS_HARMONY = "";

    // 单例模式
    private static UncaughtExceptionHandlerImpl INSTANCE = new UncaughtExceptionHandlerImpl();

    // 存放设备信息
    private Map<String, String> infos = new HashMap<>();
    private Context mContext;

    // 默认的异常处理
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private DateFormat formatter;

    /**
     * Crash directory for saveCrashInfo2File. It stays null until the two-argument init supplies
     * one or getCrashPath fills in the fallback.
     */
    private String path;

    private UncaughtExceptionHandlerImpl() {

        formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    }

    public static UncaughtExceptionHandlerImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before a crash for the handler to take effect. The default handler in place at this
     * moment is saved in mDefaultHandler before this instance replaces it.
     */
    public void init(Context context, String newPath) {
        mContext = context;
        this.path = newPath;
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    /**
     * Reuses the current path, so it keeps a path set by an earlier two-argument call and
     * otherwise leaves it null.
     */
    public void init(Context context) {
        init(context, this.path);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        MZLog.MZStabilityLog("进入全局异常捕捉：uncaughtException");
        String log = Log.getStackTraceString(ex);
        MZLog.MZStabilityLog(log);
        // getMZLogPath is concatenated directly, so it must end with a separator. The name follows
        // CrashLog_<yyyy-MM-dd-HH-mm-ss>_<uuid>.log; the random UUID keeps names distinct when two
        // crashes fall in the same second.
        String fileName = MapzoneConfig.getInstance().getMZLogPath() + "CrashLog_" +
                new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis())) + "_" +
                UUID.randomUUID().toString() + ".log";
        writeLog(fileName, log);
        // The log is written first, so it exists even if closing the workspace or the app fails.
        // The workspace is closed only when a ZDB data path is configured.
        if (MapzoneConfig.getInstance().getDataZdbPath() != null) {
            ((ZDBWorkspace) BaseObjectPool.getDefault().lockObject(MapzoneConfig.getInstance().getDataZdbPath())).close();
        }
        MZLog.MZStabilityLog("UncaughtExceptionHandlerImpl Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        MapzoneApplication.getInstance().closeApp();

        System.gc();
        // The process is killed after cleanup. System.exit(1) is a further step to stop the VM if
        // it is still running.
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

    /**
     * 保存异常到txt文件
     */

    private void writeLog(String fileFullName, String Log) {
        FileWriter fw = null;
        try {
            File file = new File(fileFullName);

            // Creates missing parent directories. The FileWriter then replaces any file of the
            // same name.
            if (file.getParentFile().exists()) {

            } else {
                file.getParentFile().mkdirs();
            }
            fw = new FileWriter(file);

            fw.append(Log);
            fw.append("\n");
            // Device details here come from AppUtil, not from collectDeviceInfo.
            fw.append(AppUtil.getDeviceInfor(mContext));
            fw.append("\n");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除旧的异常文件,最多保留200个
     */
    private void clearOldLog() {
        String savePath = MapzoneConfig.getInstance().getMZLogPath();

        File filePath = new File(savePath);
        if (!filePath.exists()) {
            filePath.mkdirs();
            return;
        }
        // Only regular files named CrashLog_*.log are counted, so other files and folders in the
        // log directory are never deleted.
        File[] list = filePath.listFiles();
        List<File> listFile = new ArrayList<>();
        for (File file : list) {
            if (file.isFile()) {
                String name = file.getName();
                if (name.startsWith("CrashLog_") && name.endsWith(".log")) {
                    listFile.add(file);
                }

            }
        }
        int numLimit = 200;
        if (listFile.size() >= numLimit) {
            while (listFile.size() >= numLimit) {
                // Removes files from the front of the list while 200 or more remain, leaving 199;
                // for example, 205 files lose six. Which files go depends on listFiles order,
                // which File does not promise to be by age.
                listFile.remove(0).delete();
            }

        }

    }


    /**
     * 收集设备参数信息
     *
     * @param ctx 上下文
     */

    public void collectDeviceInfo(Context ctx, StringBuffer sb) {
        // 获取APP版本信息，内部版本号可以区分同一版本下的不同迭代
        try {
            PackageManager pm = ctx.getPackageManager();
            // A missing versionName is recorded as the text "null". If the package cannot be
            // found, the version keys are skipped and the Build fields are still collected.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            MZLog.MZStabilityLog("an error occured when collect package info" + e);
        }

        // 反射机制
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {

            try {
                field.setAccessible(true);
                // get(null) reads static fields of Build. A field whose value is null or cannot be
                // read throws; the error is logged and the field is skipped.
                infos.put(field.getName(), field.get(null).toString());
                MZLog.MZStabilityLog(field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                e.printStackTrace();
                MZLog.MZStabilityLog("an error occured when collect crash info" + e);
            }
        }

        // Iterates in HashMap order, so the key=value lines come out in no fixed order, one per
        // line.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
    }

    private String saveCrashInfo2File(Throwable ex, StringBuffer sb) {

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);

        // Prints the top exception first, then each cause in the chain in turn, all into one
        // buffer that is then appended to sb.
        ex.printStackTrace(pw);

        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = writer.toString();
        sb.append(result);

        // 保存文件
        try {
            long timestamp = System.currentTimeMillis();
            String time = formatter.format(new Date());
            // Names follow crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log, combining the formatted local
            // time with the millisecond timestamp, in the directory from getCrashPath.
            String fileName = "crash-" + time + "-" + timestamp + ".log";

            String crashStorageDir = getCrashPath();
            String savePath = crashStorageDir + "/" + fileName;

            File filePath = new File(savePath);
            if (filePath.getParentFile().exists()) {

            } else {
                filePath.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(savePath);
            fos.write(sb.toString().getBytes());
            fos.close();

            // Returns the written file's path, or null if any step of saving fails. Either way, sb
            // keeps the appended trace.
            return savePath;
        } catch (Exception e) {
            e.printStackTrace();
            MZLog.MZStabilityLog("an error occured while writing file..." + e);
        }
        return null;
    }

    private String getCrashPath() {
        // With no path set, falls back to a crash folder on external storage and stores it, so
        // later calls reuse it.
        if (TextUtils.isEmpty(this.path)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/crash";
        }

        return path;
    }

    /**
     * 不使用
     */
    private boolean handleException(Throwable e) {
        return false;
    }
}
