// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzPoint.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzPoint.class, isInAndroidSdk = false)
public class ShadowMzPoint {

    static Geo.Pt pt(long h) {
        return Handles.get(h, Geo.Pt.class);
    }

    @Implementation
    protected static long mzPoint_Create() {
        return Handles.put(new Geo.Pt(0, 0));
    }

    @Implementation
    protected static long mzPoint_CreateI(double x, double y) {
        return Handles.put(new Geo.Pt(x, y));
    }

    @Implementation
    protected static double mzPoint_GetX(long point) {
        Geo.Pt p = pt(point);
        return p == null ? 0 : p.x;
    }

    @Implementation
    protected static double mzPoint_GetY(long point) {
        Geo.Pt p = pt(point);
        return p == null ? 0 : p.y;
    }

    @Implementation
    protected static void mzPoint_SetX(long point, double x) {
        Geo.Pt p = pt(point);
        if (p != null) p.x = x;
    }

    @Implementation
    protected static void mzPoint_SetY(long point, double y) {
        Geo.Pt p = pt(point);
        if (p != null) p.y = y;
    }
}
