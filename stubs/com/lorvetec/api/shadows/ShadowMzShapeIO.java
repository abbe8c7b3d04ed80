// Stand-in for the native GIS engine (its libraries cannot be had): shapefile import into and export
// from .zdb layers (mzShapeIO natives that the program calls; see ShapeFiles and Zdb).
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialdatabase.mzShapeIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(value = mzShapeIO.class, isInAndroidSdk = false)
public class ShadowMzShapeIO {
    private static volatile String progress = "";

    private static int layerCode(int shpType) {
        switch (shpType) {
            case ShapeFiles.POINT: return Geo.POINT;
            case ShapeFiles.MULTIPOINT: return Geo.MULTIPOINT;
            case ShapeFiles.ARC: return Geo.MULTIPATH;
            case ShapeFiles.POLYGON: return Geo.MULTIPOLYGON;
            default: return Geo.NULL;
        }
    }

    private static int dimension(int shpType) {
        return shpType == ShapeFiles.POINT || shpType == ShapeFiles.MULTIPOINT ? 0 : shpType == ShapeFiles.ARC ? 1 : 2;
    }

    /**
     * Reads the shapefile into a layer. The program calls it as (shapefile, zdb file, layer name,
     * layer alias, srid, mode, geometry column); mode COVEREXIST_ADD adds to a layer of that name,
     * COVEREXIST_DELETE empties it first and COVEREXIST_RETURN stops when it exists.
     */
    @Implementation
    protected static int mzShapeIO_ShapeToZdb(String shpPath, String zdbPath, String tableName, String alias, int nSrid, int nSameType, String geoCol) {
        if (shpPath == null || zdbPath == null || tableName == null || tableName.isEmpty()) return mzShapeIO.SHPIO_ParamError;
        File shp = new File(shpPath);
        if (!shp.isFile()) return mzShapeIO.SHPIO_PATHERROR;
        ShapeFiles.Shape s;
        try {
            s = ShapeFiles.read(shp);
        } catch (Exception e) {
            return mzShapeIO.SHPIO_OPENSHP;
        }
        if (!ShapeFiles.sibling(shp, ".dbf").isFile()) return mzShapeIO.SHPIO_OPENDBF;
        if (s.type == ShapeFiles.NULL) return mzShapeIO.SHPIO_OBJERROR;
        Zdb.DataSource ds = Zdb.dataSource(zdbPath);
        try {
            if (ds.db == null && !ds.create()) return mzShapeIO.SHPIO_DBERROR;
            if (!ds.db.hasTable(Zdb.META) && !ds.create()) return mzShapeIO.SHPIO_DBERROR;
            Zdb.Dataset d = ds.byName(tableName);
            if (d != null) {
                if (nSameType == mzShapeIO.COVEREXIST_RETURN) return mzShapeIO.SHPIO_OK;
                if (d.dimension != dimension(s.type)) return mzShapeIO.SHPIO_DATATYPEERROR;
                if (nSameType == mzShapeIO.COVEREXIST_DELETE) {
                    ds.db.db.delete(Zdb.q(d.name), null, null);
                    ds.db.db.delete(Zdb.q(d.index()), null, null);
                }
            } else {
                Zdb.Fields fields = new Zdb.Fields();
                for (ShapeFiles.DbfField f : s.fields) fields.list.add(ShapeFiles.layerField(f));
                d = ds.createDataset(fields, tableName, layerCode(s.type), nSrid, dimension(s.type));
                if (d == null) return mzShapeIO.SHPIO_SQLERROR;
                if (alias != null && !alias.isEmpty()) Zdb.setAlias(ds.db, d, alias);
            }
            ds.db.db.beginTransaction();
            try {
                for (int i = 0; i < s.shapes.size(); i++) {
                    progress = (i + 1) + "/" + s.shapes.size();
                    Zdb.Feature f = new Zdb.Feature();
                    f.geometry = s.shapes.get(i);
                    if (f.geometry != null) f.geometry.srid = nSrid;
                    if (i < s.records.size()) f.values.putAll(s.records.get(i));
                    if (d.add(f) < 0) return mzShapeIO.SHPIO_SQLERROR;
                }
                ds.db.db.setTransactionSuccessful();
            } finally {
                ds.db.db.endTransaction();
            }
            d.recalcBounds();
            return mzShapeIO.SHPIO_OK;
        } finally {
            ds.close();
        }
    }

    /**
     * Writes a layer out as a shapefile. The program calls it as (zdb file, layer name, output
     * folder, output file name, where clause starting with "where " or "", UTF-8 text).
     */
    @Implementation
    protected static int mzShapeIO_ZdbToShape(String zdbPath, String tableName, String outDir, String outName, String where, boolean bCodeUtf8) {
        if (zdbPath == null || tableName == null || outDir == null || outName == null) return mzShapeIO.SHPIO_ParamError;
        if (!new File(zdbPath).isFile()) return mzShapeIO.SHPIO_PATHERROR;
        Zdb.DataSource ds = Zdb.dataSource(zdbPath);
        try {
            if (ds.db == null) return mzShapeIO.SHPIO_DBERROR;
            Zdb.Dataset d = ds.byName(tableName);
            if (d == null) return mzShapeIO.SHPIO_SQLERROR;
            int type;
            switch (d.type()) {
                case 1: type = ShapeFiles.POINT; break;
                case 2: type = ShapeFiles.MULTIPOINT; break;
                case 3: type = ShapeFiles.ARC; break;
                case 5: type = ShapeFiles.POLYGON; break;
                default: return mzShapeIO.SHPIO_DATATYPEERROR;
            }
            Zdb.QueryDef q = new Zdb.QueryDef();
            String w = where == null ? "" : where.trim();
            if (w.toLowerCase(java.util.Locale.ROOT).startsWith("where ")) w = w.substring(6);
            q.filter = w;
            Zdb.FeatureCursor c = d.query(q);
            if (c == null) return mzShapeIO.SHPIO_SQLERROR;
            if (c.rows.isEmpty()) return mzShapeIO.SHPIO_EXPORTNULL;
            ShapeFiles.Shape s = new ShapeFiles.Shape();
            s.type = type;
            List<Zdb.Field> fields = d.fields().list;
            Map<String, String> names = new LinkedHashMap<>();
            for (Zdb.Field f : fields) {
                if (f.name.equalsIgnoreCase(d.geomCol)) continue;
                ShapeFiles.DbfField df = ShapeFiles.dbfField(f, s.fields);
                s.fields.add(df);
                names.put(f.name, df.name);
            }
            for (int i = 0; i < c.rows.size(); i++) {
                progress = (i + 1) + "/" + c.rows.size();
                Zdb.Feature f = c.rows.get(i);
                s.shapes.add(f.geometry);
                Map<String, String> rec = new LinkedHashMap<>();
                for (Map.Entry<String, String> e : names.entrySet()) rec.put(e.getValue(), f.value(e.getKey()));
                s.records.add(rec);
            }
            s.prj = Srs.wkt(d.srid);
            File dir = new File(outDir);
            if (!dir.isDirectory() && !dir.mkdirs()) return mzShapeIO.SHPIO_PATHERROR;
            Charset cs = bCodeUtf8 ? StandardCharsets.UTF_8 : Charset.forName("GBK");
            ShapeFiles.write(new File(dir, outName + ".shp"), s, cs);
            return mzShapeIO.SHPIO_OK;
        } catch (Exception e) {
            return mzShapeIO.SHPIO_OBJERROR;
        } finally {
            ds.close();
        }
    }

    @Implementation
    protected static String mzShapeIO_GetProgressInfo() {
        return progress;
    }
}
