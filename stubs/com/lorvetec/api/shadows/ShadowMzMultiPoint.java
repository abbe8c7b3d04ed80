// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzMultiPoint
// that the program calls.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzMultiPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzMultiPoint.class, isInAndroidSdk = false)
public class ShadowMzMultiPoint {

    @Implementation
    protected static long mzMultiPoint_Create() {
        return Handles.put(new Geo.MultiPt());
    }

    @Implementation
    protected static int mzMultiPoint_AddPoint(long multiPoint, long pt) {
        Geo.Pt p = ShadowMzPoint.pt(pt);
        return p == null ? 0 : mzMultiPoint_AddPoint_ByXY(multiPoint, p.x, p.y);
    }

    @Implementation
    protected static int mzMultiPoint_AddPoint_ByXY(long multiPoint, double x, double y) {
        Geo.MultiPt m = Handles.get(multiPoint, Geo.MultiPt.class);
        if (m == null) return 0;
        m.pts.add(new Geo.Pt(x, y));
        return 1;
    }

    @Implementation
    protected static void mzMultiPoint_GetPoint(long multiPoint, int index, long pt) {
        Geo.MultiPt m = Handles.get(multiPoint, Geo.MultiPt.class);
        Geo.Pt out = ShadowMzPoint.pt(pt);
        if (m == null || out == null || index < 0 || index >= m.pts.size()) return;
        out.x = m.pts.get(index).x;
        out.y = m.pts.get(index).y;
        out.srid = m.srid;
    }

    @Implementation
    protected static int mzMultiPoint_GetPointCount(long multiPoint) {
        Geo.MultiPt m = Handles.get(multiPoint, Geo.MultiPt.class);
        return m == null ? 0 : m.pts.size();
    }
}
