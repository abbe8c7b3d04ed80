/*
 * Holds app-wide constants and cached screen measurements used to size form rows and text.
 * getItemHeight converts a 48dp row height to pixels once and caches it. getMaxTextSize feeds that
 * height to isTextSizeUsable to find the largest sp text size that fits a row. getScreenInch
 * derives the physical diagonal from raw pixel size and dpi, and getScreenItemScale builds on it.
 * The cached values and showType are mutable statics shared by every caller.
 */
package com.draderio.mapzone.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import java.math.BigDecimal;

public class Constance {
    public static final String LAYER_KEY = "图层";

    public static final String TABLE_NAME_KEY = "表名称";

    public static final String JOSNOBJECT_PROPERTIES_KEY = "工程配置";

    /**
     * 检查规则列表，表示显示所有校验规则，包含强制、提示、gov等所有检查规则
     */
    public static final int SHOW_TYPE_ALL_CHECKRULE = 0;

    /**
     * 检查规则列表，表示显示未通过的检查规则
     */
    public static final int SHOW_TYPE_UNPASS_CHECKRULE = 1;

    /**
     * 检查规则列表，当前显示的检查规则类型
     */
    public static int showType = SHOW_TYPE_ALL_CHECKRULE;

    /**
     * 根据标识判断用户选择显示哪种照片墙
     */
    public static final String PHOTOWALLTYPE = "PHOTOWALLTYPE";
    public static final String PHOTOWALLTYPEALL = "ALL";
    public static final String PHOTOWALLTYPEONLY = "ONLY";

    /**
     * -1 marks the value as not yet computed; the first call to getScreenItemScale fixes it for
     * the process.
     */
    private static double SCREEN_ITEM_SCALE = -1;

    public static String FORM_TEXT_SIZE = "formtextsize";

    private static int itemHeight = -1;

    public static final String DATA_FILE_SUFFIX = ".zdb";

    public static final String ADVANCED_SETTING_FILE_NAME = "advanced_settings.cus";

    public static final String ADVANCED_SETTING_FILE_SUFFIX = ".cus";

    public static int getItemHeight(Activity activity) {
        // The first call fixes the height, so later density changes are not picked up.
        if (itemHeight == -1) {
            float scale = activity.getResources().getDisplayMetrics().density;
            // 48dp is scaled by density and truncated; for example, density 2.75 gives 132 px and
            // density 1.5 gives 72 px.
            itemHeight = (int) (scale * 48.0f);
        }

        return itemHeight;
    }

    private static double getScreenItemScale(Activity activity) {
        if (SCREEN_ITEM_SCALE == -1) {
            int width = 11;
            float key = 8.0f;
            float inch = getScreenInch(activity);
            // The scale grows with the square root of screen size against an 8-inch reference: an
            // 8-inch screen gives 11 and a 2-inch screen gives 5.5, while a failed getScreenInch
            // returning 0 gives 0.
            SCREEN_ITEM_SCALE = width * Math.sqrt(inch / key);
        }
        return SCREEN_ITEM_SCALE;
    }

    private static boolean isTextSizeUsable(Context context, TextView view, int itemHeight,
            int textsize) {
        Paint paint = view.getPaint();
        float lineSpacingExtra = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            lineSpacingExtra = view.getLineSpacingExtra();
        }
        int topPadding = view.getPaddingTop();
        int bottomPadding = view.getPaddingBottom();
        // getLineCount is 0 before layout, and at least two lines are always budgeted.
        int lines = view.getLineCount();
        if (lines < 2) {
            lines = 2;
        }
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textsize,
                context.getResources().getDisplayMetrics());
        // The size is set on the TextView's own Paint, so after probing, the view's paint keeps
        // the last size tried.
        paint.setTextSize(px);
        Rect rect = new Rect();
        paint.getTextBounds("字体检查", 0, 1, rect);
        int textHeight = rect.height();
        float usableHeight = textHeight * lines + topPadding + lineSpacingExtra + bottomPadding;
        // The text block must fit within 80% of the row; with a 132 px row the limit is 105.6 px,
        // so two 40 px lines plus 20 px of padding (100 px) fit.
        if ((itemHeight * 0.8) >= usableHeight) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Notice 这个方法调用比较耗时，建议只有在初始化文本框大小的时候调用
     *
     * @param context
     * @param view
     * @return
     */
    public static int getMaxTextSize(Context context, TextView view) {
        int maxTextSize = 0;
        int itemHeight = getItemHeight((Activity) context);
        // Sizes 10 through 20 sp are tried in order, and the loop stops at the first that does not
        // fit, so the result is 0 when even 10 sp is too big; the context must be an Activity or
        // the cast throws ClassCastException.
        for (int i = 10; i < 21; i++) {
            boolean usable = isTextSizeUsable(context, view, itemHeight, i);
            if (usable) {
                maxTextSize = i;
            } else {
                break;
            }
        }
        return maxTextSize;
    }

    /**
     * 获得屏幕尺寸（英寸）
     *
     * @param context
     * @return
     */
    @SuppressLint({ "ServiceCast", "NewApi" })
    public static float getScreenInch(Activity context) {
        float screenWightInch = 0;
        try {
            WindowManager windowManager = context.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int screenWidth = 0;
            int screenHeight = 0;

            // API 17+ reads the full display size including system bars, API 14–16 reaches
            // getRawWidth and getRawHeight by reflection, and older versions fall back to the
            // metrics.
            if (Build.VERSION.SDK_INT>= 17) {
                Point outPoint = new Point();
                display.getRealSize(outPoint);
                screenWidth = outPoint.x;
                screenHeight = outPoint.y;
            } else if (Build.VERSION.SDK_INT < 17
                    && Build.VERSION.SDK_INT >= 14) {
                java.lang.reflect.Method mGetRawH = Display.class.getMethod("getRawHeight");
                java.lang.reflect.Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) mGetRawW.invoke(display);
                screenHeight = (Integer) mGetRawH.invoke(display);
            } else {
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            }

            // Computes the diagonal in inches from width/xdpi and height/ydpi; for example,
            // 1080×1920 at 480 dpi gives 2.25 and 4, so sqrt(21.06) ≈ 4.59, which rounds to 4.6,
            // and any exception leaves the result at 0.
            screenWightInch = formatDouble(Math.sqrt((screenWidth / displayMetrics.xdpi * (screenWidth / displayMetrics.xdpi))
                    + (screenHeight / displayMetrics.ydpi * (screenHeight / displayMetrics.ydpi))), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenWightInch;
    }

    private static float formatDouble(double value, int decimal) {
        // BigDecimal(double) holds the exact binary value, and HALF_UP then rounds it to the
        // requested number of decimals.
        BigDecimal bigDecimal = new BigDecimal(value);
        value = bigDecimal.setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();
        return (float) value;
    }

}
