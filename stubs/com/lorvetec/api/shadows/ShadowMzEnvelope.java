// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzEnvelope that
// the program calls.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzEnvelope;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzEnvelope.class, isInAndroidSdk = false)
public class ShadowMzEnvelope {


    static Geo.Env env(long h) {
        Geo.Env e = Handles.get(h, Geo.Env.class);
        return e == null ? new Geo.Env(0, 0, 0, 0) : e;
    }

    @Implementation
    protected static long mzEnvelope_Create() {
        return Handles.put(new Geo.Env(0, 0, 0, 0));
    }

    @Implementation
    protected static long mzEnvelope_CreateI(double xmin, double ymin, double xmax, double ymax) {
        return Handles.put(new Geo.Env(xmin, ymin, xmax, ymax));
    }

    @Implementation
    protected static double mzEnvelope_GetLeft(long ptr) { return env(ptr).xmin; }

    @Implementation
    protected static void mzEnvelope_SetLeft(long ptr, double x) { env(ptr).xmin = x; }

    @Implementation
    protected static double mzEnvelope_GetRight(long ptr) { return env(ptr).xmax; }

    @Implementation
    protected static void mzEnvelope_SetRight(long ptr, double x) { env(ptr).xmax = x; }

    @Implementation
    protected static double mzEnvelope_GetBottom(long ptr) { return env(ptr).ymin; }

    @Implementation
    protected static void mzEnvelope_SetBottom(long ptr, double y) { env(ptr).ymin = y; }

    @Implementation
    protected static double mzEnvelope_GetTop(long ptr) { return env(ptr).ymax; }

    @Implementation
    protected static void mzEnvelope_SetTop(long ptr, double y) { env(ptr).ymax = y; }

    @Implementation
    protected static double mzEnvelope_Width(long ptr) { Geo.Env e = env(ptr); return e.xmax - e.xmin; }

    @Implementation
    protected static double mzEnvelope_Height(long ptr) { Geo.Env e = env(ptr); return e.ymax - e.ymin; }

    @Implementation
    protected static double mzEnvelope_Area(long ptr) {
        Geo.Env e = env(ptr);
        return (e.xmax - e.xmin) * (e.ymax - e.ymin);
    }
}
