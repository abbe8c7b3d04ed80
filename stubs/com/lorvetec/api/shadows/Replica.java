// Stand-in for the native GIS engine (its libraries cannot be had): change tracking of a .zdb for
// its data packages (the replica natives). A client database keeps, for each registered table T
// with a PK_UID, a table T_M of changed records (PK_UID, ModifyType 1 insert / 2 update / 3 delete (a record
// added and deleted while editing leaves none),
// MZGUID, Tag, RecordState 0 editing / 1 packaged / 2 synchronised / 3 disabled), filled by
// triggers; a package is a database file that gets the added rows (table T_A), the changed rows
// (T_U) and the deleted records (T_D) of each changed table, with its row of FL_SYS_GEODATASET.
// The tag of new change records is kept in FL_SYS_PARAMTAG.
package com.lorvetec.api.shadows;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class Replica {
    static final String TAG_TABLE = "FL_SYS_PARAMTAG";

    private Replica() {
    }

    /** A connection to one database file. */
    public static final class Connection {
        String path = "";
        Zdb.Db db;
        String error = "";
    }

    /** A change-tracking manager; it keeps the last error. */
    public static final class Manager {
        String error = "";
    }

    static String mTable(String table) {
        return table + "_M";
    }

    static boolean hasColumn(Zdb.Db db, String table, String column) {
        try (Cursor c = db.query("PRAGMA table_info(" + Zdb.q(table) + ")")) {
            while (c != null && c.moveToNext()) if (column.equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("name")))) return true;
        }
        return false;
    }

    /** The tables registered in the layer catalogue that have a PK_UID. */
    static List<String> trackedTables(Zdb.Db db) {
        List<String> out = new ArrayList<>();
        if (!db.hasTable(Zdb.META)) return out;
        try (Cursor c = db.query("select S_TABLE_NAME from " + Zdb.META)) {
            while (c != null && c.moveToNext()) {
                String t = c.getString(0);
                if (t != null && !t.isEmpty() && db.hasTable(t) && hasColumn(db, t, Zdb.PK)) out.add(t);
            }
        }
        return out;
    }

    /** Creates the change tables and their triggers of every tracked table. */
    static void makeClient(Zdb.Db db) {
        db.db.execSQL("CREATE TABLE IF NOT EXISTS " + TAG_TABLE + " (S_TAG TEXT)");
        for (String t : trackedTables(db)) {
            String m = Zdb.q(mTable(t)), q = Zdb.q(t);
            String guidNew = hasColumn(db, t, Zdb.GUID) ? "NEW." + Zdb.GUID : "NULL";
            String guidOld = hasColumn(db, t, Zdb.GUID) ? "OLD." + Zdb.GUID : "NULL";
            String tag = "(SELECT S_TAG FROM " + TAG_TABLE + " LIMIT 1)";
            db.db.execSQL("CREATE TABLE IF NOT EXISTS " + m + " (PK_UID INTEGER, ModifyType INTEGER, MZGUID TEXT, Tag TEXT, RecordState INTEGER)");
            db.db.execSQL("CREATE TRIGGER IF NOT EXISTS " + Zdb.q(t + "_M_insert") + " AFTER INSERT ON " + q + " BEGIN "
                    + "INSERT INTO " + m + " VALUES (NEW.PK_UID, 1, " + guidNew + ", " + tag + ", 0); END");
            db.db.execSQL("CREATE TRIGGER IF NOT EXISTS " + Zdb.q(t + "_M_update") + " AFTER UPDATE ON " + q + " BEGIN "
                    + "INSERT INTO " + m + " SELECT NEW.PK_UID, 2, " + guidNew + ", " + tag + ", 0 WHERE NOT EXISTS "
                    + "(SELECT 1 FROM " + m + " WHERE PK_UID = NEW.PK_UID AND RecordState = 0); END");
            db.db.execSQL("CREATE TRIGGER IF NOT EXISTS " + Zdb.q(t + "_M_delete") + " AFTER DELETE ON " + q + " BEGIN "
                    + "INSERT INTO " + m + " SELECT OLD.PK_UID, 3, " + guidOld + ", " + tag + ", 0 WHERE NOT EXISTS "
                    + "(SELECT 1 FROM " + m + " WHERE PK_UID = OLD.PK_UID AND RecordState = 0 AND ModifyType = 1); "
                    + "DELETE FROM " + m + " WHERE PK_UID = OLD.PK_UID AND RecordState = 0 AND ModifyType <> 3; END");
        }
    }

    /**
     * Copies table's editing changes into the attached package as T_A (added rows), T_U (changed
     * rows) and T_D (deleted records: their PK_UID and MZGUID), the tables the program reads from a
     * package, with the table's FL_SYS_GEODATASET row, and marks the change records packaged; a
     * table without changes adds nothing.
     */
    static void packTable(Zdb.Db db, String table, String alias) {
        String m = mTable(table);
        if (!db.hasTable(table) || !db.hasTable(m)) return;
        String sql;
        try (Cursor c = db.query("select sql from sqlite_master where type = 'table' and upper(name) = upper(?)", table)) {
            sql = c != null && c.moveToFirst() ? c.getString(0) : null;
        }
        if (sql == null) return;
        String a = Zdb.q(alias), src = "main." + Zdb.q(table), changes = "main." + Zdb.q(m);
        // A table without changes leaves nothing in the package.
        try (Cursor c = db.query("select count(*) from " + changes + " where RecordState = 0")) {
            if (c == null || !c.moveToFirst() || c.getInt(0) == 0) return;
        }
        copyCatalogueRow(db, table, a);
        for (String kind : new String[]{"_A", "_U", "_D"}) {
            boolean exists;
            try (Cursor c = db.query("select count(*) from " + a + ".sqlite_master where type = 'table' and upper(name) = upper(?)", table + kind)) {
                exists = c != null && c.moveToFirst() && c.getInt(0) > 0;
            }
            // The table's own definition, under the package table's name.
            if (!exists) db.db.execSQL("CREATE TABLE " + a + "." + Zdb.q(table + kind) + " " + sql.substring(sql.indexOf('(')));
        }
        db.db.execSQL("INSERT INTO " + a + "." + Zdb.q(table + "_A") + " SELECT * FROM " + src + " WHERE PK_UID IN "
                + "(SELECT PK_UID FROM " + changes + " WHERE RecordState = 0 AND ModifyType = 1)");
        db.db.execSQL("INSERT INTO " + a + "." + Zdb.q(table + "_U") + " SELECT * FROM " + src + " WHERE PK_UID IN "
                + "(SELECT PK_UID FROM " + changes + " WHERE RecordState = 0 AND ModifyType = 2)");
        String guid = hasColumn(db, table, Zdb.GUID) ? ", " + Zdb.GUID : "";
        db.db.execSQL("INSERT INTO " + a + "." + Zdb.q(table + "_D") + " (PK_UID" + guid + ") SELECT PK_UID" + (guid.isEmpty() ? "" : ", MZGUID")
                + " FROM " + changes + " WHERE RecordState = 0 AND ModifyType = 3");
        db.db.execSQL("UPDATE " + changes + " SET RecordState = 1 WHERE RecordState = 0");
    }

    /** Copies table's row of the layer catalogue (geometry field, type, SRID) into the attached package. */
    private static void copyCatalogueRow(Zdb.Db db, String table, String a) {
        if (!db.hasTable(Zdb.META)) return;
        String sql;
        try (Cursor c = db.query("select sql from sqlite_master where type = 'table' and upper(name) = upper(?)", Zdb.META)) {
            sql = c != null && c.moveToFirst() ? c.getString(0) : null;
        }
        if (sql == null) return;
        String meta = a + "." + Zdb.q(Zdb.META);
        db.db.execSQL("CREATE TABLE IF NOT EXISTS " + meta + " " + sql.substring(sql.indexOf('(')));
        db.db.execSQL("DELETE FROM " + meta + " WHERE upper(S_TABLE_NAME) = upper(?)", new Object[]{table});
        db.db.execSQL("INSERT INTO " + meta + " SELECT * FROM main." + Zdb.q(Zdb.META) + " WHERE upper(S_TABLE_NAME) = upper(?)", new Object[]{table});
    }

    static void setTag(Zdb.Db db, String tag) {
        db.db.execSQL("CREATE TABLE IF NOT EXISTS " + TAG_TABLE + " (S_TAG TEXT)");
        db.db.execSQL("DELETE FROM " + TAG_TABLE);
        db.db.execSQL("INSERT INTO " + TAG_TABLE + " VALUES (?)", new Object[]{tag});
    }

    static void setState(Zdb.Db db, Integer from, int to) {
        for (String t : trackedTables(db))
            if (db.hasTable(mTable(t)))
                db.db.execSQL("UPDATE " + Zdb.q(mTable(t)) + " SET RecordState = ?" + (from == null ? "" : " WHERE RecordState = " + from), new Object[]{to});
    }

    static void deleteState(Zdb.Db db, int state) {
        for (String t : trackedTables(db))
            if (db.hasTable(mTable(t))) db.db.execSQL("DELETE FROM " + Zdb.q(mTable(t)) + " WHERE RecordState = ?", new Object[]{state});
    }
}
