/*
 * Formats doubles as text with '.' as the decimal point, whatever the device locale. Both methods
 * strip every comma from the result, so the output never contains one even when grouping is true.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数值转文本
 */
public class AppUtils {

    /**
     * 至多 numOfFrac 位小数（去掉末尾的0），不带千分位逗号
     */
    public static String doubleToString(double value, int numOfFrac, boolean grouping) {
        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // Rounding is the default HALF_EVEN. For example, doubleToString(2.5, 0, false) gives "2",
        // and 1.230 with 3 digits gives "1.23".
        format.setMaximumFractionDigits(numOfFrac);
        format.setGroupingUsed(grouping);
        return format.format(value).replaceAll(",", "");
    }

    /**
     * 固定 numOfFrac 位小数（四舍五入，保留末尾的0），不带千分位逗号
     */
    public static String doubleToString2(double value, int numOfFrac, boolean grouping) {
        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // HALF_UP with equal minimum and maximum digits. For example, doubleToString2(2.5, 0,
        // false) gives "3", and 1.2 with 2 digits gives "1.20".
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMaximumFractionDigits(numOfFrac);
        format.setMinimumFractionDigits(numOfFrac);
        format.setGroupingUsed(grouping);
        return format.format(value).replaceAll(",", "");
    }
}
