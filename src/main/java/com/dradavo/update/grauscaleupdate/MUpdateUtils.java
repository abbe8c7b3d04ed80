/*
 * Two static helpers. One looks for a running service by class name through ActivityManager. The
 * other formats epoch milliseconds with a pattern the caller supplies.
 */
package com.dradavo.update.grauscaleupdate;

import android.app.ActivityManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the grey-scale update: whether a service of this app runs, and a time as text.
 */
public class MUpdateUtils {

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for all running services the system will report. The match is an
        // exact comparison of the fully qualified class name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    public static String longTimeFormatString(long time, String pattern) {
        // A new SimpleDateFormat is made on each call, so no instance of that non-thread-safe
        // class is shared. It uses the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
