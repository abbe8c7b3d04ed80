/*
 * Builds a fresh SQLite file that lists the tiles of one download task. The constructor deletes
 * any file already at the given directory and name, then opens a new one through the nested
 * DataHelper, whose onCreate makes the task table. insertTiles writes one row per tile in a single
 * transaction with a precompiled statement, and every row starts with state 0. getTileTotalCount
 * reads the row count back, and close must be the last call because it drops the connection the
 * other methods use.
 */
package cn.dradavo.mapzone.offline.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;

import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.CustomPathDatabaseContext;

public class TilesDBHelper {
    public static final String TABLE_NAME_TASK = "TASK_DOWNLOAD_TITLE";

    private android.database.sqlite.SQLiteDatabase dataBase = null;

    /**
     * Deleting the file first means getWritableDatabase sees an empty file and runs onCreate, so
     * no rows from an earlier calculation survive.
     */
    public TilesDBHelper(Context context, String dataBaseFilePath, String dataBaseName) {
        // ---创建数据库（已存在则先删除）---
        File file = new File(dataBaseFilePath, dataBaseName);
        if (file.exists()) {
            file.delete();
        }
        DataHelper helper = new DataHelper(context, dataBaseFilePath, dataBaseName);
        // This one writable connection is kept in dataBase and used by every insert and by the
        // count query.
        dataBase = helper.getWritableDatabase();
    }

    /**
     * A null container is ignored. A container that is neither a TileBound nor a TileArray inserts
     * nothing.
     */
    public void insertTiles(TileCache.TileContainer CacheBean) {
        if (CacheBean == null) {
            return;
        }

        if (CacheBean instanceof TileCache.TileBound) {
            insertTilesByBound((TileCache.TileBound) CacheBean);
        } else if (CacheBean instanceof TileCache.TileArray) {
            insertTilesByBox((TileCache.TileArray) CacheBean);
        }
    }

    /**
     * The three arrays are read side by side up to getSize(), so each must hold at least that many
     * entries. Index i describes one tile as (level, x, y).
     */
    private void insertTilesByBox(TileCache.TileArray tiles) {
        dataBase.beginTransaction();

        // A null ID lets AUTOINCREMENT assign it, and the trailing literal sets STATE to 0. OR
        // IGNORE skips a row that breaks a constraint instead of aborting the whole batch.
        SQLiteStatement insert = dataBase.compileStatement(
                "INSERT OR IGNORE INTO " + TABLE_NAME_TASK + "  VALUES(null,?,?,?,0)"
        );// 新建一个SQLiteStatement，预编译sql语句

        int size = tiles.getSize();
        int[] TileX = tiles.getXArr();
        int[] TileY = tiles.getYArr();
        int[] Level = tiles.getzArr();

        for (int i = 0; i < size; i++) {
            // Bind positions follow the column order LEVEL, X, Y after ID.
            insert.bindLong(1, Level[i]);
            insert.bindLong(2, TileX[i]);
            insert.bindLong(3, TileY[i]);

            insert.executeInsert();
        }
        // Marking the transaction successful before endTransaction commits every row of the batch
        // at once.
        dataBase.setTransactionSuccessful();
        dataBase.endTransaction();// 批量插入完成
        insert.close();
    }

    /**
     * Both ranges are inclusive. For example, x 2..4 and y 5..6 give 3 × 2 = 6 rows, all at
     * tiles.level. If a min is greater than its max, no rows are inserted.
     */
    private void insertTilesByBound(TileCache.TileBound tiles) {
        // 开启一次事务进行批量插入
        dataBase.beginTransaction();

        SQLiteStatement insert = dataBase.compileStatement(
                "INSERT OR IGNORE INTO " + TABLE_NAME_TASK + "  VALUES(null,?,?,?,0)"
        );// 新建一个SQLiteStatement，预编译sql语句

        int level = tiles.level;
        for (int x = tiles.minTileX; x <= tiles.maxTileX; x++) {
            for (int y = tiles.minTileY; y <= tiles.maxTileY; y++) {
                insert.bindLong(1, level); // ID 是自增的，所以语句中直接插入 null
                insert.bindLong(2, x);
                insert.bindLong(3, y);

                insert.executeInsert();
            }
        }
        dataBase.setTransactionSuccessful();
        dataBase.endTransaction();// 批量插入完成
        insert.close();
    }


    /**
     * count(*) always yields exactly one row, so the default of 0 is only a fallback.
     */
    public long getTileTotalCount() {
        String sql = "SELECT count(*) FROM " + TABLE_NAME_TASK;
        Cursor cursor = dataBase.rawQuery(sql, null);
        long downloadCount = 0;
        if (cursor.moveToNext()) {
            downloadCount = cursor.getLong(0);
        }
        cursor.close();
        return downloadCount;
    }


    /**
     * Calling close again does nothing because dataBase is already null.
     */
    public void close() {
        if (dataBase != null) {
            dataBase.close();
            dataBase = null;
        }
    }


    /**
     * Gives SQLiteOpenHelper a CustomPathDatabaseContext built from the directory, so where the
     * file lives is decided by that wrapper and the name.
     */
    public static class DataHelper extends SQLiteOpenHelper {
        /**
         * A file created at version 1 goes through onUpgrade, which leaves the schema unchanged.
         */
        public static final int DATABASE_VERSION = 2;    // ---数据库版本号---

        public DataHelper(Context context, String dataBaseFilePath, String dataBaseName) {
            super(new CustomPathDatabaseContext(context, dataBaseFilePath),
                    dataBaseName, null, DATABASE_VERSION);
        }

        /**
         * The insert statements use VALUES(null,?,?,?,0), which depends on the columns being
         * created in this order: ID, LEVEL, X, Y, STATE.
         */
        public static final String FIELD_ID = "ID";
        public static final String FIELD_TITLE_LEVEL = "LEVEL";
        public static final String FIELD_TITLE_X = "X";
        public static final String FIELD_TITLE_Y = "Y";
        public static final String FIELD_DOWNLOAD_STATE = "STATE";
        // ---创建数据库---
        @Override
        public void onCreate(SQLiteDatabase db) {
            // An SQLException is only printed. endTransaction then runs without success having
            // been set, so the creation is rolled back.
            db.beginTransaction();
            try {
                // ---瓦片下载任务表---
                String sql = "CREATE TABLE " + TABLE_NAME_TASK + " (" + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + FIELD_TITLE_LEVEL + " INTEGER, " + FIELD_TITLE_X + " INTEGER, "+ FIELD_TITLE_Y + " INTEGER, " +
                        FIELD_DOWNLOAD_STATE + " INTEGER" + ");" +
                        " CREATE UNIQUE INDEX ID_index on " + TABLE_NAME_TASK + " (" + FIELD_ID + ");";
                db.execSQL(sql);

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        // ---升级数据库---
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {

        }

    }


}
