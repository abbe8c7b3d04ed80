// Stand-in for the native GIS engine (its libraries cannot be had): the spatial analysis natives of
// mzSpatialAnylize that the program calls, done with JTS.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzSpatialAnylize;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.polygonize.Polygonizer;
import org.locationtech.jts.operation.union.UnaryUnionOp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(value = mzSpatialAnylize.class, isInAndroidSdk = false)
public class ShadowMzSpatialAnylize {

    private static Geometry jts(long h) {
        Geo g = Geo.of(h);
        return g == null ? null : g.toJts();
    }

    private static long put(Geometry g, long src) {
        if (g == null || g.isEmpty()) return 0;
        Geo r = Geo.result(g, Geo.of(src));
        return r == null ? 0 : Handles.put(r);
    }

    private static long putSet(List<Geometry> parts, long src) {
        Geo.GeoSet s = new Geo.GeoSet();
        for (Geometry p : parts) {
            Geo r = Geo.result(p, Geo.of(src));
            if (r != null && !p.isEmpty()) s.items.add(r);
        }
        return s.items.isEmpty() ? 0 : Handles.put(s);
    }

    private static List<Geometry> parts(Geometry g) {
        List<Geometry> l = new ArrayList<>();
        if (g == null) return l;
        for (int i = 0; i < g.getNumGeometries(); i++) if (!g.getGeometryN(i).isEmpty()) l.add(g.getGeometryN(i));
        return l;
    }

    private static Geometry union(Geo.GeoSet s) {
        List<Geometry> l = new ArrayList<>();
        for (Geo g : s.items) l.add(g.toJts());
        return l.isEmpty() ? null : UnaryUnionOp.union(l);
    }

    @Implementation
    protected static double mzSpatialAnylize_Distance(long src, long target, int distanceType) {
        Geometry a = jts(src), b = jts(target);
        if (a == null || b == null) return -1;
        if (distanceType == mzSpatialAnylize.mzDistanceFarest) {
            double d = 0;
            for (org.locationtech.jts.geom.Coordinate c : a.getCoordinates())
                d = Math.max(d, Geo.FACTORY.createPoint(c).distance(b));
            return d;
        }
        return a.distance(b);
    }

    /** Pieces of src on either side of cut: polygons split along the line, lines split where they cross it. */
    @Implementation
    protected static long mzSpatialAnylize_Cut(long src, long cut, double pixelSize) {
        Geometry a = jts(src), b = jts(cut);
        if (a == null || b == null) return 0;
        List<Geometry> pieces = new ArrayList<>();
        if (a.getDimension() == 2) {
            Polygonizer pz = new Polygonizer();
            pz.add(a.getBoundary().union(b));
            for (Object o : pz.getPolygons()) {
                Polygon p = (Polygon) o;
                if (a.contains(p.getInteriorPoint())) pieces.add(p);
            }
        } else if (a.getDimension() == 1) {
            pieces.addAll(parts(a.difference(b)));
        }
        return pieces.size() < 2 ? 0 : putSet(pieces, src);
    }

    @Implementation
    protected static long mzSpatialAnylize_Intersect(long left, long right, double pixelSize) {
        Geometry a = jts(left), b = jts(right);
        if (a == null || b == null) return 0;
        return putSet(parts(a.intersection(b)), left);
    }

    @Implementation
    protected static long mzSpatialAnylize_Union(long left, long right, double pixelSize) {
        Geometry a = jts(left), b = jts(right);
        return a == null || b == null ? 0 : put(a.union(b), left);
    }

    @Implementation
    protected static long mzSpatialAnylize_Difference(long left, long right, double pixelSize) {
        Geometry a = jts(left), b = jts(right);
        return a == null || b == null ? 0 : put(a.difference(b), left);
    }

    @Implementation
    protected static long mzSpatialAnylize_PolygonTopoIntersect(long ptr, double pixelSize) {
        Geo.GeoSet s = ShadowMzGeometrySet.set(ptr);
        if (s == null || s.items.isEmpty()) return 0;
        Geometry r = s.items.get(0).toJts();
        for (int i = 1; i < s.items.size(); i++) r = r.intersection(s.items.get(i).toJts());
        return put(r, Handles.put(s.items.get(0)));
    }

