package com.zallabex.zmnmodule.utils.more;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * <pre>
 *     desc   : 基础工具
 * </pre>
 */
public class BaseUtil {

    /**
     * 返回尺寸
     *
     * @param id id
     * @return 尺寸
     */
    public static int getDimension(Context context, int id) {
        // getDimension returns pixels as a float; the cast truncates toward zero rather than
        // rounding.
        return (int) context.getResources().getDimension(id);

    }

    /**
     * dp转px
     *
     * @param context 上下文
     * @param dp      dp值
     * @return px值
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero so negative values mirror positive ones. With density 2.0,
        // 1.25dp gives 2.5 + 0.5 = 3 and -1.25dp gives -2.5 - 0.5 = -3.
        return (int) (dp >= 0 ? (dp * scale + 0.5f) : (dp * scale - 0.5f));

    }

    /**
     * 判断触摸是否发生在view内部
     *
     * @param event 事件
     * @param v     指定的控件
     * @return 是否
     */
    public static boolean isOnTouchView(PointF event, PointF v, int with) {
        boolean isInnerView = false;
        RectF touchRrect = new RectF(event.x, event.y, 0, 0);
        // with is added to v to give the right and bottom edge, so the test is v.x <= x <
        // v.x + with and v.y <= y < v.y + with.
        RectF inputRect =
                new RectF(v.x, v.y, v.x + with, v.y + with);
        Log.d("isOnTouchView", inputRect.contains(event.x, event.y) + "---------" + touchRrect.toString() + "-------" + inputRect.toString());
        // 如果触摸的区域在指定的范围内
        if (inputRect.contains(event.x, event.y)) {
            // 指定的区域
            isInnerView = true;
        }

        return isInnerView;
    }

    public static int getDrawableList(Context context, String iconName) {
        int resId;
        try {
            // An unknown name returns 0 from getIdentifier; -1 is returned only when the lookup
            // throws.
            resId = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
            return resId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void showDialog(Context context, String title, String msg) {
    }

    /**
     * 获取屏幕信息
     *
     * @param activity 上下文
     * @return 屏幕信息
     */
    public static DisplayMetrics getScreenMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm in place with the default display's current metrics.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
