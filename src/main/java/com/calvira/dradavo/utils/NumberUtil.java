/*
 * Converts between strings and numbers leniently: each parser trims its input and falls back to a
 * default (0 unless one is given) on null, empty or unparsable text, logging the exception instead
 * of throwing. It also formats doubles with a US decimal point and no grouping, and round reuses
 * that formatting to limit the fraction digits.
 */
package com.calvira.dradavo.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtil {

    public static long parseLong(String s) {
        return str2Long(s);
    }

    public static long str2Long(String s) {
        long result = 0L;
        // TextUtils.isEmpty covers both null and "", so neither reaches the parser;
        // whitespace-only text trims to "", fails to parse and leaves the default. Example: "  42
        // " gives 42.
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
            try {
                result = Long.parseLong(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public static int parseInt(String s) {
        return str2Int(s);
    }

    public static int str2Int(String s) {
        return str2Int(s, 0);
    }

    public static int str2Int(String s, int defaultValue) {
        int result = defaultValue;
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
            try {
                // Text that is not an int, such as "4.2" or an out-of-range "3000000000", throws
                // and leaves defaultValue.
                result = Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static double parseDouble(String s) {
        return str2Double(s, 0.00);
    }

    public static double str2Double(String s, double defaultValue) {
        double result = defaultValue;
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
            try {
                result = Double.parseDouble(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static double str2Double(String s) {
        return str2Double(s, 0.00);
    }
    public static float parseFloat(String s) {
        return str2Float(s);
    }

    public static float str2Float(String s) {
        return str2Float(s, 0);
    }

    public static float str2Float(String s, float defaultValue) {
        float result = defaultValue;
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
            try {
                result = Float.parseFloat(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Rounds by formatting and then reparsing, e.g. round(1.23456, 2) formats "1.23" and returns
     * 1.23.
     */
    public static double round(double source, int num) {
        return str2Double(double2Str(source, num));
    }

    /***
     * 去除","
     * @param num
     * @return
     */
    public static String double2Str(double source, int num) {
        DecimalFormat df = new DecimalFormat();
        // US symbols force '.' as the decimal separator, so str2Double can parse the result
        // whatever the device locale is.
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // With num 0 the fraction-digit limit is left as the default pattern sets it.
        if (num != 0) {
            df.setMaximumFractionDigits(num);
        }
        // With grouping off, large values format as "1234567.5" rather than with thousands
        // separators.
        df.setGroupingUsed(false);
        String str = df.format(source);
        return str.replaceAll(",", "");
    }


    public static String double2Str(double value) {
        String result = "";
        try {
            result = Double.toString(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String int2Str(int values) {
        String result = "";
        try {
            result = Integer.toString(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
