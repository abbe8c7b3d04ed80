package com.calvira.dradavo.asynctask;

import android.content.Context;

/**
 * In MzCommonTask, doingOperate runs on the background thread, while resultOperate and
 * resultCancel run on the UI thread.
 */
public interface CommonTaskListener {

    /**
     * 执行耗时操作
     *
     * @return
     */
    Object doingOperate() throws Exception;

    /**
     * 将doInBackground         () 方法中返回的结果进行处理
     */
    boolean resultOperate(Context context, Object result) throws Exception;

    /**
     * 任务被取消回调
     *
     * @param context
     * @throws Exception
     */
    void resultCancel(Context context) throws Exception;
}
