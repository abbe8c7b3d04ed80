package com.lorvetec.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Number text helpers of the forms, and the app's name for dialog titles.
 */
public class BigDecimalUtil {

    /**
     * Writes a number given in scientific notation (e.g. "1.5E3") in plain form ("1500").
     * Text that is empty or not a number is returned unchanged.
     */
    public static String formatScientificNotation(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String text = value.trim();
        if (!text.contains("E") && !text.contains("e")) {
            return value;
        }
        try {
            return new BigDecimal(text).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * The application's label, or "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = pm.getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
