/*
 * Keeps the offline task table in a SQLite file named OfflineMapTaskManager.db, stored in a
 * caller-given directory via CustomPathDatabaseContext. The constants name the single table and
 * its columns, one row per download task. onCreate builds that table inside a transaction. The
 * schema version is 1 and onUpgrade does nothing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MzOfflineTaskDataHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "OfflineMapTaskManager.db";

    public static final String TABLE_NAME_TASK = "offline_task";

    // field
    public static final String FIELD_TASK_ID = "ID";

    public static final String FIELD_TASK_TASK_NAME = "TASK_NAME";

    public static final String FIELD_TASK_CREATE_TIME = "CREATE_TIME";

    public static final String FIELD_TASK_URL = "URL";

    public static final String FIELD_TASK_SOURCE_KEY = "SOURCE_KEY";

    public static final String FIELD_TASK_DOWNLOAD_PATH = "DOWNLOAD_PATH";

    public static final String FIELD_TASK_GEOMETRY = "GEOMETRY";

    public static final String FIELD_TASK_HDPI = "HDPI";

    public static final String FIELD_TASK_STATE = "STATE";

    public static final String FIELD_TASK_LEVELS = "LEVELS";

    public static final String FIELD_TASK_PAUSE_LEVEL_INDEX = "PAUSE_LEVEL_INDEX";

    public static final String FIELD_TASK_PAUSE_X = "PAUSE_X";

    public static final String FIELD_TASK_PAUSE_Y = "PAUSE_Y";

    public static final String FIELD_TASK_CREATE_TILE_TOTAL = "TILE_TOTAL";

    public MzOfflineTaskDataHelper(Context context, String dirPath) {
        // Database path lookups made through the wrapped context resolve under dirPath rather than
        // the app's default database folder.
        super(new CustomPathDatabaseContext(context, dirPath), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // AUTOINCREMENT keeps SQLite from reusing an ID after its row is deleted; levels are
            // kept as text and geometry as a BLOB.
            String CRAETE_TASK_TABLE = "CREATE TABLE " + TABLE_NAME_TASK + " (" + FIELD_TASK_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_TASK_CREATE_TIME + " DATETIME, " + FIELD_TASK_URL
                    + " VARCHAR(500), " + FIELD_TASK_DOWNLOAD_PATH + " TEXT, " + FIELD_TASK_TASK_NAME + " TEXT, "
                    + FIELD_TASK_SOURCE_KEY + " TEXT, " + FIELD_TASK_HDPI + " TEXT, " + FIELD_TASK_STATE
                    + " INTEGER, " + FIELD_TASK_PAUSE_LEVEL_INDEX + " INTEGER, " + FIELD_TASK_PAUSE_X + " INTEGER, "
                    + FIELD_TASK_PAUSE_Y + " INTEGER, " + FIELD_TASK_LEVELS + " TEXT, " + FIELD_TASK_CREATE_TILE_TOTAL
                    + " INTEGER, " + FIELD_TASK_GEOMETRY + " BLOB );";
            db.execSQL(CRAETE_TASK_TABLE);
            // Reached only if execSQL succeeded; otherwise endTransaction rolls back, the error is
            // only logged, and the database opens without the table.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MapControl.saveError(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empty, so raising DATABASE_VERSION would leave existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
