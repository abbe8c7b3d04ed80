package com.calvira.dradavo.listen;

import android.widget.CompoundButton;

import com.calvira.dradavo.bean.Const;
import com.calvira.dradavo.error.ErrorHandle;

/**
 * 安全的OnCheckedChangeListener复选框
 *
 */
public abstract class MzCOnCheckedChangeListener extends ErrorHandle
        implements CompoundButton.OnCheckedChangeListener {

    /** 上次点击视图 */
    private CompoundButton clickView;
    /** 点击时间限制 */
    private long click_time = 0;
    /** 上次传递的选中状态 */
    private boolean click_state;

    /**
     * 复写此类Do禁止使用
     */
    @Override
    @Deprecated
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b)  {
        long cTime = System.currentTimeMillis();
        // A repeat of the same state from the same button inside CLICK_WAIT_TIME is dropped; a
        // different button or state always passes and becomes the tracked one.
        if (clickView == compoundButton && b == click_state && (cTime - click_time) < Const.CLICK_WAIT_TIME){
            return;
        }
        try {
            // Recorded before the handler runs, so a throwing handler still starts the wait
            // window.
            clickView = compoundButton;
            click_state = b;
            click_time = cTime;
            onCheckedChanged_try(compoundButton, b);
        }
        catch (Exception e) {
            e.printStackTrace();
            // onError returning true marks the error as handled and skips the default handling.
            if (!onError(e, compoundButton.getContext(), compoundButton)){
                defErrorHandle(e, compoundButton.getContext(), compoundButton);
            }
        }
    }

    /**
     * 点击执行代码，不需要try、catch
     */
    public abstract void onCheckedChanged_try(CompoundButton compoundButton, boolean b) throws Exception;
}
