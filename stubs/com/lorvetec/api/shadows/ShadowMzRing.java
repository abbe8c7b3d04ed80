// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzRing that the
// program calls.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzRing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzRing.class, isInAndroidSdk = false)
public class ShadowMzRing {

    @Implementation
    protected static long mzRing_Create() {
        return Handles.put(new Geo.Ring());
    }

    @Implementation
    protected static long mzRing_CreateI(int pointCount) {
        return Handles.put(new Geo.Ring());
    }

    @Implementation
    protected static int mzRing_AddPoint(long ptr, long pointPtr) {
        Geo.Pt p = ShadowMzPoint.pt(pointPtr);
        return p == null ? 0 : ShadowMzPath.addPoint(Handles.get(ptr, Geo.Ring.class), p.x, p.y);
    }

    @Implementation
    protected static int mzRing_AddPoint_ByXY(long ptr, double x, double y) {
        return ShadowMzPath.addPoint(Handles.get(ptr, Geo.Ring.class), x, y);
    }

    @Implementation
    protected static int mzRing_RemovePoint(long ptr, int pointIndex) {
        return ShadowMzPath.removePoint(Handles.get(ptr, Geo.Ring.class), pointIndex);
    }

    @Implementation
    protected static double mzRing_GetArea(long ptr) {
        Geo.Ring r = Handles.get(ptr, Geo.Ring.class);
        return r == null ? 0 : r.area();
    }
}
