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
    /** 上次传递的选中项 */
    private int click_id;


    /**
     * 复写此类Do禁止使用
     */
    @Override
    @Deprecated
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        long cTime = System.currentTimeMillis();
        // A repeat of the same checked id inside CLICK_WAIT_TIME is dropped; a change to a
        // different button always passes.
        if (checkedId == click_id && (cTime - click_time) < Const.CLICK_WAIT_TIME){
            return;
        }
        try {
            // Set before the handler runs, so a failing handler still starts the window.
            click_id = checkedId;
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
