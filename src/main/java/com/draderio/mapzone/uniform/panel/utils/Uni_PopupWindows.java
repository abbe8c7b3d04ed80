/*
 * PopupWindow preset for input panels: focusable, with a transparent background and outside-touch
 * closing chosen by the caller, and content that can be set from a layout resource.
 */
package com.draderio.mapzone.uniform.panel.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

/**
 * 输入面板所用的弹出窗口：可按布局id设置内容，获得焦点以便输入
 */
public class Uni_PopupWindows extends PopupWindow {
    private final Context context;

    /**
     * @param outsideTouchable 点击窗口外是否关闭
     */
    public Uni_PopupWindows(Context context, boolean outsideTouchable) {
        super(context);
        this.context = context;
        // Focusable so views inside the popup, such as text fields, can take focus and keyboard
        // input.
        setFocusable(true);
        setOutsideTouchable(outsideTouchable);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 用布局文件作为窗口内容
     */
    public void setContentView(int layoutResId) {
        // Inflated with a null parent, so the root element's layout_ attributes are not applied.
        setContentView(LayoutInflater.from(context).inflate(layoutResId, null));
    }
}
