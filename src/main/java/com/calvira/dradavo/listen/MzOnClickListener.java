/*
 * View click listener that drops a second click on the same view within CLICK_WAIT_TIME ms and
 * routes any Exception from onClick_try to onError, then to defErrorHandle if onError returns
 * false.
 */
package com.calvira.dradavo.listen;

import android.view.View;

import com.calvira.dradavo.bean.Const;
import com.calvira.dradavo.error.ErrorHandle;

/**
 * 安全的OnClickListener视图点击监听类
 * 已做防连点
 *
 */
public abstract class MzOnClickListener extends ErrorHandle
        implements View.OnClickListener {

    /** 上次点击视图 */
    private View click_view;
    /** 点击时间限制 */
    private long click_time = 0;

    /**
     * 复写此类Do禁止使用
     */
    @Override
    @Deprecated
    public final void onClick(View view)  {
        long cTime = System.currentTimeMillis();
        if (click_view == view && (cTime - click_time) < Const.CLICK_WAIT_TIME){
            return;
        }
        try {
            // Recorded before onClick_try runs, so a click whose handler throws still starts a new
            // wait window.
            click_view = view;
            click_time = cTime;
            onClick_try(view);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (!onError(e, view.getContext(), view)){
                defErrorHandle(e, view.getContext(), view);
            }
        }
    }

    /**
     * 点击执行代码，不需要try、catch
     */
    public abstract void onClick_try(View view) throws Exception;
}
