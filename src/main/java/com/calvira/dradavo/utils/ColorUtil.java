/*
 * Converts between color strings and ARGB ints. parseColor and parseColor_s accept what
 * Color.parseColor accepts plus a lowercase 0x prefix, and int2ColorStr formats an int back to
 * #AARRGGBB.
 */
package com.calvira.dradavo.utils;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.calvira.dradavo.bean.IntResult;

/**
 * 颜色工具类。
 */
public class ColorUtil {

    /**
     * 色值的字符串表达 转为 颜色值；例如#FF0020FF 或 0x24f2D010 或 HTML标记色名等。
     *
     * @param clr
     *
     * @return 如果解析失败则始终返回0
     */
    public static @ColorInt
    int parseColor(@Nullable String clr) {
        String color = (clr == null ? "" : clr.trim());
        @ColorInt int cl = Color.TRANSPARENT;
        if (!TextUtils.isEmpty(color)) {
            try {
                // Only a lowercase "0x" is rewritten; for example, "0x24f2D010" becomes
                // "#24f2D010". Null, blank or unparsable input all give Color.TRANSPARENT, which
                // is 0.
                if (color.startsWith("0x")) {
                    color = "#" + color.substring(2);
                }
                cl = Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cl;
    }

    /**
     * Parses the same way as parseColor but reports failure. A parse error gives false with 0,
     * while null or blank input counts as success with 0.
     */
    public static IntResult parseColor_s(String clr) {
        String color = (clr == null ? "" : clr.trim());
        @ColorInt int cl = Color.TRANSPARENT;
        if (!TextUtils.isEmpty(color)) {
            try {
                if (color.startsWith("0x")) {
                    color = "#" + color.substring(2);
                }
                cl = Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
                return new IntResult(false, cl);
            }
        }

        return new IntResult(true, cl);
    }

    /**
     * 颜色值转换为具象体字符串
     *
     * @param color
     *
     * @return 如：#FF0000FF
     */
    public static String int2ColorStr(int color) {
        // %08X prints the int as unsigned hex padded to eight digits with alpha first, so
        // 0xFF0000FF, a negative int, becomes "#FF0000FF".
        return String.format("#%08X", color);
    }

}
