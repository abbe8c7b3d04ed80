// Stand-in for the native GIS engine (its libraries cannot be had): spatial references and
// coordinate transforms through proj4j. Definitions come from the spatial_ref_sys table of the
// configured spatialreference.cfg (an SQLite file), else from proj4j's EPSG list.
package com.lorvetec.api.shadows;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class Srs {
    static final String CONFIG_NAME = "spatialreference.cfg";
    /** Path set through mzEnviroment: the cfg file itself or the folder that holds it. */
    static String configPath;

    private static final CRSFactory CRS = new CRSFactory();
    private static final CoordinateTransformFactory CTF = new CoordinateTransformFactory();
    private static Map<Integer, String> epsgList;

    private Srs() {
    }

    static File configFile() {
        if (configPath == null || configPath.isEmpty()) return null;
        File f = new File(configPath);
        if (f.isDirectory()) f = new File(f, CONFIG_NAME);
        return f.isFile() ? f : null;
    }

    /** The proj4 definition of srid, or null when it is not known. */
    public static synchronized String proj4(int srid) {
        if (srid <= 0) return null;
        String p = fromConfig(srid);
        if (p == null) p = epsg().get(srid);
        return p;
    }

    private static String fromConfig(int srid) {
        File f = configFile();
        if (f == null) return null;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select proj4text from spatial_ref_sys where srid = ?", new String[]{String.valueOf(srid)})) {
            if (c.moveToFirst() && c.getString(0) != null && !c.getString(0).trim().isEmpty()) return c.getString(0).trim();
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    private static synchronized Map<Integer, String> epsg() {
        if (epsgList != null) return epsgList;
        epsgList = new LinkedHashMap<>();
        try (InputStream in = Srs.class.getResourceAsStream("/proj4/nad/epsg")) {
            if (in == null) return epsgList;
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                if (!line.startsWith("<")) continue;
                int e = line.indexOf('>');
                try {
                    int code = Integer.parseInt(line.substring(1, e));
                    String def = line.substring(e + 1).replace("<>", "").trim();
                    epsgList.put(code, def);
                } catch (RuntimeException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return epsgList;
    }

    /** The WKT of srid: the srtext of the cfg file, else proj4j's EPSG WKT list; null when unknown. */
    public static synchronized String wkt(int srid) {
        File f = configFile();
        if (f != null) {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("select srtext from spatial_ref_sys where srid = ?", new String[]{String.valueOf(srid)})) {
                if (c.moveToFirst() && c.getString(0) != null && !c.getString(0).trim().isEmpty()) return c.getString(0).trim();
            } catch (RuntimeException ignored) {
            }
        }
        try (InputStream in = Srs.class.getResourceAsStream("/proj4/wkt/epsg.properties")) {
            if (in == null) return null;
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String prefix = srid + "=", line;
            while ((line = r.readLine()) != null) if (line.startsWith(prefix)) return line.substring(prefix.length()).trim();
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean isGeographic(int srid) {
        String p = proj4(srid);
        return p != null && (p.contains("+proj=longlat") || p.contains("+proj=latlong"));
    }

    /** The proj4 parameters as a set, without the ones that do not change the system. */
    static TreeSet<String> params(String proj4) {
        TreeSet<String> s = new TreeSet<>();
        for (String t : proj4.trim().split("\\s+")) {
            if (t.isEmpty() || t.equals("+no_defs") || t.equals("+units=m") || t.equals("+type=crs")) continue;
            if (t.startsWith("+towgs84=0,0,0,0,0,0,0") || t.startsWith("+towgs84=0,0,0")) continue;
            String[] kv = t.split("=", 2);
            if (kv.length == 2) {
                try {
                    double d = Double.parseDouble(kv[1]);
                    t = kv[0] + "=" + (d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d));
                } catch (NumberFormatException ignored) {
                }
            }
            s.add(t);
        }
        if (s.remove("+datum=WGS84")) s.add("+ellps=WGS84");
        return s;
    }

    /** The srid whose definition has the same parameters as proj4, or 0. The cfg file is asked first. */
    public static synchronized int sridOf(String proj4) {
        if (proj4 == null || proj4.trim().isEmpty()) return 0;
        TreeSet<String> want = params(proj4);
        File f = configFile();
        if (f != null) {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("select srid, proj4text from spatial_ref_sys", null)) {
                while (c.moveToNext()) if (c.getString(1) != null && params(c.getString(1)).equals(want)) return c.getInt(0);
            } catch (RuntimeException ignored) {
            }
        }
        for (Map.Entry<Integer, String> e : epsg().entrySet()) if (params(e.getValue()).equals(want)) return e.getKey();
        // Datum shifts aside (a WKT from a .prj often has none), the first system of the same shape.
        TreeSet<String> bare = withoutShift(want);
        for (Map.Entry<Integer, String> e : epsg().entrySet()) if (withoutShift(params(e.getValue())).equals(bare)) return e.getKey();
        return 0;
    }

    private static TreeSet<String> withoutShift(TreeSet<String> p) {
        TreeSet<String> r = new TreeSet<>();
        for (String t : p) if (!t.startsWith("+towgs84=") && !t.startsWith("+nadgrids=")) r.add(t);
        return r;
    }

    /** A transform between two srids, with Bursa-Wolf parameters (7) applied to the source when not all 0. */
    public static final class Transform {
        public int src, dst;
        public double[] params = new double[7];
        public double correctedX, correctedY;
        private CoordinateTransform ct;

        public boolean set(int src, int dst, double[] p) {
            this.src = src;
            this.dst = dst;
            if (p != null) params = Arrays.copyOf(p, 7);
            ct = null;
            if (src == dst) return proj4(src) != null;
            String a = proj4(src), b = proj4(dst);
            if (a == null || b == null) return false;
            boolean any = false;
            for (double v : params) any |= v != 0;
            if (any) {
                // The pair's parameters are the whole shift between the two: the source's datum gives
                // way to its ellipsoid with them (proj4j ignores +towgs84 beside +datum=WGS84), the
                // target's own shift is left out.
                a = a.replaceAll("\\+towgs84=\\S+", "").replace("+datum=WGS84", "+ellps=WGS84") + " +towgs84=" + params[0]
                        + "," + params[1] + "," + params[2] + "," + params[3] + "," + params[4] + "," + params[5] + "," + params[6];
                b = b.replaceAll("\\+towgs84=\\S+", "") + " +towgs84=0,0,0,0,0,0,0";
            }
            try {
                ct = CTF.createTransform(CRS.createFromParameters("src", a), CRS.createFromParameters("dst", b));
            } catch (RuntimeException e) {
                return false;
            }
            return true;
        }

        public boolean ready() {
            return src == dst ? proj4(src) != null : ct != null;
        }

        public void apply(double[] xy) {
            if (ct != null) {
                ProjCoordinate out = new ProjCoordinate();
                ct.transform(new ProjCoordinate(xy[0], xy[1]), out);
                xy[0] = out.x;
                xy[1] = out.y;
            }
            xy[0] += correctedX;
            xy[1] += correctedY;
        }
    }

    public static Transform transform(int src, int dst, double[] params) {
        Transform t = new Transform();
        return t.set(src, dst, params) ? t : null;
    }

    /**
     * Area of a polygon in a Gauss-Kruger zone of zoneWidth degrees (3 or 6) around its centre when
     * its system is geographic; its plane area otherwise.
     */
    public static double zoneArea(Geo.Poly p, int zoneWidth) {
        if (p.rings.isEmpty()) return p.area();
        return ((Geo.Poly) inZone(p, zoneWidth)).area();
    }

    /**
     * Length of a line or the perimeter of a polygon (every part) in a Gauss-Kruger zone of
     * zoneWidth degrees (3 or 6) around its centre when its system is geographic; its plane length
     * otherwise.
     */
    public static double zoneLength(Geo g, int zoneWidth) {
        Geo q = g.isEmpty() ? g : inZone(g, zoneWidth);
        if (q instanceof Geo.Path) {
            Geo.Path p = (Geo.Path) q;
            double d = 0;
            for (List<double[]> s : p.segs) d += p.length(s, p instanceof Geo.Ring);
            return d;
        }
        if (q instanceof Geo.Poly) return ((Geo.Poly) q).length();
        if (q instanceof Geo.MultiPoly) {
            double d = 0;
            for (Geo.Poly p : ((Geo.MultiPoly) q).polys) d += p.length();
            return d;
        }
        return q.toJts().getLength();
    }

    /** A copy of g in the Gauss-Kruger zone around its centre when its system is geographic; else g. */
    static Geo inZone(Geo g, int zoneWidth) {
        if (!isGeographic(g.srid)) return g;
        double lon = g.toJts().getCentroid().getX();
        double cm = zoneWidth == 6 ? Math.floor(lon / 6) * 6 + 3 : Math.round(lon / 3) * 3.0;
        String src = proj4(g.srid);
        String ellps = "+ellps=GRS80";
        for (String t : src.split("\\s+")) if (t.startsWith("+ellps=") || t.startsWith("+datum=") || t.startsWith("+a=") || t.startsWith("+b=")) ellps = t;
        try {
            CoordinateTransform ct = CTF.createTransform(CRS.createFromParameters("g", src),
                    CRS.createFromParameters("z", "+proj=tmerc +lat_0=0 +lon_0=" + cm + " +k=1 +x_0=500000 +y_0=0 " + ellps + " +units=m"));
            Geo q = g.copy();
            q.map(v -> {
                ProjCoordinate out = new ProjCoordinate();
                ct.transform(new ProjCoordinate(v[0], v[1]), out);
                v[0] = out.x;
                v[1] = out.y;
            });
            return q;
        } catch (RuntimeException e) {
            return g;
        }
    }
}