    @Implementation
    protected static long mzSpatialAnylize_PolygonTopoUnion(long ptr, double pixelSize) {
        Geo.GeoSet s = ShadowMzGeometrySet.set(ptr);
        if (s == null || s.items.isEmpty()) return 0;
        return put(union(s), Handles.put(s.items.get(0)));
    }

    @Implementation
    protected static long mzSpatialAnylize_PolygonTopoDifference(long leftPolygon, long rightPolygon, double pixelSize) {
        Geo.GeoSet l = ShadowMzGeometrySet.set(leftPolygon), r = ShadowMzGeometrySet.set(rightPolygon);
        if (l == null || r == null || l.items.isEmpty()) return 0;
        Geometry a = union(l), b = union(r);
        return put(b == null ? a : a.difference(b), Handles.put(l.items.get(0)));
    }

    @Implementation
    protected static int mzSpatialAnylize_IsEquals(long left, long right, double pixelSize) {
        Geometry a = jts(left), b = jts(right);
        return a != null && b != null && a.equalsTopo(b) ? 1 : 0;
    }

    @Implementation
    protected static int mzSpatialAnylize_IsIntersect(long left, long right, double pixelSize) {
        Geometry a = jts(left), b = jts(right);
        return a != null && b != null && a.intersects(b) ? 1 : 0;
    }

    @Implementation
    protected static int mzSpatialAnylize_IsContains(long left, long right, double pixelSize) {
        Geometry a = jts(left), b = jts(right);
        return a != null && b != null && a.contains(b) ? 1 : 0;
    }

    @Implementation
    protected static int mzSpatialAnylize_IsDisjoint(long left, long right, double pixelSize) {
        Geometry a = jts(left), b = jts(right);
        return a != null && b != null && a.disjoint(b) ? 1 : 0;
    }

    @Implementation
    protected static int mzSpatialAnylize_IsTouches(long left, long right, double pixelSize) {
        Geometry a = jts(left), b = jts(right);
        return a != null && b != null && a.touches(b) ? 1 : 0;
    }

    @Implementation
    protected static int mzSpatialAnylize_IsCrosses(long left, long right, double pixelSize) {
        Geometry a = jts(left), b = jts(right);
        return a != null && b != null && a.crosses(b) ? 1 : 0;
    }

    @Implementation
    protected static int mzSpatialAnylize_IsWithin(long left, long right, double pixelSize) {
        Geometry a = jts(left), b = jts(right);
        return a != null && b != null && a.within(b) ? 1 : 0;
    }

    @Implementation
    protected static int mzSpatialAnylize_IsOverlaps(long left, long right, double pixelSize) {
        Geometry a = jts(left), b = jts(right);
        return a != null && b != null && a.overlaps(b) ? 1 : 0;
    }

    @Implementation
    protected static void mzSpatialAnylize_Move(long src, double dx, double dy) {
        Geo g = Geo.of(src);
        if (g != null) g.map(v -> {
            v[0] += dx;
            v[1] += dy;
        });
    }

    /** Reflects src across the line through (x1, y1) and (x2, y2). */
    @Implementation
    protected static void mzSpatialAnylize_Mirror(long src, double x1, double y1, double x2, double y2) {
        Geo g = Geo.of(src);
        double dx = x2 - x1, dy = y2 - y1, len2 = dx * dx + dy * dy;
        if (g == null || len2 == 0) return;
        g.map(v -> {
            double t = ((v[0] - x1) * dx + (v[1] - y1) * dy) / len2;
            double px = x1 + t * dx, py = y1 + t * dy;
            v[0] = 2 * px - v[0];
            v[1] = 2 * py - v[1];
        });
    }

