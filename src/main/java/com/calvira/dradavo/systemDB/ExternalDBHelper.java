package com.calvira.dradavo.systemDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 数据库操作封装类
 */
public class ExternalDBHelper {
    /**
     * Null until an open succeeds, and set back to null by closeDb and by the path overload before
     * it reopens.
     */
    private SQLiteDatabase db;
    private File file;

    public static ExternalDBHelper getInstance() {
        return new ExternalDBHelper();
    }

    /**
     * Checkpoints and closes any previous handle, then opens the path with the caller's
     * SQLiteDatabase flags; an open failure is printed and reported as false.
     */
    public boolean openExternalDB(String path, int flags) {
        if (db != null) {
            db.rawQuery("PRAGMA wal_checkpoint;", null).close();
            db.close();
            // Cleared so that if the open below throws, the helper reads as not open instead of
            // holding a closed handle.
            db = null;
        }
        try {
            db = SQLiteDatabase.openDatabase(path, null, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null)
            return true;

        return false;
    }

    /**
     * 打开外部数据库
     */
    public boolean openExternalDB(File file) {
        // Unlike the path overload, the open call is not wrapped in try, so a failure to open or
        // create the file reaches the caller as an exception.
        this.file = file;
        if (db != null) {
            db.rawQuery("PRAGMA wal_checkpoint;", null).close();
            db.close();
        }
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (db != null)
            return true;
        return false;
    }

    /**
     * @return true--是打开状态，false--未打开
     */
    public boolean isOpen() {
        if (db == null) {
            return false;
        }
        return db.isOpen();
    }

    /**
     * 执行sql语句
     *
     * @return 0--成功，-1--失败
     */
    public int execSQL(String sql) {
        // A missing handle throws, while any SQL or checkpoint failure is caught and returned as
        // -1.
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        try {
            db.execSQL(sql);
            db.rawQuery("PRAGMA wal_checkpoint;", null).close();// 如果在wal模式，写完成之后需要做一次释放操作
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * 关闭数据库
     */
    public void closeDb() {
        if (db != null) {
            db.rawQuery("PRAGMA wal_checkpoint;", null).close();
            db.close();
            db = null;
        }
    }

    /**
     * 执行查询的sql语句
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(sql, selectionArgs);
    }

    // selection 表达式，selectionArgs 表达式的值
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs) {
        if (db == null) {
            throw new IllegalStateException("db is null");
            /***如果数据库没有打开抛出异常*/
        }
        // Checkpoints before reading; no grouping, having or ordering is applied to the query.
        db.rawQuery("PRAGMA wal_checkpoint;", null).close();
        return db.query(table, columns, selection, selectionArgs, null, null,
                null);
    }

    public long insert(String table, ContentValues values) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        long ret = db.insert(table, null, values);
        db.rawQuery("PRAGMA wal_checkpoint;", null).close();// 如果在wal模式，写完成之后需要做一次释放操作
        return ret;
    }

    public int delete(String table, int id) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        // Deletes by the _id column; returns the number of rows removed, e.g. 0 when no row has
        // that id.
        int ret = db.delete(table, "_id=?", new String[]{String.valueOf(id)});
        db.rawQuery("PRAGMA wal_checkpoint;", null).close();// 如果在wal模式，写完成之后需要做一次释放操作
        return ret;
    }

    public int delete(String table, String where, String[] args) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        int ret = db.delete(table, where, args);
        db.rawQuery("PRAGMA wal_checkpoint;", null).close();// 如果在wal模式，写完成之后需要做一次释放操作
        return ret;
    }

    /**
     * 更新数据
     */
    public int update(String table, ContentValues values, String whereClause,
                      String[] whereArgs) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        int ret = db.update(table, values, whereClause, whereArgs);
        db.rawQuery("PRAGMA wal_checkpoint;", null).close();// 如果在wal模式，写完成之后需要做一次释放操作
        return ret;
    }

    public int getVersion() {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        return db.getVersion();
    }

    public void setVersion(int version) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        // Only raises the version: stored 3 with request 8 becomes 8, while stored 8 with request
        // 5 stays 8.
        if (getVersion() >= version) {
            return;
        }
        db.setVersion(version);
    }

}
