/*
 * Runs one background job with an optional ProgressDialog and routes its outcome. onPreExecute
 * shows the dialog and calls onPreExecute_try. doInBackground calls doingOperate and records any
 * exception in error, and onPostExecute passes the result to resultOperate only when error is
 * null, then closes the dialog. The work comes from a CommonTaskListener or from subclass
 * overrides. Dismissing the dialog early cancels the task and calls the listener's resultCancel.
 * Exceptions that onError does not take go to ErrorHintUtil.handleError with mActionInfo.
 */
package com.calvira.dradavo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;

import com.calvira.dradavo.error.ErrorHintUtil;

/**
 * 一个通用的AsyncTask
 */
public class MzCommonTask extends AsyncTask<Void, Void, Object> implements DialogInterface.OnDismissListener {

    private Context mContext;
    // 异步操作类接口
    private CommonTaskListener commonTaskListener;
    private ProgressDialog dialog;
    private String message;
    /**
     * Written in doInBackground on the worker thread and read in onPostExecute to decide whether
     * resultOperate runs; null means success.
     */
    private Exception error;
    private boolean isShowProgressDialog;
    /**
     * Carries the type and action message from the two setters, plus the caught exception, into
     * ErrorHintUtil.handleError.
     */
    private ErrorHintUtil.ActionInfo mActionInfo;// action信息
    /**
     * Passed to setCancelable: when true the back key can cancel the dialog, which dismisses it
     * and so cancels the task.
     */
    private boolean isClosed;

    /**
     * 构造方法
     *
     * @param mContext
     * @param message      加载时等待对话框的提示信息
     * @param isClosed     是否可以关闭等待对话框
     * @param listener     异步操作类接口
     */
    public MzCommonTask(Context mContext, String message, boolean isClosed, CommonTaskListener listener) {
        super();
        this.message = "";
        // The dialog is on by default; call setShowProgressDialog(false) before execute to
        // suppress it.
        isShowProgressDialog = true;
        this.mContext = mContext;
        this.message = message;
        commonTaskListener = listener;
        this.isClosed = isClosed;
        mActionInfo = new ErrorHintUtil.ActionInfo();
    }

    public void setErrorHandleType(int type) {
        mActionInfo.setType(type);
    }

    public void setmActionInfo(String actionMsg) {
        this.mActionInfo.setActionMsg(actionMsg);
    }

    /**
     * 构造方法
     *
     * @param mContext
     * @param message  加载时等待对话框的提示信息
     */
    public MzCommonTask(Context mContext, String message) {
        // With a null listener, doingOperate returns null and resultOperate returns false unless a
        // subclass overrides them.
        this(mContext, message, false, null);
    }

    /**
     * 构造方法
     *
     * @param mContext
     * @param message
     * @param listener 异步操作类接口
     */
    public MzCommonTask(Context mContext, String message,
                        CommonTaskListener listener) {
        this(mContext, message, false, listener);
    }

    /**
     * 异步任务弹窗提示
     *
     * @param mContext
     * @param resId    资源id
     * @param listener 异步操作类接口
     */
    public MzCommonTask(Context mContext, int resId, CommonTaskListener listener) {
        // The string is resolved here, so mContext must not be null for this constructor.
        this(mContext, mContext.getResources().getString(resId), false, listener);
    }

    /**
     * 异步任务弹窗提示
     *
     * @param mContext
     * @param resId      资源id
     * @param isClosed   是否可以关闭等待对话框
     * @param listener   异步操作类接口
     */
    public MzCommonTask(Context mContext, int resId, boolean isClosed,
                        CommonTaskListener listener) {
        this(mContext, mContext.getResources().getString(resId), isClosed, listener);
    }

    /**
     * 设置是否显示等待对话框
     *
     * @param isShowProgressDialog
     */
    public void setShowProgressDialog(boolean isShowProgressDialog) {
        this.isShowProgressDialog = isShowProgressDialog;
    }

