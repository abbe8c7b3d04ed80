/*
 * Has the same three stages as CommonTaskListener: background work, result handling and
 * cancellation. Each callback here also receives an ErrorHintUtil.ActionInfo besides its usual
 * arguments.
 */
package com.calvira.dradavo.asynctask;

import android.content.Context;

import com.calvira.dradavo.error.ErrorHintUtil;

public interface MzCommonTaskListener {

    /**
     * 执行耗时操作
     *
     * @return
     */
    Object doingOperate(ErrorHintUtil.ActionInfo actionInfo) throws Exception;

    /**
     * 将doInBackground         () 方法中返回的结果进行处理
     */
    boolean resultOperate(Context context, Object result, ErrorHintUtil.ActionInfo actionInfo) throws Exception;

    /**
     * 任务被取消回调
     *
     * @param context
     * @throws Exception
     */
    void resultCancel(Context context, ErrorHintUtil.ActionInfo actionInfo) throws Exception;
}
