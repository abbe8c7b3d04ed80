/*
 * Static bridge to a native run log. Init passes the log path to native code, and RunlogDebug
 * passes a debug message.
 */
package com.lorvetec.api.foundation;

public class mzRunLog {
    public static void Init(String strLogPath) {
        mzRunLog_Init(strLogPath);
    }

    public static void RunlogDebug(String text) {
        mzRunLog_RunlogDebug(text);
    }

    private static native void mzRunLog_Init(String strLogPath);
    private static native void mzRunLog_RunlogDebug(String text);
}
