// Stand-in for the native GIS engine (its libraries cannot be had): the natives of
// mzMultiLineString that the program calls.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzMultiLineString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzMultiLineString.class, isInAndroidSdk = false)
public class ShadowMzMultiLineString {

    static Geo.MultiPath multi(long h) {
        return Handles.get(h, Geo.MultiPath.class);
    }

    @Implementation
    protected static long mzMultiLineString_Create() {
        return Handles.put(new Geo.MultiPath());
    }

    @Implementation
    protected static int mzMultiLineString_AddPath(long multiLineString, long aLine) {
        Geo.MultiPath m = multi(multiLineString);
        Geo.Path p = Handles.get(aLine, Geo.Path.class);
        if (m == null || p == null) return 0;
        Geo.Path c = new Geo.Path();
        c.segs.clear();
        c.segs.addAll(((Geo.Path) p.copy()).segs);
        c.srid = p.srid;
        m.paths.add(c);
        return 1;
    }

    @Implementation
    protected static long mzMultiLineString_GetPath(long multiLineString, int index) {
        Geo.MultiPath m = multi(multiLineString);
        return m == null || index < 0 || index >= m.paths.size() ? 0 : Handles.put(m.paths.get(index));
    }

    @Implementation
    protected static int mzMultiLineString_GetPathCount(long multiLineString) {
        Geo.MultiPath m = multi(multiLineString);
        return m == null ? 0 : m.paths.size();
    }

    @Implementation
    protected static double mzMultiLineString_GetLength(long multiLineString) {
        Geo.MultiPath m = multi(multiLineString);
        return m == null ? 0 : m.toJts().getLength();
    }

    /**
     * Length in metres in a Gauss-Kruger zone of the given width (3 or 6 degrees), as GetAreaEx: the
     * program calls it with a zone width (SketchTool, GeoLine/GeoPolygon.getLengthEx(ZoneType)).
     */
    @Implementation
    protected static double mzMultiLineString_GetLengthEx(long multiLineString, int zoneWidth) {
        Geo.MultiPath m = multi(multiLineString);
        return m == null ? 0 : Srs.zoneLength(m, zoneWidth);
    }
}
