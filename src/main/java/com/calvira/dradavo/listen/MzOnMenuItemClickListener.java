/*
 * Popup menu item listener that ignores a repeat click on the same MenuItem within CLICK_WAIT_TIME
 * ms and sends any Exception from onMenuItemClick_try straight to defErrorHandle with the stored
 * context, without onError.
 */
package com.calvira.dradavo.listen;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.calvira.dradavo.bean.Const;
import com.calvira.dradavo.error.ErrorHandle;

/**
 * 安全的OnMenuItemClickListener视图下拉菜单点击监听类
 * 已做防连点
 *
 */
public abstract class MzOnMenuItemClickListener extends ErrorHandle
        implements PopupMenu.OnMenuItemClickListener {

    /** 上次点击选项 */
    private MenuItem click_item;
    /** 点击时间限制 */
    private long click_time = 0;

    /** 传入填值context */
    private Context context;

    /** 错误处理context */
    public MzOnMenuItemClickListener(Context context){
        this.context = context;
    }

    /** 错误处理context值 */
    public void setContext(Context context){
        this.context = context;
    }

    /**
     * 复写此类Do禁止使用
     */
    @Deprecated
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        long cTime = System.currentTimeMillis();
        // Items are compared by reference, so only the same MenuItem instance counts as a repeat.
        if (click_item == item && (cTime - click_time) < Const.CLICK_WAIT_TIME){
            return false;
        }
        try {
            click_item = item;
            click_time = cTime;
            onMenuItemClick_try(item);
        }
        catch (Exception e) {
            e.printStackTrace();
            defErrorHandle(e, context, null);
        }
        // Every path returns false, so the click is always reported to PopupMenu as not consumed,
        // including dropped repeats.
        return false;
    }

    /**
     * 点击执行代码，不需要try、catch
     */
    public abstract void onMenuItemClick_try(MenuItem item) throws Exception;
}
