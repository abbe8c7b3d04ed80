// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzPolygon that
// the program calls.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzPolygon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzPolygon.class, isInAndroidSdk = false)
public class ShadowMzPolygon {

    static Geo.Poly poly(long h) {
        return Handles.get(h, Geo.Poly.class);
    }

    /** A ring made from the points of a path or ring (the polygon keeps its own copy). */
    static Geo.Ring ringOf(Geo.Path p) {
        Geo.Ring r = new Geo.Ring();
        r.last().clear();
        for (double[] v : p.points()) r.last().add(v.clone());
        // The closing point is implied by a ring.
        int n = r.last().size();
        if (n > 1 && r.last().get(0)[0] == r.last().get(n - 1)[0] && r.last().get(0)[1] == r.last().get(n - 1)[1]) r.last().remove(n - 1);
        r.srid = p.srid;
        return r;
    }

    @Implementation
    protected static long mzPolygon_Create() {
        return Handles.put(new Geo.Poly());
    }

    @Implementation
    protected static int mzPolygon_AddRing(long polygon, long aRing) {
        Geo.Poly p = poly(polygon);
        Geo.Path r = Handles.get(aRing, Geo.Path.class);
        if (p == null || r == null) return 0;
        p.rings.add(ringOf(r));
        return 1;
    }

    @Implementation
    protected static long mzPolygon_GetExteriorRing(long polygon) {
        Geo.Poly p = poly(polygon);
        return p == null || p.rings.isEmpty() ? 0 : Handles.put(p.rings.get(0));
    }

    @Implementation
    protected static long mzPolygon_GetInnerRing(long polygon, int index) {
        Geo.Poly p = poly(polygon);
        return p == null || index < 0 || index + 1 >= p.rings.size() ? 0 : Handles.put(p.rings.get(index + 1));
    }

    @Implementation
    protected static int mzPolygon_GetRingCount(long polygon) {
        Geo.Poly p = poly(polygon);
        return p == null ? 0 : p.rings.size();
    }

    @Implementation
    protected static double mzPolygon_GetArea(long polygon) {
        Geo.Poly p = poly(polygon);
        return p == null ? 0 : p.area();
    }

    /**
     * Area in square metres in a Gauss-Kruger zone of the given width (3 or 6 degrees). The program
     * calls it with a zone width (GeoPolygon.getAreaEx(ZoneType), for the area it shows), although
     * the wrapper's comment speaks of a ring index.
     */
    @Implementation
    protected static double mzPolygon_GetAreaEx(long polygon, int zoneWidth) {
        Geo.Poly p = poly(polygon);
        return p == null ? 0 : Srs.zoneArea(p, zoneWidth);
    }

    @Implementation
    protected static double mzPolygon_GetLength(long polygon) {
        Geo.Poly p = poly(polygon);
        return p == null ? 0 : p.length();
    }

    /**
     * Length in metres in a Gauss-Kruger zone of the given width (3 or 6 degrees), as GetAreaEx: the
     * program calls it with a zone width (SketchTool, GeoLine/GeoPolygon.getLengthEx(ZoneType)).
     */
    @Implementation
    protected static double mzPolygon_GetLengthEx(long polygon, int zoneWidth) {
        Geo.Poly p = poly(polygon);
        return p == null ? 0 : Srs.zoneLength(p, zoneWidth);
    }
}
