/*
 * Adapter item click listener that ignores a repeat tap on the same position within
 * CLICK_WAIT_TIME ms and sends any Exception from onItemClick_try to onError, falling back to
 * defErrorHandle.
 */
package com.calvira.dradavo.listen;

import android.view.View;
import android.widget.AdapterView;

import com.calvira.dradavo.bean.Const;
import com.calvira.dradavo.error.ErrorHandle;

/**
 * 安全的OnItemClickListener listView的Item
 * 已做防连点
 *
 */
public abstract class MzOnItemClickListener extends ErrorHandle
        implements AdapterView.OnItemClickListener {

    /** 上次点击item */
    private int click_position = -1;
    /** 点击时间限制 */
    private long click_time = 0;

    /**
     * 复写此类Do禁止使用
     */
    @Override
    @Deprecated
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l)  {
        long cTime = System.currentTimeMillis();
        // Only the position is compared, so a tap on another position always runs and resets the
        // window; the starting -1 matches no item.
        if (click_position == position && (cTime - click_time) < Const.CLICK_WAIT_TIME){
            return;
        }
        try {
            click_position = position;
            click_time = cTime;
            onItemClick_try(adapterView, view, position, l);
        }
        catch (Exception e) {
            e.printStackTrace();
            // The error context comes from the clicked item view.
            if (!onError(e, view.getContext(), view)){
                defErrorHandle(e, view.getContext(), view);
            }
        }
    }

    /**
     * 点击执行代码，不需要try、catch
     */
    public abstract void onItemClick_try(AdapterView<?> adapterView, View view, int position, long l) throws Exception;
}
