// Stand-in for the native GIS engine (its libraries cannot be had): the mutable geometry model
// that the geometry natives work on, with JTS doing the operations and WKB/WKT coding.
package com.lorvetec.api.shadows;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;

import java.util.ArrayList;
import java.util.List;

public abstract class Geo {
    public static final int NULL = 0, POINT = 1, MULTIPOINT = 2, PATH = 3, RING = 4, MULTIPATH = 5,
            POLYGON = 6, MULTIPOLYGON = 7, ENVELOPE = 8;
    static final GeometryFactory FACTORY = new GeometryFactory();

    public int srid;
    public double tolerance;

    public abstract int type();

    public abstract int dimension();

    public abstract Geo copy();

    /** Applies op to every coordinate in place. */
    public abstract void map(XY op);

    public abstract Geometry toJts();

    public interface XY {
        /** Takes {x, y} and writes the new values into it. */
        void apply(double[] xy);
    }

    Geo base(Geo from) {
        srid = from.srid;
        tolerance = from.tolerance;
        return this;
    }

    public Envelope envelope() {
        return toJts().getEnvelopeInternal();
    }

    public boolean isEmpty() {
        return toJts().isEmpty();
    }

    public void setEmpty() {
    }

    public static Geo of(long h) {
        return Handles.get(h, Geo.class);
    }

    // ---------------------------------------------------------------- point
    public static final class Pt extends Geo {
        public double x, y;

        public Pt(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public int type() { return POINT; }

        public int dimension() { return 0; }

        public Geo copy() { return new Pt(x, y).base(this); }

        public void map(XY op) {
            double[] v = {x, y};
            op.apply(v);
            x = v[0];
            y = v[1];
        }

        public Geometry toJts() { return FACTORY.createPoint(new Coordinate(x, y)); }
    }

    // ---------------------------------------------------------------- path: one or more segments
    public static class Path extends Geo {
        public final List<List<double[]>> segs = new ArrayList<>();

        public Path() {
            segs.add(new ArrayList<>());
        }

        public int type() { return PATH; }

        public int dimension() { return 1; }

        public Geo copy() {
            Path p = this instanceof Ring ? new Ring() : new Path();
            p.segs.clear();
            for (List<double[]> s : segs) {
                List<double[]> c = new ArrayList<>();
                for (double[] v : s) c.add(v.clone());
                p.segs.add(c);
            }
            return p.base(this);
        }

        public void map(XY op) {
            for (List<double[]> s : segs) for (double[] v : s) op.apply(v);
        }

        public List<double[]> last() {
            return segs.get(segs.size() - 1);
        }

        /** All points of all segments, in order. */
        public List<double[]> points() {
            List<double[]> all = new ArrayList<>();
            for (List<double[]> s : segs) all.addAll(s);
            return all;
        }

        /** {segment, index in segment} of the global point index, or null. */
        public int[] locate(int index) {
            if (index < 0) return null;
            for (int i = 0; i < segs.size(); i++) {
                if (index < segs.get(i).size()) return new int[]{i, index};
                index -= segs.get(i).size();
            }
            return null;
        }

        public void setEmpty() {
            segs.clear();
            segs.add(new ArrayList<>());
        }

        static Coordinate[] coords(List<double[]> s, boolean close) {
            List<Coordinate> c = new ArrayList<>();
            for (double[] v : s) c.add(new Coordinate(v[0], v[1]));
            if (close && !c.isEmpty() && !c.get(0).equals2D(c.get(c.size() - 1))) c.add(new Coordinate(c.get(0)));
            return c.toArray(new Coordinate[0]);
        }

        static LineString line(List<double[]> s) {
            Coordinate[] c = coords(s, false);
            if (c.length == 1) c = new Coordinate[]{c[0], new Coordinate(c[0])};
            return FACTORY.createLineString(c);
        }

        public Geometry toJts() {
            List<LineString> lines = new ArrayList<>();
            for (List<double[]> s : segs) if (!s.isEmpty()) lines.add(line(s));
            if (lines.isEmpty()) return FACTORY.createLineString();
            if (lines.size() == 1) return lines.get(0);
            return FACTORY.createMultiLineString(lines.toArray(new LineString[0]));
        }

        public double length(List<double[]> s, boolean close) {
            double d = 0;
            for (int i = 1; i < s.size(); i++) d += Math.hypot(s.get(i)[0] - s.get(i - 1)[0], s.get(i)[1] - s.get(i - 1)[1]);
            if (close && s.size() > 2) {
                double[] a = s.get(s.size() - 1), b = s.get(0);
                d += Math.hypot(a[0] - b[0], a[1] - b[1]);
            }
            return d;
        }
    }

    // ---------------------------------------------------------------- ring: a closed path
    public static final class Ring extends Path {
        public int type() { return RING; }

        public int dimension() { return 2; }

