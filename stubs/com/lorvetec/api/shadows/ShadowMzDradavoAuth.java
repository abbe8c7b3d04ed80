// Stand-in for the native GIS engine (its libraries cannot be had): the licence and authority
// natives. This stand-in holds no licence: it refuses every check and lists no licensed module.
package com.lorvetec.api.shadows;

import com.lorvetec.api.superauthority.mzDradavoAuth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzDradavoAuth.class, isInAndroidSdk = false)
public class ShadowMzDradavoAuth {
    /** The refusal code of a module check (anything but a valid licence). */
    static final int REFUSED = -1;
    private static String deviceId = "";

    @Implementation
    protected static void mzDradavoAuth_FSInit(String key) {
    }

    @Implementation
    protected static void mzDradavoAuth_FSSetDeviceID(String deviceID) {
        deviceId = deviceID == null ? "" : deviceID;
    }

    @Implementation
    protected static String mzDradavoAuth_FSGetDeviceID() {
        return deviceId;
    }

    @Implementation
    protected static int mzDradavoAuth_FSGetModuleCount() {
        return 0;
    }

    @Implementation
    protected static long mzDradavoAuth_FSGetModuleByIndex(int index) {
        return 0;
    }

    @Implementation
    protected static int mzDradavoAuth_FSCheckModuleValid(int moduleID, int subModuleID, String moduleFlag) {
        return REFUSED;
    }

    @Implementation
    protected static boolean mzDradavoAuth_FSIsInRestrictRegion(int moduleID, double minx, double miny, double maxx, double maxy) {
        return false;
    }
}
