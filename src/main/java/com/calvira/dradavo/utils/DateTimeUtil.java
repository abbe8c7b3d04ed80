/*
 * Formats and parses dates with two shared SimpleDateFormat instances. One keeps the pattern it
 * was built with, and the other has its pattern replaced by each call that passes one.
 */
package com.calvira.dradavo.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具类。
 */
public class DateTimeUtil {

    //常用日期格式控制变量，可根据实际情况调整
    public static String DATE_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";

    /**
     * Both formatters copy DATE_FORMAT_STR when the class loads, so later changes to that public
     * field don't reach DEFAULT_DATE_FORMAT.
     */
    private static SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STR);
    private static SimpleDateFormat UNIVERSAL_DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STR);

    /**
     * 取当前时间
     *
     * @return
     */
    public static String getCurrentDateTime() {
        Date date = new Date();

        return DEFAULT_DATE_FORMAT.format(date);
    }


    /**
     * @return String
     */
    public static String getCurrentDateTime(String dateformat) {
        if (TextUtils.isEmpty(dateformat))
            return getCurrentDateTime();

        java.util.Date date = new Date();
        // applyPattern changes the shared formatter, and the pattern stays until the next call
        // that applies another one.
        UNIVERSAL_DATE_FORMAT.applyPattern(dateformat);
        return UNIVERSAL_DATE_FORMAT.format(date);
    }

    public static String format(Date date, String pattern) {
        if (date == null)
            return "";

        // A null date gives an empty string, and an empty pattern falls back to the default
        // format.
        if (TextUtils.isEmpty(pattern))
            return format(date);

        UNIVERSAL_DATE_FORMAT.applyPattern(pattern);

        return UNIVERSAL_DATE_FORMAT.format(date);
    }

    public static String format(Date date) {

        if (date == null)
            return "";

        return DEFAULT_DATE_FORMAT.format(date);
    }

    public static Date parse(String datestr) {
        Date date = null;
        try {
            // Text that doesn't match the default pattern gives null after the ParseException is
            // printed.
            date = DEFAULT_DATE_FORMAT.parse(datestr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date parse(String datestr, String pattern) {
        Date date = null;
        try {
            // Works like parse(String), but applies the given pattern to the shared formatter
            // first.
            UNIVERSAL_DATE_FORMAT.applyPattern(pattern);
            date = UNIVERSAL_DATE_FORMAT.parse(datestr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
