/*
 * Provides logging helpers for timing, an app screen orientation cached in a static field and
 * mirrored to MapzoneConfig, and a check for enabled location providers.
 */
package com.draderio.mapzone.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.util.Log;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Utils {
    
    private static SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
    
    public static void printCurrentTime (String tag) {
        String time = df.format(new Date());
        Log.i("Util_Time", tag + " : " + time);
    }
    
    private static HashMap<String, Long> timeMap = new HashMap<String, Long>();
    
    /**
     * Calls alternate per tag: the first stores the start time, and the second logs the elapsed
     * time and removes the entry, so a third call starts a new timing; for example, calls at 1000
     * ms and 2250 ms log 1250 ms.
     */
    public static void printTimerTag(String tag) {
        long time = System.currentTimeMillis();
        if (timeMap.containsKey(tag)) {
            long startTime = timeMap.remove(tag);
            Log.i("Util_Time", tag + " 结束时间 : " + df.format(new Date(time)) + "\t 耗时：" + (time-startTime) + " ms");
        } else {
            Log.i("Util_Time", tag + " 开始时间 : " + df.format(new Date(time)));
            timeMap.put(tag, time);
        }
    }

    /**
     * Defaults to 0, which matches neither landscape nor portrait until setAppScreenOrientation is
     * called; the getter never reads the value back from MapzoneConfig.
     */
    private static int appScreenOrientation;

    public static int getAppScreenOrientation() {
        return appScreenOrientation;
    }

    public static boolean isLandscape() {
        return getAppScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return getAppScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setAppScreenOrientation(int appScreenOrientation) {
        Utils.appScreenOrientation = appScreenOrientation;
        MapzoneConfig.getInstance().putInt("AppScreenOrientation", appScreenOrientation);
    }

    public static boolean gpsIsOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Either the GPS provider or the network provider being enabled counts as location on.
        if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            return true;
        }
        return false;
    }
}
