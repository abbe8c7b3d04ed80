package com.calvira.dradavo.listen;

import android.widget.RadioGroup;

import com.calvira.dradavo.bean.Const;
import com.calvira.dradavo.error.ErrorHandle;

/**
 * 安全的OnCheckedChangeListener单选组选中监听类
 * 已做防连点
 *
 */
public abstract class MzROnCheckedChangeListener extends ErrorHandle
        implements RadioGroup.OnCheckedChangeListener {

    /** 点击时间限制 */
    private long click_time = 0;


    /**
     * 复写此类Do禁止使用
     */
    @Override
    @Deprecated
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        long cTime = System.currentTimeMillis();
        // Not keyed by group or id: any change inside CLICK_WAIT_TIME after the last accepted one
        // is dropped, even to a different button.
        if ((cTime - click_time) < Const.CLICK_WAIT_TIME){
            return;
        }
        try {
            // Set before the handler runs, so a failing handler still starts the window.
            click_time = cTime;
            onCheckedChanged_try(group, checkedId);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (!onError(e, group.getContext(), group)){
                defErrorHandle(e, group.getContext(), group);
            }
        }
    }

    /**
     * 点击执行代码，不需要try、catch
     */
    public abstract void onCheckedChanged_try(RadioGroup group, int checkedId) throws Exception;
}
