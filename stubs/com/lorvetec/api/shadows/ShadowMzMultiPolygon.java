// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzMultiPolygon
// that the program calls.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzMultiPolygon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzMultiPolygon.class, isInAndroidSdk = false)
public class ShadowMzMultiPolygon {

    static Geo.MultiPoly multi(long h) {
        return Handles.get(h, Geo.MultiPoly.class);
    }

    @Implementation
    protected static long mzMultiPolygon_Create() {
        return Handles.put(new Geo.MultiPoly());
    }

    /** An outer ring (counter-clockwise or the first) starts a polygon; a ring inside the last polygon becomes its hole. */
    @Implementation
    protected static int mzMultiPolygon_AddRing(long multiPolygon, long aRing) {
        Geo.MultiPoly m = multi(multiPolygon);
        Geo.Path r = Handles.get(aRing, Geo.Path.class);
        if (m == null || r == null) return 0;
        Geo.Ring ring = ShadowMzPolygon.ringOf(r);
        if (!m.polys.isEmpty()) {
            Geo.Poly last = m.polys.get(m.polys.size() - 1);
            if (!ring.toJts().isEmpty() && last.toJts().contains(ring.toJts())) {
                last.rings.add(ring);
                return 1;
            }
        }
        Geo.Poly p = new Geo.Poly();
        p.srid = m.srid;
        p.rings.add(ring);
        m.polys.add(p);
        return 1;
    }


    @Implementation
    protected static long mzMultiPolygon_GetPolygon(long multiPolygon, int index) {
        Geo.MultiPoly m = multi(multiPolygon);
        return m == null || index < 0 || index >= m.polys.size() ? 0 : Handles.put(m.polys.get(index));
    }

    @Implementation
    protected static int mzMultiPolygon_GetPolygonCount(long multiPolygon) {
        Geo.MultiPoly m = multi(multiPolygon);
        return m == null ? 0 : m.polys.size();
    }

    @Implementation
    protected static double mzMultiPolygon_GetArea(long multiPolygon) {
        Geo.MultiPoly m = multi(multiPolygon);
        double a = 0;
        if (m != null) for (Geo.Poly p : m.polys) a += p.area();
        return a;
    }

    @Implementation
    protected static double mzMultiPolygon_GetAreaEx(long multiPolygon, int zoneWidth) {
        Geo.MultiPoly m = multi(multiPolygon);
        double a = 0;
        if (m != null) for (Geo.Poly p : m.polys) a += Srs.zoneArea(p, zoneWidth);
        return a;
    }

    @Implementation
    protected static double mzMultiPolygon_GetLength(long multiPolygon) {
        Geo.MultiPoly m = multi(multiPolygon);
        double d = 0;
        if (m != null) for (Geo.Poly p : m.polys) d += p.length();
        return d;
    }

    /**
     * Length in metres in a Gauss-Kruger zone of the given width (3 or 6 degrees), as GetAreaEx: the
     * program calls it with a zone width (SketchTool, GeoLine/GeoPolygon.getLengthEx(ZoneType)).
     */
    @Implementation
    protected static double mzMultiPolygon_GetLengthEx(long multiPolygon, int zoneWidth) {
        Geo.MultiPoly m = multi(multiPolygon);
        return m == null ? 0 : Srs.zoneLength(m, zoneWidth);
    }
}