    /** Breaks src into simple parts: lines noded where they cross themselves, polygons made valid. */
    @Implementation
    protected static long mzSpatialAnylize_Simplify(long ptr) {
        Geometry a = jts(ptr);
        if (a == null) return 0;
        Geometry r = a.getDimension() == 2 ? a.buffer(0) : a.getDimension() == 1 ? UnaryUnionOp.union(a) : a;
        return put(r, ptr);
    }

    /** Hits within distance_Tolerance: vertices (mzHitTestVertex), edges (mzHitTestBoundary), the shape itself (mzHitTestSimple). */
    @Implementation
    protected static long mzSpatialAnylize_HitTest(long src, long pointPtr, double tol, int hitType) {
        Geo g = Geo.of(src);
        Geo.Pt p = ShadowMzPoint.pt(pointPtr);
        if (g == null || p == null) return 0;
        Hits hits = new Hits();
        List<Geo.Poly> polys = new ArrayList<>();
        List<Geo.Path> paths = new ArrayList<>();
        if (g instanceof Geo.Poly) polys.add((Geo.Poly) g);
        if (g instanceof Geo.MultiPoly) polys.addAll(((Geo.MultiPoly) g).polys);
        if (g instanceof Geo.Path) paths.add((Geo.Path) g);
        if (g instanceof Geo.MultiPath) paths.addAll(((Geo.MultiPath) g).paths);
        for (int pi = 0; pi < polys.size(); pi++)
            for (int ri = 0; ri < polys.get(pi).rings.size(); ri++) hitPath(hits, polys.get(pi).rings.get(ri), true, pi, ri, p, tol, hitType);
        for (int li = 0; li < paths.size(); li++) hitPath(hits, paths.get(li), paths.get(li) instanceof Geo.Ring, -1, li, p, tol, hitType);
        if (g instanceof Geo.Pt || g instanceof Geo.MultiPt) {
            List<Geo.Pt> pts = g instanceof Geo.Pt ? java.util.Collections.singletonList((Geo.Pt) g) : ((Geo.MultiPt) g).pts;
            for (int i = 0; i < pts.size(); i++)
                if (Math.hypot(pts.get(i).x - p.x, pts.get(i).y - p.y) <= tol) hits.items.add(new Hit(true, i, -1, -1));
        }
        if (hits.items.isEmpty() && (hitType & mzSpatialAnylize.mzHitTestSimple) != 0 && g.toJts().isWithinDistance(p.toJts(), tol))
            hits.items.add(new Hit(false, -1, -1, -1));
        return Handles.put(hits);
    }

    private static void hitPath(Hits hits, Geo.Path path, boolean closed, int poly, int pathIndex, Geo.Pt p, double tol, int type) {
        List<double[]> pts = path.points();
        if ((type & mzSpatialAnylize.mzHitTestVertex) != 0) {
            for (int i = 0; i < pts.size(); i++)
                if (Math.hypot(pts.get(i)[0] - p.x, pts.get(i)[1] - p.y) <= tol) {
                    hits.items.add(new Hit(true, i, pathIndex, poly));
                    return;
                }
        }
        if ((type & mzSpatialAnylize.mzHitTestBoundary) != 0) {
            int n = closed ? pts.size() : pts.size() - 1;
            for (int i = 0; i < n; i++) {
                double[] a = pts.get(i), b = pts.get((i + 1) % pts.size());
                org.locationtech.jts.geom.LineSegment s = new org.locationtech.jts.geom.LineSegment(a[0], a[1], b[0], b[1]);
                if (s.distance(new org.locationtech.jts.geom.Coordinate(p.x, p.y)) <= tol) {
                    hits.items.add(new Hit(false, i, pathIndex, poly));
                    return;
                }
            }
        }
    }

    /** One hit of a hit test. */
    public static final class Hit {
        final boolean atPoint;
        final int point, path, polygon;

        public Hit(boolean atPoint, int point, int path, int polygon) {
            this.atPoint = atPoint;
            this.point = point;
            this.path = path;
            this.polygon = polygon;
        }
    }

    /** The hits of a hit test. */
    public static final class Hits {
        final List<Hit> items = new ArrayList<>();
    }
}
