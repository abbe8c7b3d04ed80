// Stand-in for the native GIS engine (its libraries cannot be had): .zdb spatial databases as
// SQLite files, opened through Android's SQLite.
//
// Layout of a .zdb file (worked out from how the program's Java code uses it: ExWorkspaceRestore
// and ExDataService read and write the layer catalogue, XmlMapManager the spatial lookup tables):
//   FL_SYS_GEODATASET (OBJECTID, I_VERSION, S_TABLE_NAME, S_GEOMETRY_COLUMN, L_TYPE, L_COORD_DIMENSION,
//       L_SRID, L_INDEXTYPE, L_XMin, L_YMin, L_XMax, L_YMax, EXTBLOB)
//       one row per registered table; L_TYPE names the shapes (POINT, MULTIPOINT, POLYLINE,
//       MULTILINESTRING, POLYGON, MULTIPOLYGON, "" for a plain table); L_XMin.. hold the layer's
//       bounds; EXTBLOB holds the layer's alias (UTF-8 text).
//   [layer] (PK_UID INTEGER PRIMARY KEY AUTOINCREMENT, MZGUID, the layer's fields..., GEOMETRY BLOB)
//       one row per feature; the shape is a WKB blob.
//   idx_[layer]_GEOMETRY (pkid INTEGER PRIMARY KEY, xmin, xmax, ymin, ymax)
//       the spatial lookup table: the bounds of each feature's shape.
package com.lorvetec.api.shadows;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lorvetec.api.spatialdatabase.mzFieldInfo;

