// Stand-in for the native GIS engine (its libraries cannot be had): reading and writing ESRI
// shapefiles (.shp/.shx/.dbf/.prj/.cpg) for points, multipoints, lines and polygons, the shape types
// that the program's layers use. Z and M shapes are read as their X and Y.
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialdatabase.mzFieldInfo;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShapeFiles {
    public static final int NULL = 0, POINT = 1, ARC = 3, POLYGON = 5, MULTIPOINT = 8;

    private ShapeFiles() {
    }

    /** A shapefile read into memory. */
    public static final class Shape {
        public int type;
        public final List<Geo> shapes = new ArrayList<>();
        public final List<DbfField> fields = new ArrayList<>();
        public final List<Map<String, String>> records = new ArrayList<>();
        public String prj;
    }

    public static final class DbfField {
        public String name;
        public char type;
        public int length, decimals;
    }

    /** The base type (Z and M variants folded) of a .shp file header. */
    public static int baseType(int t) {
        switch (t % 10) {
            case 1: return POINT;
            case 3: return ARC;
            case 5: return POLYGON;
            case 8: return MULTIPOINT;
            default: return NULL;
        }
    }

    static File sibling(File shp, String ext) {
        String n = shp.getName();
        int dot = n.lastIndexOf('.');
        String base = dot < 0 ? n : n.substring(0, dot);
        File f = new File(shp.getParentFile(), base + ext);
        if (!f.exists()) {
            File up = new File(shp.getParentFile(), base + ext.toUpperCase());
            if (up.exists()) return up;
        }
        return f;
    }

    // ================================================================ reading
    public static Shape read(File shp) throws IOException {
        Shape s = new Shape();
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        if (b.limit() < 100 || b.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994) throw new IOException("not a shapefile");
        s.type = baseType(b.order(ByteOrder.LITTLE_ENDIAN).getInt(32));
        int pos = 100;
        while (pos + 8 <= b.limit()) {
            int len = b.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
            b.order(ByteOrder.LITTLE_ENDIAN);
            int start = pos + 8;
            s.shapes.add(readShape(b, start));
            pos = start + len;
        }
        File dbf = sibling(shp, ".dbf");
        if (dbf.exists()) readDbf(dbf, s, charset(sibling(shp, ".cpg")));
        File prj = sibling(shp, ".prj");
        if (prj.exists()) s.prj = new String(Files.readAllBytes(prj.toPath()), StandardCharsets.UTF_8).trim();
        return s;
    }

    static Charset charset(File cpg) {
        try {
            if (cpg.exists()) return Charset.forName(new String(Files.readAllBytes(cpg.toPath()), StandardCharsets.US_ASCII).trim());
        } catch (Exception ignored) {
        }
        return Charset.forName("GBK");
    }

    private static Geo readShape(ByteBuffer b, int p) {
        int t = baseType(b.getInt(p));
        if (t == POINT) return new Geo.Pt(b.getDouble(p + 4), b.getDouble(p + 12));
        if (t == MULTIPOINT) {
            int n = b.getInt(p + 36);
            Geo.MultiPt m = new Geo.MultiPt();
            for (int i = 0; i < n; i++) m.pts.add(new Geo.Pt(b.getDouble(p + 40 + 16 * i), b.getDouble(p + 48 + 16 * i)));
            return m;
        }
        if (t == ARC || t == POLYGON) {
            int parts = b.getInt(p + 36), points = b.getInt(p + 40);
            int[] starts = new int[parts + 1];
            for (int i = 0; i < parts; i++) starts[i] = b.getInt(p + 44 + 4 * i);
            starts[parts] = points;
            int xy = p + 44 + 4 * parts;
            List<List<double[]>> rings = new ArrayList<>();
            for (int i = 0; i < parts; i++) {
                List<double[]> r = new ArrayList<>();
                for (int k = starts[i]; k < starts[i + 1]; k++) r.add(new double[]{b.getDouble(xy + 16 * k), b.getDouble(xy + 16 * k + 8)});
                rings.add(r);
            }
            if (t == ARC) {
                Geo.MultiPath m = new Geo.MultiPath();
                for (List<double[]> r : rings) {
                    Geo.Path path = new Geo.Path();
                    path.last().addAll(r);
                    m.paths.add(path);
                }
                return m;
            }
            // Clockwise rings are outer rings; a counter-clockwise ring is a hole of the outer ring before it.
            Geo.MultiPoly m = new Geo.MultiPoly();
            for (List<double[]> r : rings) {
                Geo.Ring ring = new Geo.Ring();
                ring.last().addAll(r);
                int n = ring.last().size();
                if (n > 1 && ring.last().get(0)[0] == ring.last().get(n - 1)[0] && ring.last().get(0)[1] == ring.last().get(n - 1)[1]) ring.last().remove(n - 1);
                if (ring.signedArea() <= 0 || m.polys.isEmpty()) {
                    Geo.Poly poly = new Geo.Poly();
                    poly.rings.add(ring);
                    m.polys.add(poly);
                } else {
                    m.polys.get(m.polys.size() - 1).rings.add(ring);
                }
            }
            return m;
        }
        return null;
    }

    private static void readDbf(File dbf, Shape s, Charset cs) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int count = b.getInt(4), headerLen = b.getShort(8) & 0xffff, recLen = b.getShort(10) & 0xffff;
        for (int p = 32; p + 32 <= headerLen && b.get(p) != 0x0D; p += 32) {
            DbfField f = new DbfField();
            int e = 0;
            while (e < 11 && b.get(p + e) != 0) e++;
            f.name = new String(b.array(), p, e, StandardCharsets.US_ASCII).trim();
            f.type = (char) b.get(p + 11);
            f.length = b.get(p + 16) & 0xff;
            f.decimals = b.get(p + 17) & 0xff;
            s.fields.add(f);
        }
        for (int r = 0; r < count; r++) {
            int p = headerLen + r * recLen;
            if (p + recLen > b.limit()) break;
            Map<String, String> rec = new LinkedHashMap<>();
            // The record's first byte, the dBase deletion flag, is skipped without being read.
            // Records marked '*' as deleted therefore come back like any other record.
            int off = p + 1;
            for (DbfField f : s.fields) {
                String v = new String(b.array(), off, f.length, cs).trim();
                if (f.type == 'N' || f.type == 'F') {
                    if (v.isEmpty() || v.startsWith("*")) v = null;
                }
                rec.put(f.name, v);
                off += f.length;
            }
            s.records.add(rec);
        }
    }

    /** The layer field type that a dbf field is read into. */
    static Zdb.Field layerField(DbfField d) {
        Zdb.Field f = new Zdb.Field();
        f.name = d.name;
        f.alias = d.name;
        switch (d.type) {
            case 'N':
            case 'F':
                if (d.decimals == 0 && d.length < 10) f.type = mzFieldInfo.mzFieldInt32;
                else if (d.decimals == 0 && d.length < 19) f.type = mzFieldInfo.mzFieldInt64;
                else f.type = mzFieldInfo.mzFieldDouble;
                f.size = d.length;
                f.precision = d.decimals;
                break;
            case 'D':
                f.type = mzFieldInfo.mzFieldDate;
                break;
            case 'L':
                f.type = mzFieldInfo.mzFieldBoolean;
                break;
            default:
                f.type = mzFieldInfo.mzFieldVarchar;
                f.size = Math.max(1, d.length);
        }
        return f;
    }

    // ================================================================ writing
    /** The dbf field that a layer field is written as; names are cut to 10 characters and kept unique. */
    static DbfField dbfField(Zdb.Field f, List<DbfField> taken) {
        DbfField d = new DbfField();
        String base = f.name.length() > 10 ? f.name.substring(0, 10) : f.name;
        String name = base;
        for (int i = 1; contains(taken, name); i++) {
            String suffix = String.valueOf(i);
            name = (base.length() + suffix.length() > 10 ? base.substring(0, 10 - suffix.length()) : base) + suffix;
        }
        d.name = name;
        switch (f.type) {
            // Booleans are written as numeric N(10) fields, not as dBase logical 'L' fields.
            // layerField reads an N field of length 10 with no decimals back as Int64, since 10 is
            // not below 10.
            case mzFieldInfo.mzFieldBoolean:
            case mzFieldInfo.mzFieldByte:
            case mzFieldInfo.mzFieldInt16:
            case mzFieldInfo.mzFieldInt32:
                d.type = 'N';
                d.length = 10;
                break;
            case mzFieldInfo.mzFieldInt64:
                d.type = 'N';
                d.length = 19;
                break;
            case mzFieldInfo.mzFieldFloat:
            case mzFieldInfo.mzFieldDouble:
                d.type = 'N';
                d.length = 24;
                d.decimals = f.precision > 0 ? Math.min(f.precision, 15) : 8;
                break;
            default:
                d.type = 'C';
                // Dates and any type not listed above are written as 254-character 'C' text
                // fields, not as dBase 'D' fields. When read back through layerField, such a field
                // becomes varchar.
                d.length = f.type == mzFieldInfo.mzFieldVarchar || f.type == mzFieldInfo.mzFieldChar ? Math.max(1, Math.min(254, f.size > 0 ? f.size : 254)) : 254;
        }
        return d;
    }

    private static boolean contains(List<DbfField> l, String name) {
        for (DbfField d : l) if (d.name.equalsIgnoreCase(name)) return true;
        return false;
    }

    public static void write(File shp, Shape s, Charset cs) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        List<int[]> index = new ArrayList<>();
        Envelope all = new Envelope();
        int offset = 50;
        for (int i = 0; i < s.shapes.size(); i++) {
            byte[] rec = shapeRecord(s.type, s.shapes.get(i), all);
            ByteBuffer h = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
            h.putInt(i + 1).putInt(rec.length / 2);
            body.write(h.array());
            body.write(rec);
            index.add(new int[]{offset, rec.length / 2});
            offset += 4 + rec.length / 2;
        }
        byte[] shpBody = body.toByteArray();
        Files.write(shp.toPath(), concat(header(s.type, 100 + shpBody.length, all), shpBody));
        ByteBuffer shx = ByteBuffer.allocate(8 * index.size()).order(ByteOrder.BIG_ENDIAN);
        for (int[] e : index) shx.putInt(e[0]).putInt(e[1]);
        Files.write(sibling(shp, ".shx").toPath(), concat(header(s.type, 100 + 8 * index.size(), all), shx.array()));
        writeDbf(sibling(shp, ".dbf"), s, cs);
        Files.write(sibling(shp, ".cpg").toPath(), cs.name().getBytes(StandardCharsets.US_ASCII));
        if (s.prj != null) Files.write(sibling(shp, ".prj").toPath(), s.prj.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] header(int type, int fileBytes, Envelope e) {
        ByteBuffer h = ByteBuffer.allocate(100);
        h.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, fileBytes / 2);
        h.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, type);
        if (!e.isNull()) h.putDouble(36, e.getMinX()).putDouble(44, e.getMinY()).putDouble(52, e.getMaxX()).putDouble(60, e.getMaxY());
        return h.array();
    }

    private static byte[] shapeRecord(int type, Geo g, Envelope all) {
        if (g == null || g.isEmpty()) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(NULL).array();
        }
        Envelope e = g.envelope();
        all.expandToInclude(e);
        // Only X and Y are written, under the plain point, multipoint, arc or polygon type. No Z
        // or M record type is ever produced.
        if (type == POINT) {
            Coordinate c = g.toJts().getCoordinate();
            return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(POINT).putDouble(c.x).putDouble(c.y).array();
        }
        if (type == MULTIPOINT) {
            Coordinate[] cs = g.toJts().getCoordinates();
            ByteBuffer b = ByteBuffer.allocate(40 + 16 * cs.length).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(MULTIPOINT).putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY()).putInt(cs.length);
            for (Coordinate c : cs) b.putDouble(c.x).putDouble(c.y);
            return b.array();
        }
        List<Coordinate[]> parts = new ArrayList<>();
        org.locationtech.jts.geom.Geometry j = g.toJts();
        for (int i = 0; i < j.getNumGeometries(); i++) {
            org.locationtech.jts.geom.Geometry part = j.getGeometryN(i);
            if (part instanceof org.locationtech.jts.geom.Polygon) {
                org.locationtech.jts.geom.Polygon p = (org.locationtech.jts.geom.Polygon) part;
                parts.add(oriented(p.getExteriorRing().getCoordinates(), true));
                for (int k = 0; k < p.getNumInteriorRing(); k++) parts.add(oriented(p.getInteriorRingN(k).getCoordinates(), false));
            } else {
                parts.add(part.getCoordinates());
            }
        }
        int points = 0;
        for (Coordinate[] p : parts) points += p.length;
        ByteBuffer b = ByteBuffer.allocate(44 + 4 * parts.size() + 16 * points).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(type).putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY()).putInt(parts.size()).putInt(points);
        int start = 0;
        for (Coordinate[] p : parts) {
            b.putInt(start);
            start += p.length;
        }
        for (Coordinate[] p : parts) for (Coordinate c : p) b.putDouble(c.x).putDouble(c.y);
        return b.array();
    }

    /** Outer rings clockwise, holes counter-clockwise, as shapefiles keep them. */
    private static Coordinate[] oriented(Coordinate[] ring, boolean outer) {
        boolean ccw = Orientation.isCCW(ring);
        if (ccw == outer) {
            Coordinate[] r = new Coordinate[ring.length];
            for (int i = 0; i < ring.length; i++) r[i] = ring[ring.length - 1 - i];
            return r;
        }
        return ring;
    }

    private static void writeDbf(File dbf, Shape s, Charset cs) throws IOException {
        int recLen = 1;
        for (DbfField f : s.fields) recLen += f.length;
        int headerLen = 32 + 32 * s.fields.size() + 1;
        ByteBuffer b = ByteBuffer.allocate(headerLen + recLen * s.records.size() + 1).order(ByteOrder.LITTLE_ENDIAN);
        java.util.Calendar now = java.util.Calendar.getInstance();
        b.put((byte) 3).put((byte) (now.get(java.util.Calendar.YEAR) - 1900)).put((byte) (now.get(java.util.Calendar.MONTH) + 1))
                .put((byte) now.get(java.util.Calendar.DAY_OF_MONTH)).putInt(s.records.size()).putShort((short) headerLen).putShort((short) recLen);
        b.position(32);
        for (DbfField f : s.fields) {
            byte[] name = new byte[11];
            byte[] n = f.name.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(n, 0, name, 0, Math.min(10, n.length));
            b.put(name).put((byte) f.type).putInt(0).put((byte) f.length).put((byte) f.decimals);
            b.position(b.position() + 14);
        }
        b.put((byte) 0x0D);
        for (Map<String, String> rec : s.records) {
            b.put((byte) ' ');
            for (DbfField f : s.fields) {
                String v = rec.get(f.name);
                byte[] out = new byte[f.length];
                java.util.Arrays.fill(out, (byte) ' ');
                if (v != null) {
                    if (f.type == 'N') {
                        try {
                            v = f.decimals > 0 ? String.format(java.util.Locale.ROOT, "%." + f.decimals + "f", Double.parseDouble(v))
                                    : String.valueOf(Math.round(Double.parseDouble(v)));
                        } catch (NumberFormatException ex) {
                            v = "";
                        }
                        byte[] t = v.getBytes(StandardCharsets.US_ASCII);
                        if (t.length <= f.length) System.arraycopy(t, 0, out, f.length - t.length, t.length);
                    } else {
                        byte[] t = v.getBytes(cs);
                        System.arraycopy(t, 0, out, 0, Math.min(t.length, f.length));
                    }
                }
                b.put(out);
            }
        }
        b.put((byte) 0x1A);
        Files.write(dbf.toPath(), b.array());
    }
}
