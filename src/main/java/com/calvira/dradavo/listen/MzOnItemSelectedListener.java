/*
 * Selection listener for an AdapterView that ignores a repeat selection of the same position
 * within CLICK_WAIT_TIME ms and routes any Exception from either callback to onError, then to
 * defErrorHandle if onError returns false.
 */
package com.calvira.dradavo.listen;

import android.view.View;
import android.widget.AdapterView;

import com.calvira.dradavo.bean.Const;
import com.calvira.dradavo.error.ErrorHandle;

/**
 * 安全的OnItemSelectedListener文本列表的Item
 * 已做防连点
 *
 */
public abstract class MzOnItemSelectedListener extends ErrorHandle
        implements AdapterView.OnItemSelectedListener {

    /** 上次点击item */
    private int click_position = -1;
    /** 点击时间限制 */
    private long click_time = 0;

    /**
     * 复写此类Do禁止使用
     */
    @Override
    @Deprecated
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)  {
        long cTime = System.currentTimeMillis();
        // click_position is not cleared by onNothingSelected, so reselecting the same position
        // inside the window after nothing was selected is still dropped.
        if (click_position == position && (cTime - click_time) < Const.CLICK_WAIT_TIME){
            return;
        }
        try {
            click_position = position;
            click_time = cTime;
            // Position and time are stored before this call, so a failing handler still counts as
            // the last selection.
            onItemSelected_try(adapterView, view, position, l);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (!onError(e, adapterView.getContext(), view)){
                defErrorHandle(e, adapterView.getContext(), view);
            }
        }
    }

    /**
     * 复写此类Do禁止使用
     */
    @Override
    @Deprecated
    public final void onNothingSelected(AdapterView<?> adapterView) {
        // No repeat filter here; the error path gets the AdapterView context and a null view
        // because no item is involved.
        try {
            onNothingSelected_try(adapterView);
        } catch (Exception e) {
            e.printStackTrace();
            if (!onError(e, adapterView.getContext(), null)){
                defErrorHandle(e, adapterView.getContext(), null);
            }
        }
    }


    /**
     * 点击执行代码，不需要try、catch
     */
    public abstract void onItemSelected_try(AdapterView<?> adapterView, View view, int position, long l) throws Exception;
    public abstract void onNothingSelected_try(AdapterView<?> adapterView) throws Exception;
}
