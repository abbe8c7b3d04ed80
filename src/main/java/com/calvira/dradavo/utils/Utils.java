/*
 * Holds small app-wide helpers: logging the current time, timing spans between two calls with the
 * same tag, remembering the app's screen orientation, and checking whether a location provider is
 * on. Timer and orientation state live in static fields shared by every caller in the process.
 */
package com.calvira.dradavo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Utils {

    //日期格式器
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Holds a tag's start time only between its first and second printTimerTag calls.
     */
    private static HashMap<String, Long> timeMap = new HashMap<>();
    /**
     * 0 matches neither ORIENTATION_LANDSCAPE nor ORIENTATION_PORTRAIT, so isLandscape and
     * isPortrait both return false until setAppScreenOrientation is called.
     */
    private static int appScreenOrientation = 0;//记录屏幕的主方向

    public static void printCurrentTime(String tag) {
        Date date = new Date();
        Log.i("Util_Time", tag + " : " + dateFormat.format(date));
    }

    public static void printTimerTag(String tag) {
        long curTime = System.currentTimeMillis();
        // When the tag is already stored, this call ends a span: it logs the elapsed time and
        // removes the tag so it can time a new span. Example: calls at 1000 ms and 1250 ms log 250
        // ms.
        boolean isFirstPrint = timeMap.containsKey(tag);
        if (isFirstPrint) {
            //已经存在Tag标识
            Long longTime = timeMap.remove(tag);
            long timesRemove = longTime.longValue();
            Log.i("Util_Time", tag + " 结束时间 : " + dateFormat.format(new Date(curTime)) + "\t 耗时：" + (curTime - timesRemove) + " ms");

        } else {
            Log.i("Util_Time", tag + " 开始时间 : " + dateFormat.format(new Date(curTime)));
            //不存在Tag标识
            timeMap.put(tag, Long.valueOf(curTime));
        }
    }

    public static int getAppScreenOrientation() {
        return appScreenOrientation;
    }

    public static boolean isLandscape() {
        return getAppScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return getAppScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }


    //保存屏幕方向
    public static void setAppScreenOrientation(int appScreenOrientation) {
        Utils.appScreenOrientation = appScreenOrientation;
        // The value is also saved through MapzoneConfig under "AppScreenOrientation";
        // getAppScreenOrientation reads only the static field.
        MapzoneConfig.getInstance().putInt("AppScreenOrientation", appScreenOrientation);

    }


    //判断GPS或网络定位是否开启
    public static boolean gpsIsOpen(Context context) {
        // Stays false when the location service is unavailable.
        boolean isHaveDevice = false;
        //获取LocationManager服务
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            //GPS定位或网络定位任一开启即返回true
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                isHaveDevice = true;
            }
        }
        return isHaveDevice;
    }
}
