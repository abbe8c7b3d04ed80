/*
 * Builds the User-Agent text: a fixed prefix followed by the device's Android release string.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import android.os.Build;

/**
 * 网络请求的标识
 */
public class MapboxUtils {
    public static String getUserAgent() {
        return "map-controls/1.0 (Android " + Build.VERSION.RELEASE + ")";
    }
}