        public LinearRing linearRing() {
            Coordinate[] c = coords(points(), true);
            if (c.length < 4) return FACTORY.createLinearRing();
            return FACTORY.createLinearRing(c);
        }

        public Geometry toJts() {
            LinearRing r = linearRing();
            return r.isEmpty() ? FACTORY.createPolygon() : FACTORY.createPolygon(r);
        }

        /** Signed shoelace area: positive when counter-clockwise. */
        public double signedArea() {
            List<double[]> p = points();
            double s = 0;
            for (int i = 0; i < p.size(); i++) {
                double[] a = p.get(i), b = p.get((i + 1) % p.size());
                s += a[0] * b[1] - b[0] * a[1];
            }
            return s / 2;
        }

        public double area() { return Math.abs(signedArea()); }
    }

    // ---------------------------------------------------------------- polygon: rings, first is the exterior
    public static final class Poly extends Geo {
        public final List<Ring> rings = new ArrayList<>();

        public int type() { return POLYGON; }

        public int dimension() { return 2; }

        public Geo copy() {
            Poly p = new Poly();
            for (Ring r : rings) p.rings.add((Ring) r.copy());
            return p.base(this);
        }

        public void map(XY op) { for (Ring r : rings) r.map(op); }

        public void setEmpty() { rings.clear(); }

        public Geometry toJts() {
            if (rings.isEmpty() || rings.get(0).linearRing().isEmpty()) return FACTORY.createPolygon();
            List<LinearRing> holes = new ArrayList<>();
            for (int i = 1; i < rings.size(); i++) if (!rings.get(i).linearRing().isEmpty()) holes.add(rings.get(i).linearRing());
            return FACTORY.createPolygon(rings.get(0).linearRing(), holes.toArray(new LinearRing[0]));
        }

        /** The exterior ring's area less the inner rings' areas. */
        public double area() {
            double a = 0;
            for (int i = 0; i < rings.size(); i++) a += i == 0 ? rings.get(i).area() : -rings.get(i).area();
            return a;
        }

        public double length() {
            double d = 0;
            for (Ring r : rings) d += r.length(r.points(), true);
            return d;
        }
    }

    // ---------------------------------------------------------------- collections
    public static final class MultiPt extends Geo {
        public final List<Pt> pts = new ArrayList<>();

        public int type() { return MULTIPOINT; }

        public int dimension() { return 0; }

        public Geo copy() {
            MultiPt m = new MultiPt();
            for (Pt p : pts) m.pts.add((Pt) p.copy());
            return m.base(this);
        }

        public void map(XY op) { for (Pt p : pts) p.map(op); }

        public void setEmpty() { pts.clear(); }

        public Geometry toJts() {
            Point[] a = new Point[pts.size()];
            for (int i = 0; i < a.length; i++) a[i] = (Point) pts.get(i).toJts();
            return FACTORY.createMultiPoint(a);
        }
    }

    public static final class MultiPath extends Geo {
        public final List<Path> paths = new ArrayList<>();

        public int type() { return MULTIPATH; }

        public int dimension() { return 1; }

        public Geo copy() {
            MultiPath m = new MultiPath();
            for (Path p : paths) m.paths.add((Path) p.copy());
            return m.base(this);
        }

        public void map(XY op) { for (Path p : paths) p.map(op); }

        public void setEmpty() { paths.clear(); }

        public Geometry toJts() {
            List<LineString> lines = new ArrayList<>();
            for (Path p : paths) for (List<double[]> s : p.segs) if (!s.isEmpty()) lines.add(Path.line(s));
            return FACTORY.createMultiLineString(lines.toArray(new LineString[0]));
        }
    }

    public static final class MultiPoly extends Geo {
        public final List<Poly> polys = new ArrayList<>();

        public int type() { return MULTIPOLYGON; }

        public int dimension() { return 2; }

        public Geo copy() {
            MultiPoly m = new MultiPoly();
            for (Poly p : polys) m.polys.add((Poly) p.copy());
            return m.base(this);
        }

        public void map(XY op) { for (Poly p : polys) p.map(op); }

        public void setEmpty() { polys.clear(); }

        public Geometry toJts() {
            List<Polygon> a = new ArrayList<>();
            for (Poly p : polys) {
                Geometry g = p.toJts();
                if (!g.isEmpty()) a.add((Polygon) g);
            }
            return FACTORY.createMultiPolygon(a.toArray(new Polygon[0]));
        }
    }

    public static final class Env extends Geo {
        public double xmin, ymin, xmax, ymax;

        public Env(double xmin, double ymin, double xmax, double ymax) {
            this.xmin = xmin;
            this.ymin = ymin;
            this.xmax = xmax;
            this.ymax = ymax;
        }

        public int type() { return ENVELOPE; }

        public int dimension() { return 2; }

        public Geo copy() { return new Env(xmin, ymin, xmax, ymax).base(this); }

