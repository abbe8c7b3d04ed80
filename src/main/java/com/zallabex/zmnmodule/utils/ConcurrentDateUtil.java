/*
 * Formats a Date as "yyyy-MM-dd HH:mm:ss" text, safely from any thread.
 */
package com.zallabex.zmnmodule.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates as "yyyy-MM-dd HH:mm:ss", one formatter per thread.
 */
public class ConcurrentDateUtil {
    /**
     * Each thread builds its own SimpleDateFormat on its first get(), because one instance keeps
     * mutable state while it formats.
     */
    private static final ThreadLocal<SimpleDateFormat> FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    public static String format(Date date) {
        return FORMAT.get().format(date);
    }
}
