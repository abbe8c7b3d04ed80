/*
 * Runs table downloads and uploads against an ExDataService, and a PC-side ExDataServiceToPC built
 * on the same service, reporting progress either to the caller's UploadAndDownMessage or to the
 * internal dialogMessage. The dialog variants show a ProgressDialog on the calling thread and then
 * start the work. dialogMessage turns the final success or failure into a message for
 * updownHandler, which shows an AlertDialog with the result. RequestData and UploadData share one
 * ReentrantLock taken with tryLock, so only one of them runs at a time. The thread and
 * progressdialog fields are replaced by each new call.
 */
package com.tornelor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.tornelor.utils.ExDataServiceDefine;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UploadAndDown {
    /**
     * The most recent worker thread started by Request, RequestBlockActivity, Upload or
     * UploadBlockActivity; cancelTransmission and the dialog cancel buttons interrupt this one.
     */
    private Thread thread;
    /**
     * Assigned only by the dialog-creating methods; dialogMessage and updownHandler dereference
     * it, so they work only after one of those methods has run.
     */
    ProgressDialog progressdialog;
    /**
     * The caller's listener: Request and Upload attach it to dataService, and the success dialog's
     * OK button forwards the result to it.
     */
    private UploadAndDownMessage message;
    // 操作数据下载或上传时加锁
    private Lock lock = new ReentrantLock();
    /**
     * Progress calls update the shared dialog directly, while onFail and onSuccess dismiss it and
     * post what=2 or what=1 to updownHandler, which shows the result.
     */
    private UploadAndDownMessage dialogMessage = new UploadAndDownMessage() {
        @Override
        public void onReceiveMessage(int i, String message, Object ob) {
            // The dialog's maximum is set to 100, and RequestData reports 0, 90 and 100 on that
            // scale.
            progressdialog.setMessage(message);
            progressdialog.setProgress(i);

        }

        @Override
        public void onFail(String str, Object ob) {
            progressdialog.dismiss();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // A non-null ob is cast to a List of ErrorItemInfo and each errorMsg is appended after
            // the prefix, followed by a carriage return; items "a" and "b" give prefix + "a\rb\r".
            // Without a list, str is shown as-is.
            if (ob != null) {
                List<ErrorItemInfo> list = (List<ErrorItemInfo>) ob;
                StringBuffer sb = new StringBuffer();
                sb.append("服务器返回错误:");
                for (ErrorItemInfo item : list) {
                    sb.append(item.errorMsg + "\r");
                }
                bundle.putString("message", sb.toString());
            } else {
                bundle.putString("message", str);
            }

            msg.setData(bundle);
            // what=2 selects the error branch of updownHandler; onSuccess uses what=1.
            msg.what = 2;

            updownHandler.sendMessage(msg);

        }

        @Override
        public void onSuccess(String str, Object ob) {
            progressdialog.dismiss();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("message", str);
            msg.setData(bundle);
            msg.what = 1;
            updownHandler.sendMessage(msg);
        }
    };

    /***
     * 接收dialog消息
     */
    public Handler updownHandler = new Handler() {

        // The no-argument Handler is bound to the Looper of the thread that constructs this
        // object, so handleMessage and the dialogs it builds run there.
        @Override
        public void handleMessage(android.os.Message msg) {
            // 定义一个Builder对象，用来创建自定义的对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    progressdialog.getContext());
            switch (msg.what) {
                case 1: // 任务执行结束
                    // The text is tested as a file path: an existing file is shown with a
                    // "download complete" prefix, anything else unchanged. RequestData passes
                    // ExDataServiceDefine.DOWNSUCCESS here, which is shown as-is unless a file of
                    // that name exists.
                    final String log = msg.getData().getString("message");
                    String str = "";
                    File file = new File(log);
                    // 判断文件是否存在
                    if (file.exists()) {
                        str = "下载完成：" + log;
                    } else {
                        str = log;
                    }
                    builder.setCancelable(true)
                            .setMessage(str)
                            .setPositiveButton(
                                    "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            // The caller hears of success only when the user taps
                                            // OK; the error branch never notifies the caller.
                                            message.onSuccess(log, null);
                                        }
                                    });
                    // 创建一个对话框对象
                    AlertDialog alertdialog = builder.create();
                    // The dialog can still be closed with the back key because it is cancelable,
                    // and in that case message.onSuccess is not called.
                    alertdialog.setCanceledOnTouchOutside(false);
                    // 显示对话框
                    alertdialog.show();
                    break;

                case 2:
                    // 定义一个Builder对象，用来创建自定义的对话框
                    AlertDialog.Builder erroBuilder = new AlertDialog.Builder(
                            progressdialog.getContext());
                    erroBuilder
                            .setCancelable(true)
                            .setMessage(msg.getData().getString("message"))
                            .setPositiveButton(
                                    "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    // 创建一个对话框对象
                    AlertDialog erroDlg = erroBuilder.create();
                    erroDlg.setCanceledOnTouchOutside(false);
                    // 显示对话框
                    erroDlg.show();
                    break;

            }
            super.handleMessage(msg);
        }
    };
    ExDataService dataService;
    ExDataServiceToPC dataServicePc;

    /**
     * The caller's listener is given to ExDataService at construction, and dataServicePc wraps
     * that same dataService, so PC transfers share its state.
     */
    public UploadAndDown(UploadAndDownMessage message, String deviceId) {
        // 构造dataService
        dataService = new ExDataService(deviceId, message);
        // 构造pc端dataservice
        dataServicePc = new ExDataServiceToPC(dataService);
        this.message = message;

    }

    /**
     * 直接下载数据
     *
     * @param tableRequests
     * @param oldZdbPath
     * @param isCover
     * @param url
     */
    public void Request(final List<ExTableRequest> tableRequests,
                        final String oldZdbPath, final boolean isCover, final String url) {
        // The worker re-attaches the caller's listener first, because an earlier dialog call may
        // have left dialogMessage on the shared dataService.
        thread = new Thread() {
            @Override
            public void run() {
                // 准备UI
                dataService.setMessage(message);
                try {
                    // 数据请求
                    RequestData(tableRequests, oldZdbPath, isCover, url);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // 开始线程
        thread.start();

    }

    /**
     * 创建数据下载dialog
     *
     * @param tableRequests
     * @param zdbPath
     * @param isCover
     * @param url
     * @param context
     */
    public void RequestBlockActivity(final List<ExTableRequest> tableRequests,
                                     final String zdbPath, final boolean isCover, final String url,
                                     Context context) {

        // The worker is created first but started only after the dialog is shown, so dialogMessage
        // already has a non-null progressdialog when progress arrives.
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // 默认使用
                    dataService.setMessage(dialogMessage);
                    // 数据请求
                    RequestData(tableRequests, zdbPath, isCover, url);
                } catch (InterruptedException e) {
                    System.out.println("ATask.run() interrupted!");
                }
            }
        };
        progressdialog = new ProgressDialog(context);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressdialog.setCancelable(false);
        progressdialog.setCanceledOnTouchOutside(false);

        progressdialog.setTitle("数据下载");
        progressdialog.setMax(100);

        // Interrupting only sets the worker's interrupt flag. The work stops only where something
        // checks that flag or throws InterruptedException.
        progressdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 终止线程，结束消息发布
                        thread.interrupt();
                        dialog.dismiss();
                    }
                });
        progressdialog.show();
        thread.start();

    }

    /**
     * 请求数据
     *
     * @param tableRequests
     * @param oldZdbPath
     * @param isCover
     * @param url
     */
    private void RequestData(final List<ExTableRequest> tableRequests,
                             final String oldZdbPath, final boolean isCover, final String url)
            throws InterruptedException {

        // tryLock does not wait: if another download or upload holds the lock, this returns at
        // once and fires no callback.
        if (lock.tryLock()) {
            try {
                String taskId = UUID.randomUUID().toString();

                File oldZdb = new File(oldZdbPath);
                // When overwriting is not allowed and the old file exists, REPEATFile is reported
                // through onFail before any network call.
                if (isCover == false) {
                    if (oldZdb.exists()) {
                        // 提示是否替换
                        dataService.getMessage().onFail(ExDataServiceDefine.REPEATFile, null);
                        return;
                    }
                }

                // 请求数据
                if (tableRequests.size() == 0) {
                    dataService.getMessage().onReceiveMessage(0, ExDataServiceDefine.NOTDOWNTABLE, null);
                    dataService.getMessage().onFail(ExDataServiceDefine.NOTDOWNTABLE, null);
                    return;
                }

                // Only the first request's target database is used for the tag and for the config
                // file below.
                File targetZdb = new File(tableRequests.get(0).getmTargetDb());
                try {
                    boolean isRequest = dataService.DownloadRequest(taskId,
                            tableRequests, url);
                    if (isRequest) {
                        // 当下载后，更新下载数据标识
                        UpdateTag(targetZdb.getAbsolutePath(),
                                targetZdb.getName().substring(0,
                                        targetZdb.getName().lastIndexOf(".")));

                        // 删除旧zdb
                        // (the folder is kept when it is the target's own folder)
                        File tmpZdb = new File(oldZdb.getParent()
                                + "/dataService.config");
                        if (oldZdb.exists() && tmpZdb.exists()
                                && !oldZdb.getAbsoluteFile().getParentFile().equals(targetZdb.getAbsoluteFile().getParentFile())) {
                            deleteDir(new File(oldZdb.getParent()));
                        }
                        // 创建配置文件;
                        tmpZdb = new File(targetZdb.getParent() + "/dataService.config");
                        if (!tmpZdb.exists()) {
                            tmpZdb.createNewFile();
                        }

                        // Reaching 100 and then calling onSuccess; with dialogMessage this
                        // dismisses the dialog and posts what=1.
                        dataService.getMessage().onReceiveMessage(100,
                                ExDataServiceDefine.DOWNSUCCESS, null);
                        dataService.getMessage().onSuccess(
                                ExDataServiceDefine.DOWNSUCCESS, null);// 提示信息

                    } else {
                        // A refused download reports only progress 0 with DOWNERROR, with neither
                        // onFail nor onSuccess, so a dialog from RequestBlockActivity stays on
                        // screen with that text.
                        dataService.getMessage().onReceiveMessage(0,
                                ExDataServiceDefine.DOWNERROR, null);// 提示信息
                    }
                } catch (IOException e) {
                    // IOException from DownloadRequest or createNewFile reaches the listener as
                    // onFail with the exception's text.
                    dataService.getMessage().onFail(e.toString(), null);// 提示信息
                    e.printStackTrace();
                }
            } finally {
                // Releasing in finally means the early returns above also free the lock for the
                // next transfer.
                lock.unlock();
            }
        }
    }

    /***
     * 取消传输
     */
    public void cancelTransmission() {
        // Only the most recent worker is interrupted; the field is null before the first
        // thread-based call, and the PC methods never set it.
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * 更新同步标识
     *
     * @param zdbPath
     * @param tag
     */
    private void UpdateTag(String zdbPath, String tag) {

        // The tag result is only reported as progress 90 with a success or error text; the
        // download goes on either way.
        if (ExDataService.UpdateSysParamTag(zdbPath, tag)) {
            // 更新同步标识成功
            dataService.getMessage().onReceiveMessage(90,
                    ExDataServiceDefine.UPSYSPARAMTAGSUCCESS, null);// 提示信息
        } else {
            // 更新同步标识失败
            dataService.getMessage().onReceiveMessage(90,
                    ExDataServiceDefine.UPSYSPARAMTAGERROR, null);// 提示信息
        }
    }

    /**
     * 上传数据
     *
     * @param table        上传表名称列表，多个以“；”分隔。
     * @param zdbPath      上传数据路径
     * @param tableUrl     上传url
     * @param attachmentBean 上传附件实体
     */
    public void Upload(final String table, final String zdbPath,
                       final String tableUrl, final AttachmentBean attachmentBean) {

        // Same pattern as Request: the caller's listener replaces whatever an earlier dialog call
        // attached.
        thread = new Thread() {
            @Override
            public void run() {
                // 准备UI
                dataService.setMessage(message);
                try {
                    // 上传数据
                    UploadData(table, zdbPath, tableUrl, attachmentBean);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        // 开始线程
        thread.start();

    }

    /**
     * 创建数据上传dialog
     *
     * @param table          名称列表，多个以“；”分隔。
     * @param zdbPath
     * @param tableUrl
     * @param attachmentBean
     * @param context
     */
    public void UploadBlockActivity(final String table, final String zdbPath,
                                    final String tableUrl, final AttachmentBean attachmentBean,
                                    Context context) {
        // As in RequestBlockActivity, the thread starts only after the dialog below exists and is
        // shown.
        thread = new Thread() {
            @Override
            public void run() {
                // 默认使用
                dataService.setMessage(dialogMessage);
                try {
                    // 上传数据
                    UploadData(table, zdbPath, tableUrl, attachmentBean);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        progressdialog = new ProgressDialog(context);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressdialog.setCancelable(false);
        progressdialog.setCanceledOnTouchOutside(false);

        progressdialog.setTitle("数据上传");
        progressdialog.setMax(100);

        // Cancelling interrupts the worker and closes the dialog; after that dialogMessage may
        // still call setMessage or dismiss on it.
        progressdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 终止线程，结束消息发布
                        thread.interrupt();
                        dialog.dismiss();
                    }
                });
        progressdialog.show();
        thread.start();

    }

    /**
     * 上传数据
     *
     * @param table   上传表名称列表，多个以“；”分隔。
     * @param zdbPath 上传数据的数据库路径
     * @param tableUrl
     */
    private void UploadData(String table, String zdbPath, String tableUrl,
                            AttachmentBean attachmentBean) throws InterruptedException {

        if (lock.tryLock()) {
            try {
                // Names are split on the ASCII ';', so "t1;t2" gives ["t1","t2"]. A null or empty
                // table keeps the zero-length array, which selects the whole-database calls below.
                String[] svrTableNames = new String[0];
                if (!TextUtils.isEmpty(table)) {
                    svrTableNames = table.split(";");
                }
                // The URL and attachment stay set on the shared dataService and remain there for
                // later calls.
                dataService.setmUrl(tableUrl);
                dataService.setAttachmentBean(attachmentBean);
                // 上传数据文件
                if (!GetDiffData(zdbPath, svrTableNames)) {
                    dataService.getMessage().onFail(ExDataServiceDefine.UPLOADERROR, null);// 提示信息
                    return;
                }
                boolean isupload = false;
                String taskId = UUID.randomUUID().toString();
                // 创建更新文件
                if (svrTableNames != null && svrTableNames.length > 0) {
                    // 更新数据
                    isupload = dataService.CreateDiff(zdbPath, svrTableNames,
                            30, taskId);
                } else {
                    isupload = dataService.CreateDiff(zdbPath, 30, taskId);
                }
                // Upload runs only if the package was created, and onSuccess fires only if both
                // steps succeed. A false result from either step produces no callback here.
                if (isupload) { // 创建更新包成功
                    isupload = dataService.Upload(zdbPath);
                }
                if (isupload) {
                    dataService.getMessage().onSuccess(
                            ExDataServiceDefine.UPLOADSUC, null);// 提示信息
                }
            } finally {
                lock.unlock();
            }
        }

    }

    /**
     * A non-empty name array selects the per-table GetDiffData call, and an empty one selects the
     * whole-database call; null is passed as the last argument of each.
     */
    private boolean GetDiffData(String zdbPath, String[] svrTableNames) {
        boolean isupload = false;

        if (svrTableNames.length > 0) {
            // 更新数据表
            isupload = dataService.GetDiffData(zdbPath, svrTableNames, null);
        } else {
            isupload = dataService.GetDiffData(zdbPath, null);
        }
        return isupload;
    }

    /**
     * 删除文件夹
     *
     * @param dir
     * @return
     */
    private boolean deleteDir(File dir) {
        // Children are deleted before the directory itself, since File.delete fails on a non-empty
        // directory. The first failure returns false and leaves the rest of the tree in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 下载数据到pc机端
     *
     * @param context
     * @param qrinfo
     */
    public void RequestDataToPC(Context context,
                                final String qrinfo) {

        // The PC download runs through MzCommonTask's doingOperate with dialogMessage attached to
        // the PC service. The result handler returns false and the cancel handler does nothing.
        MzCommonTask mcTask = new MzCommonTask(context, "",
                false, new CommonTaskListener() {
            @Override
            public Object doingOperate() throws Exception {
                dataServicePc.setMessage(dialogMessage);
                dataServicePc.DownloadRequest(qrinfo);
                return null;
            }

            @Override
            public void resultCancel(Context context)
                    throws Exception {

            }

            @Override
            public boolean resultOperate(Context context,
                                         Object result) throws Exception {
                return false;
            }
        }) {
            // Any exception from the operation becomes a dialogMessage failure, which dismisses
            // the progress dialog and shows the error through updownHandler.
            @Override
            public boolean onError(Exception e)
                    throws Exception {
                dialogMessage.onFail("下载数据时遇到未知错误，导致下载失败:"
                        + e.toString(), null);
                return true;
            }
        };

        // The progress dialog is not cancelable and, unlike the thread-based variants, has no
        // cancel button. The task's own dialog is switched off so that only this one shows.
        progressdialog = new ProgressDialog(context);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressdialog.setCancelable(false);
        progressdialog.setCanceledOnTouchOutside(false);

        progressdialog.setTitle("数据下载");
        progressdialog.setMax(100);
        progressdialog.show();
        mcTask.setShowProgressDialog(false);
        mcTask.execute();
    }

    /**
     * 上传数据到pc机端
     *
     * @param context
     * @param codedString
     * @param zdbPath
     */
    public void upLoadDataToPC(Context context,
                               final String codedString, final String zdbPath, final int pattern) {

        // Same structure as RequestDataToPC, passing codedString, zdbPath and pattern to the PC
        // service's upLoadData.
        MzCommonTask mcTask = new MzCommonTask(context, "",
                false, new CommonTaskListener() {
            @Override
            public Object doingOperate() throws Exception {
                dataServicePc.setMessage(dialogMessage);
                dataServicePc.upLoadData(codedString, zdbPath, pattern);

                return null;
            }

            @Override
            public void resultCancel(Context context)
                    throws Exception {

            }

            @Override
            public boolean resultOperate(Context context,
                                         Object result) throws Exception {
                return false;
            }
        }) {
            @Override
            public boolean onError(Exception e)
                    throws Exception {
                dialogMessage.onFail("数据上传时遇到未知错误，导致上传失败:"
                        + e.toString(), null);
                return true;
            }
        };

        progressdialog = new ProgressDialog(context);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressdialog.setCancelable(false);
        progressdialog.setCanceledOnTouchOutside(false);

        progressdialog.setTitle("数据上传");
        progressdialog.setMax(100);
        progressdialog.show();
        mcTask.setShowProgressDialog(false);
        mcTask.execute();
    }

    /**
     * 设置是否使用新的生成机制
     *
     * @param isuse true使用新生成机制
     *              false使用旧机制
     */
    public void setUseNewRequestData(boolean isuse) {
        // The flag is stored on the shared dataService, so it applies to later transfers that use
        // it.
        dataService.setUseNewRequestData(isuse);
    }
}
