// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzPath that the
// program calls (and that mzRing, a closed path, shares).
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzPath;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(value = mzPath.class, isInAndroidSdk = false)
public class ShadowMzPath {

    static Geo.Path path(long h) {
        return Handles.get(h, Geo.Path.class);
    }

    @Implementation
    protected static long mzPath_Create() {
        return Handles.put(new Geo.Path());
    }

    @Implementation
    protected static long mzPath_CreateI(int nMaxSize) {
        return Handles.put(new Geo.Path());
    }

    static int addPoint(Geo.Path p, double x, double y) {
        if (p == null) return 0;
        p.last().add(new double[]{x, y});
        return 1;
    }

    @Implementation
    protected static int mzPath_AddPoint(long path, long pt) {
        Geo.Pt p = ShadowMzPoint.pt(pt);
        return p == null ? 0 : addPoint(path(path), p.x, p.y);
    }

    @Implementation
    protected static int mzPath_AddPoint_ByXY(long path, double x, double y) {
        return addPoint(path(path), x, y);
    }

    @Implementation
    protected static int mzPath_GetPoint(long path, int index, long pt) {
        Geo.Path p = path(path);
        Geo.Pt out = ShadowMzPoint.pt(pt);
        if (p == null || out == null) return 0;
        int[] at = p.locate(index);
        if (at == null) return 0;
        double[] v = p.segs.get(at[0]).get(at[1]);
        out.x = v[0];
        out.y = v[1];
        out.srid = p.srid;
        return 1;
    }

    @Implementation
    protected static int mzPath_GetPointCount(long path) {
        Geo.Path p = path(path);
        return p == null ? 0 : p.points().size();
    }

    @Implementation
    protected static double[] mzPath_GetPoints(long path) {
        Geo.Path p = path(path);
        if (p == null) return new double[0];
        List<double[]> all = p.points();
        double[] r = new double[all.size() * 2];
        for (int i = 0; i < all.size(); i++) {
            r[2 * i] = all.get(i)[0];
            r[2 * i + 1] = all.get(i)[1];
        }
        return r;
    }

    static int removePoint(Geo.Path p, int index) {
        if (p == null) return 0;
        int[] at = p.locate(index);
        if (at == null) return 0;
        p.segs.get(at[0]).remove(at[1]);
        return 1;
    }

    @Implementation
    protected static int mzPath_RemovePoint(long path, int index) {
        return removePoint(path(path), index);
    }

    @Implementation
    protected static int mzPath_IsClosed(long path) {
        Geo.Path p = path(path);
        if (p == null) return 0;
        List<double[]> all = p.points();
        if (all.size() < 2) return 0;
        double[] a = all.get(0), b = all.get(all.size() - 1);
        return a[0] == b[0] && a[1] == b[1] ? 1 : 0;
    }

    @Implementation
    protected static double mzPath_GetLength(long path) {
        Geo.Path p = path(path);
        if (p == null) return 0;
        double d = 0;
        for (List<double[]> s : p.segs) d += p.length(s, p instanceof Geo.Ring);
        return d;
    }

    /**
     * Length in metres in a Gauss-Kruger zone of the given width (3 or 6 degrees), as GetAreaEx: the
     * program calls it with a zone width (SketchTool, GeoLine/GeoPolygon.getLengthEx(ZoneType)).
     */
    @Implementation
    protected static double mzPath_GetLengthEx(long path, int zoneWidth) {
        Geo.Path p = path(path);
        return p == null ? 0 : Srs.zoneLength(p, zoneWidth);
    }

    @Implementation
    protected boolean mzPath_ReplaceAllPoints(long path, int nSize, double[] pts) {
        Geo.Path p = path(path);
        if (p == null || pts == null || pts.length < 2 * nSize) return false;
        p.segs.clear();
        p.segs.add(new ArrayList<>());
        for (int i = 0; i < nSize; i++) p.last().add(new double[]{pts[2 * i], pts[2 * i + 1]});
        return true;
    }
}
