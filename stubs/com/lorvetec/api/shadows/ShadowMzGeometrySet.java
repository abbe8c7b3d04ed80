// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzGeometrySet
// that the program calls.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzGeometrySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzGeometrySet.class, isInAndroidSdk = false)
public class ShadowMzGeometrySet {

    static Geo.GeoSet set(long h) {
        return Handles.get(h, Geo.GeoSet.class);
    }

    @Implementation
    protected static long mzGeometrySet_Create(int n) {
        return Handles.put(new Geo.GeoSet());
    }

    @Implementation
    protected static void mzGeometrySet_Destory(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected static int mzGeometrySet_AddGeometry(long ptr, long gptr) {
        Geo.GeoSet s = set(ptr);
        Geo g = Geo.of(gptr);
        if (s == null || g == null) return 0;
        s.items.add(g.copy());
        return 1;
    }

    @Implementation
    protected static int mzGeometrySet_GetGeometryCount(long ptr) {
        Geo.GeoSet s = set(ptr);
        return s == null ? 0 : s.items.size();
    }

    @Implementation
    protected static long mzGeometrySet_GetGeometry(long ptr, int nIndex) {
        Geo.GeoSet s = set(ptr);
        return s == null || nIndex >= s.items.size() ? 0 : Handles.put(s.items.get(nIndex));
    }

    @Implementation
    protected static void mzGeometrySet_ReCalBound(long ptr) {
        Geo.GeoSet s = set(ptr);
        if (s != null) s.recalc();
    }

    @Implementation
    protected static void mzGeometrySet_GetEnvelope(long ptr, long nAddres) {
        Geo.GeoSet s = set(ptr);
        Geo.Env e = Handles.get(nAddres, Geo.Env.class);
        if (s == null || e == null) return;
        s.recalc();
        e.set(s.bounds.envelope());
    }
}
