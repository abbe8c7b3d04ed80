/*
 * Writes info and error lines to the Android log under one fixed tag. String.valueOf turns a null
 * message into the text "null".
 */
package main.com.mapzone_utils_camera.library.util;

import android.util.Log;

/**
 * Log lines under one tag.
 */
public class LogUtil {
    private static final String TAG = "mapzone_camera";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
