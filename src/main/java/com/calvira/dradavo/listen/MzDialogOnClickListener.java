/*
 * Wraps a dialog button click listener so that a quick repeat of the same which value is ignored,
 * and any Exception from onClick_try goes to defErrorHandle with the stored context, without
 * consulting onError.
 */
package com.calvira.dradavo.listen;

import android.content.Context;
import android.content.DialogInterface;

import com.calvira.dradavo.bean.Const;
import com.calvira.dradavo.error.ErrorHandle;

/**
 * 安全的OnClickListener按钮点击监听类
 * 已做防连点
 *
 */
public abstract class MzDialogOnClickListener extends ErrorHandle
        implements DialogInterface.OnClickListener {

    /** 上次点击which */
    private int click_wich = -1;
    /** 点击时间限制 */
    private long click_time;

    /** 传入填值context */
    private Context context;

    /** 错误处理faContext */
    public MzDialogOnClickListener(Context context){
        this.context = context;
    }

    /** 错误处理内容值 */
    public void setContext(Context context){
        this.context = context;
    }

    /**
     * 复写此类Do禁止使用
     */
    @Override
    @Deprecated
    public final void onClick(DialogInterface dialog, int which) {
        long cTime = System.currentTimeMillis();
        // The window counts from the last accepted click, so clicks on one button at 0,
        // CLICK_WAIT_TIME-1 and CLICK_WAIT_TIME ms run, drop and run. The starting -1 equals
        // DialogInterface.BUTTON_POSITIVE, but click_time 0 still lets that first click pass.
        if (click_wich == which && (cTime - click_time) < Const.CLICK_WAIT_TIME){
            return;
        }
        try {
            click_wich = which;
            click_time = cTime;
            onClick_try(dialog, which);
        }
        catch (Exception e) {
            e.printStackTrace();
            defErrorHandle(e, context, null);
        }
    }

    /**
     * 点击执行代码，不需要try、catch
     */
    public abstract void onClick_try(DialogInterface dialog, int which) throws Exception;
}
