package com.zallabex.zmnmodule.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Keeps the app's layout at the device's stock density, whatever display size the user set.
 */
public class DispUtil {
    public static void disabledDisplayDpiChange(Resources res) {
        Configuration configuration = res.getConfiguration();
        int stableDensity = DisplayMetrics.DENSITY_DEVICE_STABLE;
        if (configuration.densityDpi != stableDensity) {
            configuration.densityDpi = stableDensity;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
    }
}