    @Override
    @Deprecated
    protected final void onPreExecute() {
        super.onPreExecute();
        try {
            // A null context or a disabled dialog only skips the dialog; the task still runs.
            if (mContext != null && isShowProgressDialog) {
                dialog = new ProgressDialog(mContext);
                dialog.setMessage(message);
                dialog.setIndeterminate(true);
                dialog.setCancelable(isClosed);
                dialog.show();
                // While this listener is attached, any dismissal is treated as a cancellation in
                // onDismiss.
                dialog.setOnDismissListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Has its own try block, so the hook still runs when building or showing the dialog
            // failed.
            onPreExecute_try();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Deprecated
    protected final Object doInBackground(Void... params) {
        Object result = null;
        try {
            error = null;
            result = doingOperate();
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
            try {
                // Example: doingOperate throws, onError returns false, so handleError runs here on
                // the worker thread with result left null; onPostExecute then skips resultOperate
                // and only closes the dialog. If onError returns true, handleError is skipped, but
                // resultOperate is still skipped.
                if (!onError(e)) {
                    mActionInfo.setE(e);
                    // 用户未处理，则自己处理
                    ErrorHintUtil.handleError(mActionInfo, mContext);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 执行耗时操作
     *
     * @return
     */
    protected Object doingOperate() throws Exception {
        if (commonTaskListener != null) {
            return commonTaskListener.doingOperate();
        }
        return null;
    }

    @Override
    @Deprecated
    protected final void onPostExecute(Object result) {
        // 若未发生异常，则执行
        if (error == null) {
            // Exceptions thrown by resultOperate go straight to handleError; onError is not
            // consulted for them.
            try {
                super.onPostExecute(result);
                resultOperate(mContext, result);
            } catch (Exception e) {
                mActionInfo.setE(e);
                // 用户未处理，则自己处理
                ErrorHintUtil.handleError(mActionInfo, mContext);
            }
        }

        // Runs on both the success and the failure path.
        closeDialog();

    }

    /**
     * 关闭对话框
     */
    public void closeDialog() {
        try {
            if (isShowProgressDialog && dialog != null && dialog.isShowing()) {
                // Detaching first keeps this normal dismissal from reaching onDismiss, which would
                // cancel the task and call resultCancel.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将doInBackground() 方法中返回的结果进行处理
     */
    protected boolean resultOperate(Context context, Object result) throws Exception {
        if (commonTaskListener != null) {
            return commonTaskListener.resultOperate(mContext, result);
        }
        return false;
    }

    /**
     * 等待对话框关闭，会调用此方法，这里重写为任务取消情况下调用的方法
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask does not get
        // onPostExecute.
        if (!this.isCancelled()) {
            this.cancel(true);
        }
        if (commonTaskListener != null) {
            try {
                commonTaskListener.resultCancel(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在onPreExecute中调用的扩展方法
     */
    protected void onPreExecute_try() throws Exception {
    }

    /**
     * 任务出现异常是否拦截，用则能拦截返回true,否则不能拦截，即异常处理不了
     */
    protected boolean uncaughtException(Context mContext, Exception e){
        return false;
    }

    /**
     * 获取操作的等待对话框信息
     *
     * @return
     */
    public ProgressDialog getDialog() {
        return dialog;
    }

    /**
     * 设置等待对话信息
     *
     * @param message
     */
    public void setMessage(final String message) {
        // The stored text is what onPreExecute uses if the dialog has not been created yet.
        this.message = message;
        if (dialog != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dialog.setMessage(message);
            } else {
                // Off the main thread with a context that is not an Activity, only the field
                // changes and the visible dialog keeps its old text.
                if (mContext != null && mContext instanceof Activity) {
                    Activity ac = (Activity) mContext;
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setMessage(message);
                        }
                    });
                }
            }
        }
    }

    /**
     * 在异步执行过程中，发生了异常触发
     *
     * @param e
     * @return
     */
    public boolean onError(Exception e) throws Exception {
        // Called on the worker thread with the exception from doingOperate; returning true skips
        // the default handleError call.
        return false;
    }
}
