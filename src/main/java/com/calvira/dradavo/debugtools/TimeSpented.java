/*
 * Measures the wall-clock milliseconds a TimeSpentedFunc call takes and logs the name with the
 * duration at verbose level; the constructor discards the result, while timeSpented returns it.
 */
package com.calvira.dradavo.debugtools;

import android.util.Log;

public class TimeSpented {
    public TimeSpented(TimeSpentedFunc func, String name) {
        long t1 = System.currentTimeMillis();
        func.run();
        Log.v("TimeSpented", String.format("时间测试：%s=%d", name, System.currentTimeMillis() - t1));
    }

    /**
     * If func.run throws, the exception passes straight through and no timing line is logged.
     */
    public static Object timeSpented(TimeSpentedFunc func, String name) {
        long t1 = System.currentTimeMillis();
        Object obj = func.run();
        Log.v("TimeSpented", String.format("时间测试：%s=%d", name, System.currentTimeMillis() - t1));
        return obj;
    }
}
