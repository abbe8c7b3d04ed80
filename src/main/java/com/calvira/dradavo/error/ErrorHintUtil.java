/*
 * Turns a caught exception into a saved log file and, depending on the hint type, a CrashDialog
 * that asks the user for details. handleError rethrows runtime exceptions unchanged. For checked
 * exceptions it builds a text report from the action message, stack trace and device information,
 * writes it under the MapzoneConfig log path, and passes the file name to showError. The
 * FutureTask runs on the caller's thread, so writing the file blocks it.
 */
package com.calvira.dradavo.error;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.AppUtil;
import com.calvira.dradavo.utils.DateTimeUtil;
import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ErrorHintUtil {

    /**
     * 无提示
     */
    public static final int HINT_NO = 1;
    /**
     * 提示可以上传日志
     */
    public static final int HINT_DIALOG_UPLOAD_LOG = 2;

    public static void handleError(final ActionInfo actionInfo, final Context con) {

        // Runtime exceptions are rethrown to the caller without a log file or dialog, so only
        // checked exceptions reach the reporting steps below.
        if (actionInfo.e instanceof RuntimeException) {
            throw (RuntimeException) actionInfo.e;
        }

        final Context context = con;

        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                String content = getErrorInfo(context, actionInfo);
                String logFileName = saveErrorInfo(MapzoneConfig.getInstance().getMZLogPath(), content);
                return logFileName;
            }


        };


        FutureTask<String> future = new FutureTask<String>(callable);


        future.run();

        try {
            // If building or saving the report throws, get raises ExecutionException, which is
            // only printed, and no dialog is shown.
            String logFileName = future.get();

            showError(context, actionInfo, logFileName);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    private static String saveErrorInfo(String path, String content) {

        String date = DateTimeUtil.getCurrentDateTime("yyyy-MM-dd-HH-mm-ss");

        // The random UUID keeps two errors logged in the same second from sharing a file name.
        String fileName = "crash-"
                + UUID.randomUUID()
                + "-" + date + ".mzlog";

        File appDir = new File(path, fileName);

        // Creates the missing log folder first so saveFile has a place to write.
        if (!appDir.getParentFile().exists()) {//父文件夹不存在时，创建

            appDir.getParentFile().mkdirs();
        }

        FileUtils.saveFile(content, appDir.getAbsolutePath());


        // Returns only the bare name; CrashDialog later joins it with the log folder it receives
        // as LOG_PATH.
        return fileName;
    }


    private static String getErrorInfo(Context context, ActionInfo actionInfo) {
        StringBuilder content = new StringBuilder();
        String actionMsg = actionInfo.getActionMsg();
        // An empty action message leaves out the action line.
        if (!TextUtils.isEmpty(actionMsg)) {
            content.append("执行动作：");
            content.append(actionMsg);
            content.append("\n");
        }

        if (actionInfo.e != null) {
            content.append("错误信息：");
            content.append("\n");
            content.append(Log.getStackTraceString(actionInfo.e));
            content.append("\n");

        }

        content.append("\n");
        // Device information is appended to every report, even when there is no exception.
        content.append(AppUtil.getDeviceInfor(context));
        content.append("\n");
        return content.toString();
    }

    private static void showError(Context context, ActionInfo actionInfo, String logFileName) {

        // Without a context the log file is still saved but no dialog can be started.
        if (context == null) {

            return;
        }

        int hintType = HINT_DIALOG_UPLOAD_LOG;
        if (actionInfo != null) {
            hintType = actionInfo.type;
        }

        switch (hintType) {
            case HINT_NO:

                break;
            case HINT_DIALOG_UPLOAD_LOG:
                String hintMsg = "";
                if (context != null) {
                    // With actionMsg "Save" the hint starts with "【Save】，" followed by the
                    // unknown-error text; an empty message gives the generic wording instead.
                    if (actionInfo != null && !TextUtils.isEmpty(actionInfo.actionMsg)) {
                        hintMsg = "【" + actionInfo.actionMsg + "】，";
                        hintMsg += "出现未知错误";
                    } else {
                        hintMsg = "操作出现未知错误";
                    }
                    hintMsg += "，很抱歉给您的使用带来不便！请输入出现此错误前的操作过程，" +
                            "点击提交错误信息，以帮助我们解决问题。"
                            + "\n" +
                            "如需要其它帮助，请联系技术支持人员。";
                    // END_TYPE_FINISH makes the dialog close itself after reporting instead of
                    // ending or restarting the app.
                    CrashDialog.gotoCrashDialog(context, logFileName, CrashDialog.END_TYPE_FINISH, hintMsg);
                }

                break;
            // Type values other than the two constants show nothing, the same as HINT_NO.
            default:

                break;
        }


    }

    /**
     * Carries the hint type, the user-facing action name and the exception from the calling code
     * to handleError.
     */
    public static class ActionInfo {


        private int type = HINT_DIALOG_UPLOAD_LOG;
        private String actionMsg = "功能";
        private Exception e;

        public ActionInfo(int type, String actionMsg) {
            this.type = type;
            this.actionMsg = actionMsg;
        }

        public ActionInfo(int type, String actionMsg, Exception e) {
            this.type = type;
            this.actionMsg = actionMsg;
            this.e = e;

        }

        /**
         * Uses an empty action message, so getErrorInfo writes no action line and showError uses
         * the generic wording unless setActionMsg is called.
         */
        public ActionInfo() {
            this(HINT_DIALOG_UPLOAD_LOG, "");
        }

        public ActionInfo(String actionMsg) {
            this(HINT_DIALOG_UPLOAD_LOG, actionMsg);
        }

        public Exception getE() {
            return e;
        }

        public void setE(Exception e) {
            this.e = e;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }


        public String getActionMsg() {
            return actionMsg;
        }

        public void setActionMsg(String actionMsg) {
            this.actionMsg = actionMsg;
        }
    }

}
