package com.lorvetec.camera.util;

import android.os.Build;

/**
 * Facts about the device the camera runs on.
 */
public class DeviceUtil {

    /**
     * @return true on a Huawei Honor phone (its encoder takes a lower video bit rate)
     */
    public static boolean isHuaWeiRongyao() {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return brand.contains("honor");
    }
}