import org.locationtech.jts.geom.Envelope;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class Zdb {
    public static final String META = "FL_SYS_GEODATASET";
    public static final String PK = "PK_UID";
    public static final String GEOMETRY = "GEOMETRY";
    public static final String GUID = "MZGUID";
    static final int SQLITE_OK = 0, SQLITE_ERROR = 1, SQLITE_ROW = 100, SQLITE_DONE = 101;

    private Zdb() {
    }

    public static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public static String indexTable(String table, String geomCol) {
        return "idx_" + table + "_" + geomCol;
    }

    // ================================================================ one SQLite connection
    public static final class Db {
        public final String path;
        public SQLiteDatabase db;
        public String lastError = "";

        Db(String path, SQLiteDatabase db) {
            this.path = path;
            this.db = db;
        }

        public static Db open(String path, boolean create) {
            try {
                if (!create && !new File(path).exists()) return null;
                int flags = SQLiteDatabase.OPEN_READWRITE | (create ? SQLiteDatabase.CREATE_IF_NECESSARY : 0);
                return new Db(path, SQLiteDatabase.openDatabase(path, null, flags));
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** Runs every statement of sql, as sqlite3_exec does; the SQLite result code. */
        public int exec(String sql) {
            if (db == null) return SQLITE_ERROR;
            try {
                for (String s : split(sql)) {
                    try {
                        db.execSQL(s);
                    } catch (SQLiteException e) {
                        // A statement that returns rows (SELECT, some PRAGMAs) is stepped through instead.
                        if (e.getMessage() == null || !e.getMessage().contains("Queries can be performed")) throw e;
                        try (Cursor c = db.rawQuery(s, null)) {
                            while (c.moveToNext()) {
                            }
                        }
                    }
                }
                lastError = "";
                return SQLITE_OK;
            } catch (RuntimeException e) {
                lastError = String.valueOf(e.getMessage());
                return SQLITE_ERROR;
            }
        }

        public Cursor query(String sql, String... args) {
            try {
                Cursor c = db.rawQuery(sql, args.length == 0 ? null : args);
                lastError = "";
                return c;
            } catch (RuntimeException e) {
                lastError = String.valueOf(e.getMessage());
                return null;
            }
        }

        public boolean hasTable(String name) {
            try (Cursor c = query("select count(*) from sqlite_master where type = 'table' and upper(name) = upper(?)", name)) {
                return c != null && c.moveToFirst() && c.getInt(0) > 0;
            }
        }

        public void close() {
            if (db != null && db.isOpen()) db.close();
            db = null;
        }
    }

    /** The statements of sql split at semicolons outside quotes. */
    static List<String> split(String sql) {
        List<String> out = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        char quote = 0;
        for (char ch : sql.toCharArray()) {
            if (quote != 0) {
                if (ch == quote) quote = 0;
            } else if (ch == '\'' || ch == '"' || ch == '[') {
                quote = ch == '[' ? ']' : ch;
            } else if (ch == ';') {
                if (!b.toString().trim().isEmpty()) out.add(b.toString());
                b.setLength(0);
                continue;
            }
            b.append(ch);
        }
        if (!b.toString().trim().isEmpty()) out.add(b.toString());
        return out;
    }

    /** A cursor of a raw query, as UniNativeDBCursor reads it. */
    public static final class RowCursor {
        final Cursor c;

        RowCursor(Cursor c) {
            this.c = c;
        }
    }

    /** Text of one column of the current row, as sqlite3_column_text gives it (blobs as their bytes). */
    static String text(Cursor c, int i) {
        switch (c.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_BLOB:
                return new String(c.getBlob(i), StandardCharsets.ISO_8859_1);
            case Cursor.FIELD_TYPE_FLOAT: // 15 significant digits as SQLite's text (C's "%.15g": whole numbers with no ".0")
                // For a whole-number REAL this stub drops the fraction entirely, so 2.0 gives "2".
                // SQLite's own text of a REAL keeps a decimal point and gives "2.0".
                return String.format(Locale.ROOT, "%.15g", c.getDouble(i)).replaceFirst("\\.0*(?=e|$)|(\\.\\d*?[1-9])0+(?=e|$)", "$1");
            default:
                return c.getString(i);
        }
    }

    // ================================================================ fields
    public static final class Field {
        public String name = "", alias = "", defaultValue = "";
        public int type = mzFieldInfo.mzFieldVarchar, size = 255, precision = 0;
        public boolean notNull, editable = true;

        Field copy() {
            Field f = new Field();
            f.name = name;
            f.alias = alias;
            f.defaultValue = defaultValue;
            f.type = type;
            f.size = size;
            f.precision = precision;
            f.notNull = notNull;
            f.editable = editable;
            return f;
        }

        /** The SQLite column type written for this field. */
        String sqlType() {
            switch (type) {
                case mzFieldInfo.mzFieldBoolean: return "BOOLEAN";
                case mzFieldInfo.mzFieldByte:
                case mzFieldInfo.mzFieldInt16: return "SMALLINT";
                case mzFieldInfo.mzFieldInt32: return "INTEGER";
                case mzFieldInfo.mzFieldInt64: return "BIGINT";
                case mzFieldInfo.mzFieldFloat: return "FLOAT";
                case mzFieldInfo.mzFieldDouble: return precision > 0 ? "DOUBLE(" + size + "," + precision + ")" : "DOUBLE";
                case mzFieldInfo.mzFieldDate: return "DATE";
                case mzFieldInfo.mzFieldTime: return "TIME";
                case mzFieldInfo.mzFieldTimeStamp: return "DATETIME";
                case mzFieldInfo.mzFieldBinary:
                case mzFieldInfo.mzFieldLongBinary: return "BLOB";
                case mzFieldInfo.mzFieldNText: return "TEXT";
                case mzFieldInfo.mzFieldChar: return "CHAR(" + size + ")";
                default: return "VARCHAR(" + (size > 0 ? size : 255) + ")";
            }
        }

        /** A field read back from a declared SQLite column type. */
        static Field of(String name, String decl, boolean notNull, String dflt) {
            Field f = new Field();
            f.name = name;
            f.alias = name;
            f.notNull = notNull;
            f.defaultValue = dflt == null ? "" : dflt;
            String d = decl == null ? "" : decl.toUpperCase(Locale.ROOT).trim();
            int[] nums = numbers(d);
            if (d.startsWith("BOOL")) f.type = mzFieldInfo.mzFieldBoolean;
            else if (d.startsWith("SMALLINT") || d.startsWith("TINYINT")) f.type = mzFieldInfo.mzFieldInt16;
            else if (d.startsWith("BIGINT") || d.startsWith("LONG")) f.type = mzFieldInfo.mzFieldInt64;
            else if (d.startsWith("INT")) f.type = mzFieldInfo.mzFieldInt32;
            else if (d.startsWith("FLOAT")) f.type = mzFieldInfo.mzFieldFloat;
            else if (d.startsWith("DOUBLE") || d.startsWith("REAL") || d.startsWith("NUMERIC") || d.startsWith("DECIMAL")) f.type = mzFieldInfo.mzFieldDouble;
            else if (d.startsWith("DATETIME") || d.startsWith("TIMESTAMP")) f.type = mzFieldInfo.mzFieldTimeStamp;
            else if (d.startsWith("DATE")) f.type = mzFieldInfo.mzFieldDate;
            else if (d.startsWith("TIME")) f.type = mzFieldInfo.mzFieldTime;
            else if (d.startsWith("BLOB")) f.type = mzFieldInfo.mzFieldBinary;
            else if (d.startsWith("TEXT")) f.type = mzFieldInfo.mzFieldNText;
            else if (d.startsWith("CHAR")) f.type = mzFieldInfo.mzFieldChar;
            else f.type = mzFieldInfo.mzFieldVarchar;
            f.size = nums.length > 0 ? nums[0] : (f.type == mzFieldInfo.mzFieldVarchar ? 255 : 0);
            f.precision = nums.length > 1 ? nums[1] : 0;
            return f;
        }

        private static int[] numbers(String decl) {
            int a = decl.indexOf('('), b = decl.indexOf(')');
            if (a < 0 || b < a) return new int[0];
            String[] parts = decl.substring(a + 1, b).split(",");
            int[] r = new int[parts.length];
            try {
                for (int i = 0; i < parts.length; i++) r[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                return new int[0];
            }
            return r;
        }
    }

    public static final class Fields {
        public final List<Field> list = new ArrayList<>();

        public Field byName(String name) {
            for (Field f : list) if (f.name.equalsIgnoreCase(name)) return f;
            return null;
        }
    }

    // ================================================================ features
    public static final class Feature {
        public int id = -1;
        public Geo geometry;
        /** Field values by name as the caller wrote them; the order of writing is kept. */
        public final Map<String, String> values = new LinkedHashMap<>();
        public Dataset dataset;

        String value(String name) {
            for (Map.Entry<String, String> e : values.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            return null;
        }
    }

    // ================================================================ query definitions
    public static final class QueryDef {
        public int type, option;
        public String filter = "", sort = "", group = "";
        public final List<String> fields = new ArrayList<>();
        public final Geo.Env bounds = new Geo.Env(0, 0, 0, 0);
        public boolean hasBounds;
        public Geo geometry;
        public final List<Integer> ids = new ArrayList<>();
    }

    /** Features found by a query, read into memory. */
    public static final class FeatureCursor {
        public final Dataset dataset;
        public final List<Feature> rows = new ArrayList<>();
        public final List<String> columns = new ArrayList<>();
        public int pos;

        FeatureCursor(Dataset dataset) {
            this.dataset = dataset;
        }

        public boolean eof() {
            return pos >= rows.size();
        }

        public Feature current() {
            return eof() ? null : rows.get(pos);
        }
    }

    /** The L_TYPE name of an mzGeometry code. */
    static String typeName(int geomType) {
        switch (geomType) {
            case Geo.POINT: return "POINT";
            case Geo.MULTIPOINT: return "MULTIPOINT";
            case Geo.PATH: return "POLYLINE";
            case Geo.MULTIPATH: return "MULTILINESTRING";
            case Geo.POLYGON: return "POLYGON";
            case Geo.MULTIPOLYGON: return "MULTIPOLYGON";
            default: return "";
        }
    }

    /** The mzGeometry code of an L_TYPE name (0 for a plain table). */
    static int typeCode(String name) {
        switch (name.trim().toUpperCase(Locale.ROOT)) {
            case "POINT": return Geo.POINT;
            case "MULTIPOINT": return Geo.MULTIPOINT;
            case "POLYLINE":
            case "LINESTRING": return Geo.PATH;
            case "MULTILINESTRING":
            case "MULTIPOLYLINE": return Geo.MULTIPATH;
            case "POLYGON": return Geo.POLYGON;
            case "MULTIPOLYGON": return Geo.MULTIPOLYGON;
            default: return Geo.NULL;
        }
    }

    static int dimensionOf(int geomType) {
        switch (geomType) {
            case Geo.POINT:
            case Geo.MULTIPOINT: return 0;
            case Geo.PATH:
            case Geo.MULTIPATH: return 1;
            case Geo.POLYGON:
            case Geo.MULTIPOLYGON: return 2;
            default: return -1;
        }
    }

    /** The text of a column of the current row by name, or null when the row has no such column. */
    static String col(Cursor c, String name) {
        int i = c.getColumnIndex(name);
        if (i < 0) {
            for (int k = 0; k < c.getColumnCount(); k++) if (c.getColumnName(k).equalsIgnoreCase(name)) i = k;
        }
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    /** Inserts the values whose columns the table has; nothing when the table is missing. */
    static void insertKnown(Db db, String table, ContentValues v) {
        if (!db.hasTable(table)) return;
        List<String> cols = new ArrayList<>();
        try (Cursor c = db.query("PRAGMA table_info(" + q(table) + ")")) {
            while (c != null && c.moveToNext()) cols.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        ContentValues keep = new ContentValues();
        for (String key : v.keySet())
            for (String colName : cols)
                if (colName.equalsIgnoreCase(key)) {
                    Object o = v.get(key);
                    if (o == null) keep.putNull(colName);
                    else if (o instanceof Integer) keep.put(colName, (Integer) o);
                    else if (o instanceof Long) keep.put(colName, (Long) o);
                    else keep.put(colName, o.toString());
                }
        if (keep.size() > 0) db.db.insertOrThrow(table, null, keep);
    }

    /** The data type name that the program's table metadata (FL_SYS_TABLEMETADATA.S_DATATYPE) uses for a field. */
    static String dataTypeName(int type) {
        switch (type) {
            case mzFieldInfo.mzFieldBoolean:
            case mzFieldInfo.mzFieldByte:
            case mzFieldInfo.mzFieldInt16:
            case mzFieldInfo.mzFieldInt32:
            case mzFieldInfo.mzFieldInt64: return "INT32";
            case mzFieldInfo.mzFieldFloat:
            case mzFieldInfo.mzFieldDouble: return "DOUBLE";
            case mzFieldInfo.mzFieldDate: return "DATE";
            case mzFieldInfo.mzFieldTimeStamp: return "DATETIME";
            case mzFieldInfo.mzFieldTime: return "TIME";
            case mzFieldInfo.mzFieldBinary:
            case mzFieldInfo.mzFieldLongBinary: return "BLOB";
            default: return "STRING";
        }
    }

    /**
     * Registers a new layer in the project's own table registry (FL_SYS_DATAREG, FL_SYS_TABLE,
     * FL_SYS_TABLEMETADATA), as the program's data manager reads it, when the file has those tables.
     */
    static void register(Db db, Dataset d, Fields fields) {
        if (!db.hasTable("FL_SYS_DATAREG") || !db.hasTable("FL_SYS_TABLE")) return;
        String connection = "";
        if (db.hasTable("FL_SYS_CONNECTION")) {
            try (Cursor c = db.query("select S_CONNECTIONID, S_CONNECTIONSTR from FL_SYS_CONNECTION")) {
                while (c != null && c.moveToNext()) {
                    String str = c.isNull(1) ? "" : c.getString(1).split(";")[0].trim().toLowerCase(Locale.ROOT);
                    if (str.endsWith(".zdb")) {
                        connection = c.getString(0);
                        break;
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
        long objectId = 1;
        try (Cursor c = db.query("select max(OBJECTID) from FL_SYS_DATAREG")) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) objectId = c.getLong(0) + 1;
        }
        String alias = d.alias == null ? d.name : d.alias;
        ContentValues reg = new ContentValues();
        reg.put("OBJECTID", objectId);
        reg.put("I_VERSION", 1);
        reg.put("I_GROUPNAME", "");
        reg.put("S_TABLEID", d.name);
        reg.put("S_TABLENAME", d.name);
        reg.put("S_CONNECTIONID", connection);
        reg.put("S_TABLEALIASNAME", alias);
        insertKnown(db, "FL_SYS_DATAREG", reg);
        ContentValues table = new ContentValues();
        table.put("I_VERSION", 1);
        table.put("S_TABLEID", d.name);
        table.put("S_TABLEALIASNAME", alias);
        table.put("S_TREETABLEFIELD", "");
        table.put("S_CODETABLEFIELD", "");
        table.put("I_TABLETYPE", d.dimension == 0 ? 3 : d.dimension == 1 ? 4 : d.dimension == 2 ? 5 : 1);
        table.put("S_TABLEGROUP", "");
        insertKnown(db, "FL_SYS_TABLE", table);
        List<Field> all = new ArrayList<>();
        Field pk = new Field();
        pk.name = PK;
        pk.alias = PK;
        pk.type = mzFieldInfo.mzFieldInt32;
        pk.size = 10;
        all.add(pk);
        for (Field f : fields.list) if (!f.name.equalsIgnoreCase(PK) && !f.name.equalsIgnoreCase(GEOMETRY)) all.add(f);
        int id = 1;
        for (Field f : all) {
            ContentValues m = new ContentValues();
            m.put("I_VERSION", 1);
            m.put("I_FIELDID", id++);
            m.put("S_TABLEID", d.name);
            m.put("S_FIELDNAME", f.name);
            m.put("S_FIELDALIASNAME", f.alias == null || f.alias.isEmpty() ? f.name : f.alias);
            m.put("S_DATATYPE", dataTypeName(f.type));
            m.put("I_MAXLEN", f.size);
            m.put("I_DECIMALDIGITS", f.precision);
            m.put("S_ISKEY", f == pk ? "是" : "否");
            m.put("S_CANSHOW", "是");
            insertKnown(db, "FL_SYS_TABLEMETADATA", m);
        }
    }

    /** A new alias of a layer, in the catalogue and in the project's registry. */
    static void setAlias(Db db, Dataset d, String alias) {
        ContentValues v = new ContentValues();
        v.put("EXTBLOB", alias == null ? new byte[0] : alias.getBytes(StandardCharsets.UTF_8));
        db.db.update(META, v, "S_TABLE_NAME = ?", new String[]{d.name});
        d.alias = alias;
        if (alias == null) return;
        ContentValues a = new ContentValues();
        a.put("S_TABLEALIASNAME", alias);
        for (String t : new String[]{"FL_SYS_DATAREG", "FL_SYS_TABLE"}) {
            try {
                if (db.hasTable(t)) db.db.update(t, a, "S_TABLEID = ?", new String[]{d.name});
            } catch (RuntimeException ignored) {
            }
        }
    }

    // ================================================================ data sources
    public static final class DataSource {
        public final String path;
        public Db db;
        public final List<Dataset> datasets = new ArrayList<>();

        DataSource(String path) {
            this.path = path;
        }

        /** Opens the file when it exists; the datasets are then loaded. */
        public boolean open() {
            if (db == null) db = Db.open(path, false);
            if (db == null) return false;
            reload();
            return true;
        }

        /** Creates the layer catalogue in the file (made when missing). */
        public boolean create() {
            if (db == null) db = Db.open(path, true);
            if (db == null) return false;
            int r = db.exec("CREATE TABLE IF NOT EXISTS " + META + " (OBJECTID INTEGER, I_VERSION INTEGER, "
                    + "S_TABLE_NAME TEXT(254), S_GEOMETRY_COLUMN TEXT(254), L_TYPE TEXT(254), L_COORD_DIMENSION INTEGER, "
                    + "L_SRID INTEGER, L_INDEXTYPE INTEGER, L_XMin REAL, L_YMin REAL, L_XMax REAL, L_YMax REAL, EXTBLOB BLOB)");
            // The project's table registry, with the columns the program's own SQL writes and reads
            // (DataService/ExDataService create FL_SYS_DATAREG so; ProcessDataUtil, DTCreator and
            // StructFieldActivity fill FL_SYS_TABLE and FL_SYS_TABLEMETADATA).
            if (r == SQLITE_OK) r = db.exec("CREATE TABLE IF NOT EXISTS FL_SYS_DATAREG (OBJECTID INT64, I_GROUPNAME VARCHAR(50), "
                    + "I_VERSION INT64, S_TABLEID VARCHAR(50), S_TABLENAME VARCHAR(50), S_SERVICEID VARCHAR(50), "
                    + "S_CONNECTIONID VARCHAR(50), S_TABLEALIASNAME VARCHAR(50));"
                    + "CREATE TABLE IF NOT EXISTS FL_SYS_TABLE (I_VERSION INT64, S_TABLEID VARCHAR(50), S_TABLEALIASNAME VARCHAR(50), "
                    + "S_TREETABLEFIELD TEXT, S_CODETABLEFIELD TEXT, I_TABLETYPE INT, S_TABLEGROUP VARCHAR(50), "
                    + "S_SPATIALREFERENCE TEXT);"
                    + "CREATE TABLE IF NOT EXISTS FL_SYS_TABLEMETADATA (OBJECTID INT64, I_VERSION INT64, S_TABLEID VARCHAR(50), "
                    + "I_FIELDID INT, S_FIELDNAME VARCHAR(50), S_FIELDALIASNAME VARCHAR(50), S_DATATYPE VARCHAR(50), "
                    + "S_ISAUTO VARCHAR(10), S_ISKEY VARCHAR(10), S_UNIQUEGROUP VARCHAR(50), I_MAXLEN INT, I_DECIMALDIGITS INT, "
                    + "S_CODETABLEPK VARCHAR(50), S_CODETABLEWHERE TEXT, S_CODERULE TEXT, S_CODERULEEXP TEXT, "
                    + "S_ALLOWNULL VARCHAR(10), S_READONLY VARCHAR(10), S_DEFAULTVALUE TEXT, S_CONTROLTYPE VARCHAR(50), "
                    + "I_CONTROLWIDTH INT, S_RELATIONGROUP VARCHAR(50), I_RELATIONINDEX INT, S_CANSHOW VARCHAR(10), "
                    + "S_UNIT VARCHAR(50), S_GROUP VARCHAR(50), S_ISESSENTIAL VARCHAR(10), S_ISCRUCIAL VARCHAR(10))");
            reload();
            return r == SQLITE_OK;
        }

        public void reload() {
            List<Dataset> found = new ArrayList<>();
            if (db != null && db.hasTable(META)) {
                try (Cursor c = db.query("select * from " + META + " order by rowid")) {
                    while (c != null && c.moveToNext()) {
                        String table = col(c, "S_TABLE_NAME");
                        if (table == null || table.isEmpty()) continue;
                        Dataset old = null;
                        for (Dataset d : datasets) if (d.name.equalsIgnoreCase(table)) old = d;
                        Dataset d = old != null ? old : new Dataset(this, table);
                        String geomCol = col(c, "S_GEOMETRY_COLUMN"), type = col(c, "L_TYPE"), srid = col(c, "L_SRID");
                        d.geomType = typeCode(type == null ? "" : type);
                        d.geomCol = geomCol != null ? geomCol : d.geomType != Geo.NULL ? GEOMETRY : "";
                        d.dimension = d.geomCol.isEmpty() ? -1 : dimensionOf(d.geomType);
                        try {
                            d.srid = srid == null || srid.isEmpty() ? 0 : (int) Double.parseDouble(srid);
                        } catch (NumberFormatException e) {
                            d.srid = 0;
                        }
                        int ext = c.getColumnIndex("EXTBLOB");
                        d.alias = ext < 0 || c.isNull(ext) ? null : c.getType(ext) == Cursor.FIELD_TYPE_BLOB
                                ? new String(c.getBlob(ext), StandardCharsets.UTF_8) : c.getString(ext);
                        if (d.alias != null && d.alias.isEmpty()) d.alias = null;
                        d.fields = null;
                        found.add(d);
                    }
                }
            }
            datasets.clear();
            datasets.addAll(found);
        }

        public Dataset byName(String name) {
            for (Dataset d : datasets) if (d.name.equalsIgnoreCase(name)) return d;
            return null;
        }

        /**
         * A new layer table with its fields, its shape column and its spatial lookup table. A layer
         * (a table with shapes) also gets the engine's feature identity field MZGUID, as PK_UID,
         * unless its fields hold it; the engine fills it when a feature is added.
         */
        public Dataset createDataset(Fields fields, String name, int geomType, int srid, int dimension) {
            if (db == null || name == null || name.isEmpty() || byName(name) != null || db.hasTable(name)) return null;
            if (!db.hasTable(META) && !create()) return null;
            if (dimension >= 0 && fields.byName(GUID) == null) {
                Field guid = new Field();
                guid.name = GUID;
                guid.alias = GUID;
                guid.size = 50;
                Fields withGuid = new Fields();
                withGuid.list.add(guid);
                withGuid.list.addAll(fields.list);
                fields = withGuid;
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE " + q(name) + " (" + PK + " INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields.list) {
                if (f.name.equalsIgnoreCase(PK) || f.name.equalsIgnoreCase(GEOMETRY)) continue;
                sql.append(", ").append(q(f.name)).append(' ').append(f.sqlType());
                if (f.notNull) sql.append(" NOT NULL");
                if (f.defaultValue != null && !f.defaultValue.isEmpty())
                    sql.append(" DEFAULT '").append(f.defaultValue.replace("'", "''")).append('\'');
            }
            if (dimension >= 0) sql.append(", ").append(q(GEOMETRY)).append(" BLOB");
            sql.append(')');
            db.db.beginTransaction();
            try {
                db.db.execSQL(sql.toString());
                if (dimension >= 0)
                    db.db.execSQL("CREATE TABLE " + q(indexTable(name, GEOMETRY)) + " (pkid INTEGER PRIMARY KEY, xmin REAL, xmax REAL, ymin REAL, ymax REAL)");
                ContentValues v = new ContentValues();
                long objectId = 1;
                try (Cursor c = db.db.rawQuery("select max(OBJECTID) from " + META, null)) {
                    if (c.moveToFirst() && !c.isNull(0)) objectId = c.getLong(0) + 1;
                }
                v.put("OBJECTID", objectId);
                v.put("S_TABLE_NAME", name);
                v.put("S_GEOMETRY_COLUMN", dimension >= 0 ? GEOMETRY : "");
                v.put("L_TYPE", dimension >= 0 ? typeName(geomType) : "");
                v.put("L_COORD_DIMENSION", dimension >= 0 ? 2 : 0);
                v.put("L_SRID", srid);
                v.put("L_INDEXTYPE", dimension >= 0 ? 1 : 0);
                v.put("L_XMin", 0.0);
                v.put("L_YMin", 0.0);
                v.put("L_XMax", 0.0);
                v.put("L_YMax", 0.0);
                db.db.insertOrThrow(META, null, v);
                db.db.setTransactionSuccessful();
            } catch (RuntimeException e) {
                db.lastError = String.valueOf(e.getMessage());
                return null;
            } finally {
                db.db.endTransaction();
            }
            reload();
            Dataset d = byName(name);
            if (d != null) {
                try {
                    register(db, d, fields);
                } catch (RuntimeException e) {
                    db.lastError = String.valueOf(e.getMessage());
                }
            }
            return d;
        }

        public void close() {
            if (db != null) db.close();
        }
    }

    // ================================================================ datasets (layers)
    public static final class Dataset {
        public final DataSource source;
        public final String name;
        public String alias, geomCol = GEOMETRY;
        public int geomType, dimension, srid;
        public boolean open = true;
        public final Geo.Env bounds = new Geo.Env(0, 0, 0, 0);
        private boolean boundsRead;
        Fields fields;

        Dataset(DataSource source, String name) {
            this.source = source;
            this.name = name;
        }

        Db db() {
            return source.db;
        }

        String index() {
            return indexTable(name, geomCol);
        }

        /** The mzDatasetVector type code. */
        public int type() {
            switch (dimension) {
                case 0: return geomType == Geo.MULTIPOINT ? 2 : 1;
                case 1: return 3;
                case 2: return 5;
                default: return 0;
            }
        }

        public Fields fields() {
            if (fields != null) return fields;
            Fields fs = new Fields();
            try (Cursor c = db().query("PRAGMA table_info(" + q(name) + ")")) {
                while (c != null && c.moveToNext()) {
                    String col = c.getString(c.getColumnIndexOrThrow("name"));
                    Field f = Field.of(col, c.getString(c.getColumnIndexOrThrow("type")),
                            c.getInt(c.getColumnIndexOrThrow("notnull")) == 1, c.getString(c.getColumnIndexOrThrow("dflt_value")));
                    if (col.equalsIgnoreCase(geomCol)) f.type = mzFieldInfo.mzFieldGeometry;
                    if (col.equalsIgnoreCase(PK)) f.editable = false;
                    fs.list.add(f);
                }
            }
            fields = fs;
            return fs;
        }

        public Geo.Env bounds() {
            if (!boundsRead) recalcBounds();
            return bounds;
        }

        public void recalcBounds() {
            boundsRead = true;
            bounds.setEmpty();
            bounds.srid = srid;
            if (dimension < 0) return;
            try (Cursor c = db().query("select min(xmin), min(ymin), max(xmax), max(ymax) from " + q(index()))) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    bounds.xmin = c.getDouble(0);
                    bounds.ymin = c.getDouble(1);
                    bounds.xmax = c.getDouble(2);
                    bounds.ymax = c.getDouble(3);
                }
            }
            ContentValues v = new ContentValues();
            v.put("L_XMin", bounds.xmin);
            v.put("L_YMin", bounds.ymin);
            v.put("L_XMax", bounds.xmax);
            v.put("L_YMax", bounds.ymax);
            try {
                db().db.update(META, v, "S_TABLE_NAME = ?", new String[]{name});
            } catch (RuntimeException ignored) {
            }
        }

        private ContentValues row(Feature f) {
            ContentValues v = new ContentValues();
            Fields fs = fields();
            for (Map.Entry<String, String> e : f.values.entrySet()) {
                Field field = fs.byName(e.getKey());
                if (field == null || field.name.equalsIgnoreCase(PK) || field.name.equalsIgnoreCase(geomCol)) continue;
                String val = e.getValue();
                boolean text = field.type == mzFieldInfo.mzFieldVarchar || field.type == mzFieldInfo.mzFieldNText || field.type == mzFieldInfo.mzFieldChar;
                if (val == null || (!text && val.isEmpty())) v.putNull(field.name);
                else v.put(field.name, val);
            }
            return v;
        }

        private void putShape(ContentValues v, Geo g) {
            if (dimension < 0) return;
            if (g == null) v.putNull(geomCol);
            else v.put(geomCol, Geo.toWkb(g));
        }

        private void index(long id, Geo g) {
            if (dimension < 0) return;
            db().db.delete(q(index()), "pkid = ?", new String[]{String.valueOf(id)});
            if (g == null || g.isEmpty()) return;
            Envelope e = g.envelope();
            ContentValues v = new ContentValues();
            v.put("pkid", id);
            v.put("xmin", e.getMinX());
            v.put("xmax", e.getMaxX());
            v.put("ymin", e.getMinY());
            v.put("ymax", e.getMaxY());
            db().db.insert(q(index()), null, v);
            if (boundsRead) {
                if (bounds.isEmpty() || (bounds.xmin == 0 && bounds.xmax == 0 && bounds.ymin == 0 && bounds.ymax == 0)) bounds.set(e);
                else {
                    Envelope b = bounds.envelope();
                    b.expandToInclude(e);
                    bounds.set(b);
                }
            }
        }

        /** Adds f as a new row (under f's own id when it has one); the new id, or -1. */
        public int add(Feature f) {
            ContentValues v = row(f);
            putShape(v, f.geometry);
            if (f.id > 0) v.put(PK, f.id);
            Field guid = fields().byName(GUID);
            if (guid != null && (f.value(GUID) == null || f.value(GUID).isEmpty())) v.put(guid.name, UUID.randomUUID().toString());
            try {
                long id = db().db.insertOrThrow(q(name), null, v);
                index(id, f.geometry);
                f.id = (int) id;
                f.dataset = this;
                return (int) id;
            } catch (RuntimeException e) {
                db().lastError = String.valueOf(e.getMessage());
                return -1;
            }
        }

        /** Writes the values f holds, and its shape when it has one, into row f.id. */
        public boolean update(Feature f) {
            ContentValues v = row(f);
            if (f.geometry != null) putShape(v, f.geometry);
            if (v.size() == 0) return exists(f.id);
            try {
                int n = db().db.update(q(name), v, PK + " = ?", new String[]{String.valueOf(f.id)});
                if (n > 0 && f.geometry != null) index(f.id, f.geometry);
                return n > 0;
            } catch (RuntimeException e) {
                db().lastError = String.valueOf(e.getMessage());
                return false;
            }
        }

        public boolean exists(int id) {
            try (Cursor c = db().query("select count(*) from " + q(name) + " where " + PK + " = ?", String.valueOf(id))) {
                return c != null && c.moveToFirst() && c.getInt(0) > 0;
            }
        }

        public boolean delete(int id) {
            int n = db().db.delete(q(name), PK + " = ?", new String[]{String.valueOf(id)});
            if (n > 0 && dimension >= 0) db().db.delete(q(index()), "pkid = ?", new String[]{String.valueOf(id)});
            return n > 0;
        }

        public Feature get(int id) {
            try (Cursor c = db().query("select * from " + q(name) + " where " + PK + " = ?", String.valueOf(id))) {
                if (c == null || !c.moveToFirst()) return null;
                return read(c);
            }
        }

        Feature read(Cursor c) {
            Feature f = new Feature();
            f.dataset = this;
            for (int i = 0; i < c.getColumnCount(); i++) {
                String col = c.getColumnName(i);
                if (col.equalsIgnoreCase(geomCol)) {
                    f.geometry = c.isNull(i) ? null : Geo.fromWkb(c.getBlob(i));
                    if (f.geometry != null) f.geometry.srid = srid;
                } else {
                    if (col.equalsIgnoreCase(PK)) f.id = c.getInt(i);
                    f.values.put(col, text(c, i));
                }
            }
            return f;
        }

        /** Rebuilds the spatial lookup table from the shapes. */
        public boolean rebuildIndex() {
            if (dimension < 0) return true;
            Db d = db();
            try {
                d.db.execSQL("CREATE TABLE IF NOT EXISTS " + q(index()) + " (pkid INTEGER PRIMARY KEY, xmin REAL, xmax REAL, ymin REAL, ymax REAL)");
                d.db.execSQL("DELETE FROM " + q(index()));
                try (Cursor c = d.query("select " + PK + ", " + q(geomCol) + " from " + q(name))) {
                    while (c != null && c.moveToNext()) index(c.getLong(0), c.isNull(1) ? null : Geo.fromWkb(c.getBlob(1)));
                }
                recalcBounds();
                return true;
            } catch (RuntimeException e) {
                d.lastError = String.valueOf(e.getMessage());
                return false;
            }
        }

        /** The features that the query definition selects. */
        public FeatureCursor query(QueryDef qd) {
            FeatureCursor fc = new FeatureCursor(this);
            StringBuilder where = new StringBuilder();
            List<String> args = new ArrayList<>();
            if (qd.hasBounds && dimension >= 0 && (qd.type == 1 || qd.type == 3)) {
                where.append(PK).append(" in (select pkid from ").append(q(index()))
                        .append(" where xmax >= ? and xmin <= ? and ymax >= ? and ymin <= ?)");
                args.add(String.valueOf(qd.bounds.xmin));
                args.add(String.valueOf(qd.bounds.xmax));
                args.add(String.valueOf(qd.bounds.ymin));
                args.add(String.valueOf(qd.bounds.ymax));
            }
            if (!qd.ids.isEmpty() && qd.type == 2) {
                if (where.length() > 0) where.append(" and ");
                StringBuilder in = new StringBuilder();
                for (Integer id : qd.ids) in.append(in.length() == 0 ? "" : ",").append(id);
                where.append(PK).append(" in (").append(in).append(')');
            }
            if (qd.filter != null && !qd.filter.trim().isEmpty()) {
                if (where.length() > 0) where.append(" and ");
                where.append('(').append(qd.filter).append(')');
            }
            String sql = "select * from " + q(name) + (where.length() > 0 ? " where " + where : "")
                    + (qd.group != null && !qd.group.isEmpty() ? " group by " + qd.group : "")
                    + (qd.sort != null && !qd.sort.isEmpty() ? " order by " + qd.sort : "");
            try (Cursor c = db().query(sql, args.toArray(new String[0]))) {
                if (c == null) return null;
                while (c.moveToNext()) {
                    Feature f = read(c);
                    if (qd.option == 2 && !qd.fields.isEmpty()) {
                        Map<String, String> keep = new LinkedHashMap<>();
                        for (String name : qd.fields) {
                            String v = f.value(name.trim());
                            keep.put(name.trim(), v);
                        }
                        f.values.clear();
                        f.values.putAll(keep);
                    }
                    if (qd.geometry != null && f.geometry != null && !f.geometry.toJts().intersects(qd.geometry.toJts())) continue;
                    fc.rows.add(f);
                }
                if (fc.rows.isEmpty()) {
                    for (String col : c.getColumnNames()) if (!col.equalsIgnoreCase(geomCol)) fc.columns.add(col);
                } else {
                    fc.columns.addAll(fc.rows.get(0).values.keySet());
                }
            }
            return fc;
        }
    }

    // ================================================================ data sources by path
    public static DataSource dataSource(String path) {
        DataSource ds = new DataSource(path);
        if (new File(path).exists()) ds.open();
        return ds;
    }
}
