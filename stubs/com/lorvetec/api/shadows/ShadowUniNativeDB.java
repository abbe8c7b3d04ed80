// Stand-in for the native GIS engine (its libraries cannot be had): the SQLite natives of
// UniNativeDB, through Android's SQLite. A handle is a connection (see Zdb.Db); the inner handle
// of a .zdb data source is one too.
package com.lorvetec.api.shadows;

import android.database.Cursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.draderio.mapzone.data.provider.UniNativeDB", isInAndroidSdk = false)
public class ShadowUniNativeDB {
    /** sqlite3_threadsafe() of a serialized build. */
    static final int THREADSAFE = 1;

    static Zdb.Db db(long h) {
        return Handles.get(h, Zdb.Db.class);
    }

    @Implementation
    protected long native_db_open(String path) {
        Zdb.Db db = path == null ? null : Zdb.Db.open(path, true);
        return db == null ? 0 : Handles.put(db);
    }

    @Implementation
    protected int native_db_execSQL(long h, String sql) {
        Zdb.Db db = db(h);
        return db == null || sql == null ? Zdb.SQLITE_ERROR : db.exec(sql);
    }

    @Implementation
    protected long native_db_rawQuery(long h, String sql) {
        Zdb.Db db = db(h);
        if (db == null || sql == null) return 0;
        Cursor c = db.query(sql);
        return c == null ? 0 : Handles.put(new Zdb.RowCursor(c));
    }

    @Implementation
    protected void native_db_close(long h) {
        Zdb.Db db = db(h);
        if (db != null) db.close();
        Handles.remove(h);
    }

    @Implementation
    protected String native_db_errorMsg(long h) {
        Zdb.Db db = db(h);
        return db == null ? "no database" : db.lastError;
    }

    @Implementation
    protected static int native_db_getThreadsafe() {
        return THREADSAFE;
    }

    @Implementation
    protected int native_db_setBusyTimeout(long h, int time) {
        Zdb.Db db = db(h);
        if (db == null || db.db == null) return Zdb.SQLITE_ERROR;
        try (Cursor c = db.db.rawQuery("PRAGMA busy_timeout = " + Math.max(0, time), null)) {
            c.moveToFirst();
        } catch (RuntimeException e) {
            return Zdb.SQLITE_ERROR;
        }
        return Zdb.SQLITE_OK;
    }

    /** A copy of every table of the source into the destination, run at the first step. */
    public static final class Backup {
        final Zdb.Db src, dst;
        int pages = -1, remaining = -1;
        String error = "";

        Backup(Zdb.Db src, Zdb.Db dst) {
            this.src = src;
            this.dst = dst;
        }
    }

    /**
     * sName and dName are ignored here. All tables of the source file always go into the
     * destination's main schema, unlike sqlite3_backup_init, which copies the named databases.
     */
    @Implementation
    protected long native_db_backupInit(long s, String sName, long d, String dName) {
        Zdb.Db src = db(s), dst = db(d);
        return src == null || dst == null ? 0 : Handles.put(new Backup(src, dst));
    }

    /**
     * nPage is ignored in this stub. The whole copy runs in the first call, which returns
     * SQLITE_DONE. sqlite3_backup_step copies at most nPage pages when nPage is positive and
     * returns SQLITE_OK while pages remain.
     */
    @Implementation
    protected int native_db_backupStep(long h, int nPage) {
        Backup b = Handles.get(h, Backup.class);
        if (b == null) return Zdb.SQLITE_ERROR;
        if (b.remaining == 0) return Zdb.SQLITE_DONE;
        try {
            // The copy is made with SQL (attach, drop the destination's tables and views, recreate
            // the schema, insert rows) rather than page by page as SQLite's backup does.
            b.dst.db.execSQL("ATTACH DATABASE ? AS bsrc", new Object[]{b.src.path});
            try {
                java.util.List<String[]> objects = new java.util.ArrayList<>();
                try (Cursor c = b.dst.db.rawQuery("select type, name, sql from bsrc.sqlite_master where sql is not null and name not like 'sqlite_%'", null)) {
                    while (c.moveToNext()) objects.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
                }
                try (Cursor c = b.dst.db.rawQuery("select type, name from main.sqlite_master where name not like 'sqlite_%' and type in ('table','view')", null)) {
                    java.util.List<String[]> old = new java.util.ArrayList<>();
                    while (c.moveToNext()) old.add(new String[]{c.getString(0), c.getString(1)});
                    for (String[] o : old) b.dst.db.execSQL("DROP " + o[0] + " IF EXISTS main." + Zdb.q(o[1]));
                }
                for (String[] o : objects) if (o[0].equals("table")) {
                    b.dst.db.execSQL(o[2]);
                    b.dst.db.execSQL("INSERT INTO main." + Zdb.q(o[1]) + " SELECT * FROM bsrc." + Zdb.q(o[1]));
                }
                for (String[] o : objects) if (!o[0].equals("table")) b.dst.db.execSQL(o[2]);
            } finally {
                b.dst.db.execSQL("DETACH DATABASE bsrc");
            }
            try (Cursor c = b.src.db.rawQuery("PRAGMA page_count", null)) {
                b.pages = c.moveToFirst() ? c.getInt(0) : 0;
            }
            b.remaining = 0;
            return Zdb.SQLITE_DONE;
        } catch (RuntimeException e) {
            b.error = String.valueOf(e.getMessage());
            return Zdb.SQLITE_ERROR;
        }
    }

    @Implementation
    protected int native_db_backupFinish(long h) {
        Backup b = Handles.get(h, Backup.class);
        Handles.remove(h);
        return b == null || !b.error.isEmpty() ? Zdb.SQLITE_ERROR : Zdb.SQLITE_OK;
    }

    @Implementation
    protected int native_db_backupRemaining(long h) {
        Backup b = Handles.get(h, Backup.class);
        return b == null ? 0 : b.remaining;
    }

    @Implementation
    protected int native_db_backupPagecount(long h) {
        Backup b = Handles.get(h, Backup.class);
        return b == null ? 0 : b.pages;
    }
}
