/*
 * A popup window sized to its content.
 */
package main.cn.dradavo.mapzone.map_controls.gis.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 坐标输入等用的弹出窗口：可获得焦点以便输入，点击窗口外关闭
 */
public class PopupWindows extends PopupWindow {

    public PopupWindows(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets an input inside the popup receive the keyboard. The transparent
        // background drawable lets touches outside the window dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
