// Stand-in for the native GIS engine (its libraries cannot be had): the engine's run log
// (mzRunLog natives), appended to a file once Init has named one.
package com.lorvetec.api.shadows;

import com.lorvetec.api.foundation.mzRunLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileWriter;
import java.io.IOException;

@Implements(value = mzRunLog.class, isInAndroidSdk = false)
public class ShadowMzRunLog {
    private static String logPath;

    @Implementation
    protected static void mzRunLog_Init(String strLogPath) {
        logPath = strLogPath;
    }

    @Implementation
    protected static synchronized void mzRunLog_RunlogDebug(String text) {
        if (logPath == null || logPath.isEmpty()) return;
        try (FileWriter w = new FileWriter(logPath, true)) {
            w.write(new java.util.Date() + " " + text + "\n");
        } catch (IOException ignored) {
        }
    }
}
