/*
 * Static helpers that turn the current time, or a given epoch-millisecond time, into a string
 * chosen by a numeric type code, and that round or print doubles. Every method builds a new
 * formatter on each call, so no formatter state is shared between calls or threads. The number
 * formatters use US symbols, so the decimal separator is a dot.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期操作
 */
public class DateUtils {
    /**
     * @param type 1 yyyy-MM-dd_HH:mm:ss
     *             2 yyyy-MM-dd
     *             3 HH:mm:ss
     *             4 yyyyMMdd
     *             5 yyyyMMddHHmmss
     *             6 yyyy-MM-dd HH:mm:ss
     *             其他 yyyy-MM-dd_HH:mm:ss
     * @return 获取系统时间 ，可根据类型返回日期
     */
    public static String getDateTimeNow(int type) {
        Date dt = new Date();
        SimpleDateFormat sdf;
        // Type 6 is recognised only here, and type 7 only in the overload below. Any other value,
        // such as 7 here, falls to the default underscore-and-colon pattern, formatted in the
        // device's default time zone and locale.
        switch (type) {
            case 1:
                sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                break;
            case 2:
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 3:
                sdf = new SimpleDateFormat("HH:mm:ss");
                break;
            case 4:
                sdf = new SimpleDateFormat("yyyyMMdd");
                break;
            case 5:
                sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                break;
            case 6:
            	sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	break;
            default:
                sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                break;
        }
        return sdf.format(dt);
    }
    /**
     * 指定时间->类型
     *
     * @param type 1 yyyy-MM-dd_HH:mm:ss
     *             2 yyyy-MM-dd
     *             3 HH:mm:ss
     *             4 yyyyMMdd
     *             5 yyyyMMddHHmmss
     *             7 yyyy-MM-dd_HH-mm-ss
     *             其他 yyyy-MM-dd_HH:mm:ss
     * @return 根据类型返回指定时间的日期字符串
     */
    public static String getDateTimeNow(int type, long l) {
        // l is read as milliseconds since the epoch and printed in the default time zone.
        Date dt = new Date(l);
        SimpleDateFormat sdf;
        switch (type) {
            case 1:
                sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                break;
            case 2:
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 3:
                sdf = new SimpleDateFormat("HH:mm:ss");
                break;
            case 4:
                sdf = new SimpleDateFormat("yyyyMMdd");
                break;
            case 5:
                sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                break;
            case 7:
                sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                break;
            default:
                sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                break;
        }
        return sdf.format(dt);
    }

    /**
     * 保留6位小数，四舍五入，返回double
     *
     * @param values double参数
     * @return 返回保留6位小数后的double值
     */
    public static double getFormat(double values) {
        // Because the pattern has '#' before the point, values below one print without a leading
        // zero: 0.5 gives .500000, which parseDouble still reads as 0.5. US symbols keep the
        // separator a dot, so parsing does not fail in comma-decimal locales.
        DecimalFormat df = new DecimalFormat("#.000000", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(df.format(values));
    }

    /**
     * 保留两位小数，四舍五入，返回double
     *
     * @param values double参数
     * @return 返回保留两位小数后的double值
     */
    public static double getFormatTwo(double values) {
        // DecimalFormat rounds half-even by default, so an exact tie such as 0.125 becomes 0.12.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(df.format(values));
    }

    /**
     * double转String类型，结果中不含逗号
     *
     * @param obj     双精度数据
     * @param decimal 保留小数位数
     * @return String字符串
     */
    public static String doubleToString(double obj, int decimal, boolean isGroupingUsed) {
        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // 设置小数位最多保留几位
        format.setMaximumFractionDigits(decimal);
        format.setGroupingUsed(isGroupingUsed);
        // Removing commas means the result never holds grouping separators, even when
        // isGroupingUsed is true. For example, 1234567.891 with decimal 2 prints 1,234,567.89 and
        // returns 1234567.89. Trailing zeros are dropped, so 2.50 returns 2.5.
        return format.format(obj).replaceAll(",", "");
    }
}