        public void map(XY op) {
            double[] a = {xmin, ymin}, b = {xmax, ymax};
            op.apply(a);
            op.apply(b);
            xmin = Math.min(a[0], b[0]);
            xmax = Math.max(a[0], b[0]);
            ymin = Math.min(a[1], b[1]);
            ymax = Math.max(a[1], b[1]);
        }

        public void setEmpty() { xmin = ymin = xmax = ymax = 0; }

        public Envelope envelope() { return new Envelope(xmin, xmax, ymin, ymax); }

        public boolean isEmpty() { return xmax < xmin || ymax < ymin; }

        public Geometry toJts() { return FACTORY.toGeometry(envelope()); }

        public void set(Envelope e) {
            if (e.isNull()) {
                setEmpty();
                return;
            }
            xmin = e.getMinX();
            ymin = e.getMinY();
            xmax = e.getMaxX();
            ymax = e.getMaxY();
        }
    }

    /** A list of geometries, as mzGeometrySet holds them. */
    public static final class GeoSet {
        public final List<Geo> items = new ArrayList<>();
        public final Env bounds = new Env(0, 0, 0, 0);

        public void recalc() {
            Envelope e = new Envelope();
            for (Geo g : items) e.expandToInclude(g.envelope());
            bounds.set(e);
        }
    }

    // ---------------------------------------------------------------- from JTS
    public static Geo fromJts(Geometry g) {
        if (g == null) return null;
        if (g instanceof Point) {
            if (g.isEmpty()) return new Pt(0, 0);
            return new Pt(((Point) g).getX(), ((Point) g).getY());
        }
        if (g instanceof LinearRing) {
            Ring r = new Ring();
            fill(r.last(), g.getCoordinates(), true);
            return r;
        }
        if (g instanceof LineString) {
            Path p = new Path();
            fill(p.last(), g.getCoordinates(), false);
            return p;
        }
        if (g instanceof Polygon) {
            Polygon pg = (Polygon) g;
            Poly p = new Poly();
            if (pg.isEmpty()) return p;
            p.rings.add((Ring) fromJts(pg.getExteriorRing()));
            for (int i = 0; i < pg.getNumInteriorRing(); i++) p.rings.add((Ring) fromJts(pg.getInteriorRingN(i)));
            return p;
        }
        if (g instanceof MultiPoint) {
            MultiPt m = new MultiPt();
            for (int i = 0; i < g.getNumGeometries(); i++) m.pts.add((Pt) fromJts(g.getGeometryN(i)));
            return m;
        }
        if (g instanceof MultiLineString) {
            MultiPath m = new MultiPath();
            for (int i = 0; i < g.getNumGeometries(); i++) m.paths.add((Path) fromJts(g.getGeometryN(i)));
            return m;
        }
        if (g instanceof MultiPolygon) {
            MultiPoly m = new MultiPoly();
            for (int i = 0; i < g.getNumGeometries(); i++) m.polys.add((Poly) fromJts(g.getGeometryN(i)));
            return m;
        }
        if (g instanceof GeometryCollection) {
            // Keeps the parts of the highest dimension, as one geometry.
            int dim = g.getDimension();
            List<Geometry> parts = new ArrayList<>();
            for (int i = 0; i < g.getNumGeometries(); i++) if (g.getGeometryN(i).getDimension() == dim) parts.add(g.getGeometryN(i));
            Geometry u = FACTORY.buildGeometry(parts);
            return u instanceof GeometryCollection && !(u instanceof MultiPoint || u instanceof MultiLineString || u instanceof MultiPolygon)
                    ? null : fromJts(u);
        }
        return null;
    }

    private static void fill(List<double[]> to, Coordinate[] cs, boolean dropClosing) {
        int n = cs.length;
        if (dropClosing && n > 1 && cs[0].equals2D(cs[n - 1])) n--;
        for (int i = 0; i < n; i++) to.add(new double[]{cs[i].x, cs[i].y});
    }

    /** A result geometry of the engine: JTS result back in the model, keeping srid and tolerance of src. */
    public static Geo result(Geometry g, Geo src) {
        Geo r = fromJts(g);
        if (r != null && src != null) {
            r.srid = src.srid;
            r.tolerance = src.tolerance;
        }
        return r;
    }

    public static byte[] toWkb(Geo g) {
        return new WKBWriter(2).write(g.toJts());
    }

    public static Geo fromWkb(byte[] b) {
        if (b == null || b.length == 0) return null;
        try {
            return fromJts(new WKBReader(FACTORY).read(b));
        } catch (Exception e) {
            return null;
        }
    }

    public static String toWkt(Geo g) {
        return new WKTWriter().write(g.toJts());
    }

    public static Geo fromWkt(String s) {
        try {
            return fromJts(new WKTReader(FACTORY).read(s));
        } catch (Exception e) {
            return null;
        }
    }
}
