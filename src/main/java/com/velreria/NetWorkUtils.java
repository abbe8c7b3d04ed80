/*
 * Reads the active network once per call and classifies it. A missing ConnectivityManager or no
 * active network counts the same as disconnected.
 */
package com.velreria;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the device's network: connected or not, on Wi-Fi or not, and its kind
 * (getAPNType: 0 none, 1 Wi-Fi, 2 mobile, 3 another kind).
 */
public class NetWorkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        // Goes through getAPNType, so a Wi-Fi network that is not connected gives false.
        return getAPNType(context) == 1;
    }

    /**
     * Type codes: a connected network that is neither Wi-Fi nor mobile falls through to 3.
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 3;
    }
}
