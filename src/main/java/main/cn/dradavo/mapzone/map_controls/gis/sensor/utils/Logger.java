/*
 * Sends debug messages to the Android log only for class simple names listed in DEBUG_CLASSES;
 * with that list empty as given, every call returns without logging.
 */
package main.cn.dradavo.mapzone.map_controls.gis.sensor.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Logger {
    private static final boolean WRITE_TO_FILE = false;

    // 默认不显示日志
    private static final List<String> DEBUG_CLASSES = Arrays
            .asList();

    private Logger() {
    }

    public static synchronized void d(String classSimpleName, String message) {
        if (!DEBUG_CLASSES.contains(classSimpleName)) {
            return;
        }
        // Messages that pass the filter are written at error level.
        Log.e(classSimpleName, message);
    }
}
