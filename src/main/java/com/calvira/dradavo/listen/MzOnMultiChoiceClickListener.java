/*
 * Multi-choice dialog listener that ignores a repeat click on the same which within
 * CLICK_WAIT_TIME ms and routes errors from onClick_try to onError, then to defErrorHandle, using
 * the constructor context.
 */
package com.calvira.dradavo.listen;

import android.content.Context;
import android.content.DialogInterface;

import com.calvira.dradavo.bean.Const;
import com.calvira.dradavo.error.ErrorHandle;

/**
 * 安全多选事件点击时间监听
 *
 */
public abstract class MzOnMultiChoiceClickListener extends ErrorHandle
        implements DialogInterface.OnMultiChoiceClickListener {

    /** 点击时间限制 */
    private long click_time = 0;

    /**点击标签*/
    private int click_which;

    /** 传入填值context */
    private Context context;

    /** 错误处理faContext */
    public MzOnMultiChoiceClickListener(Context context){
        this.context = context;
    }

    /**
     * 复写此类Do禁止使用
     */
    @Deprecated
    @Override
    public final void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        long cTime = System.currentTimeMillis();
        // isChecked is not compared, so toggling one row on and off quickly runs only the first;
        // click_which starts at 0, but click_time 0 lets the first click on row 0 pass.
        if (click_which == which && (cTime - click_time) < Const.CLICK_WAIT_TIME){
            return;
        }
        try {
            click_which = which;
            click_time = cTime;
            // onClick_try declares no checked exceptions, so only runtime exceptions reach the
            // catch.
            onClick_try(dialogInterface, which, isChecked);
        } catch (Exception e) {
            e.printStackTrace();
            if (!onError(e, context, null))
                defErrorHandle(e, context, null);
        }
    }

    /**
     * 复选执行代码，不需要try、catch
     */
    public abstract void onClick_try(DialogInterface dialogInterface, int which, boolean isChecked);
}
