/*
 * Shows toasts: either the platform's plain text toast or one inflated from a custom layout with a
 * chosen length and gravity. showToastTop is the long, top-of-screen case of showToast.
 */
package com.calvira.dradavo.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvira.R;

public class ToastUtil {

    /***
     * 弹吐司显示到屏幕顶部
     * @param context
     * @param msg
     */
    public static void showToastTop(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG, Gravity.TOP);
    }

    /**
     * 弹出自定义吐司
     *
     * @param context
     * @param msg
     * @param showLength
     * @param gravity
     */
    public static void showToast(Context context, String msg, int showLength, int gravity) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.view_top_toast, null);
        // 设置文本内容
        TextView content = (TextView) layout.findViewById(R.id.view_toast_content);
        content.setText(msg);

        // Wrap-content with 50 px side margins keeps the text away from the screen edges; margins
        // set here are raw pixels, not dp.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin=50;
        linearParams.rightMargin=50;
        content.setLayoutParams(linearParams);

        Toast toast = new Toast(context);
        // 设置吐司布局
        toast.setView(layout);
        toast.setDuration(showLength);
        // 设置吐司位置
        toast.setGravity(gravity, 0, 120);
        toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        toast.show();
    }


    /***
     * 弹吐司
     * @param context
     * @param msg
     */
    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /***
     * 弹吐司
     * @param context
     * @param msg
     */
    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
