/*
 * Tracks the per-tile download state of one offline task in its own SQLite file. addAll feeds tile
 * indices into a buffer, which is flushed in batches as WAITING rows; insertFinish flushes the
 * rest and wakes any waiting reader. Downloaders page through WAITING rows with getDownloadTask,
 * blocking while listing is still under way, and report results through updateCache(tile), which
 * batches state updates. A fair read-write lock orders batch writes against queries, while the
 * insert and update buffers each have their own monitor.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.TileIndex;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

//
// TaskTilesDataHelper ： 瓦片下载状况处理类
//
public class TaskTilesDataHelper {

    /**
     * Values stored in the STATE column; getDownloadTask hands out only WAITING rows, and
     * getDownloadCount counts every other state as processed.
     */
    public static final int FIELD_TASK_STATE_WAITING = 0;
    public static final int FIELD_TASK_STATE_SUCCEED = 1;
    public static final int FIELD_TASK_STATE_FAILD = 2;
    private final SQLiteDatabase dataBase;
    private final MzOfflineDownloadTask task;
    /**
     * Guarded by insertLock; a flush swaps in a new list so the database write happens outside the
     * lock.
     */
    private List<TileIndex> insertCache = new ArrayList<>();
    private final Object insertLock = new Object();
    private final Object updateLock = new Object();

    /**
     * Guarded by updateLock and swapped out the same way when flushed.
     */
    private List<MzTileBean> updateCache = new ArrayList<>();

    /**
     * One database file per task id, named TaskTilesInfo_<id>.zdb, created in the task's download
     * info path through CustomPathDatabaseContext.
     */
    static class MzDownloadInfoDataHelper extends SQLiteOpenHelper {
        public static final int DATABASE_VERSION = 2;
        public static final String TABLE_NAME_TASK = "TASK_DOWNLOAD_TITLE";
        public static final String FIELD_ID = "ID";
        public static final String FIELD_TITLE_X = "X";
        public static final String FIELD_TITLE_Y = "Y";
        public static final String FIELD_TITLE_LEVEL = "LEVEL";
        public static final String FIELD_DOWNLOAD_STATE = "STATE";

        public MzDownloadInfoDataHelper(Context context, String path, long offlineTaskId) {
            super(new CustomPathDatabaseContext(context, path), "TaskTilesInfo_" + offlineTaskId + ".zdb", null, DATABASE_VERSION);

        }

        /**
         * The primary key is (LEVEL, X, Y), so INSERT OR IGNORE drops a tile that is already
         * listed. ID is not unique and only orders paging. A failing CREATE is logged and the
         * transaction rolls back.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.beginTransaction();
            try {

                StringBuilder sql = new StringBuilder();
                sql.append("CREATE TABLE ");
                sql.append(TABLE_NAME_TASK);
                sql.append(" (");
                sql.append(FIELD_ID + " INTEGER ,");
                sql.append(FIELD_TITLE_LEVEL + " INTEGER,");
                sql.append(FIELD_TITLE_X + " INTEGER,");
                sql.append(FIELD_TITLE_Y + " INTEGER,");
                sql.append(FIELD_DOWNLOAD_STATE + " INTEGER,");
                sql.append("PRIMARY KEY ");
                sql.append("(");
                sql.append(FIELD_TITLE_LEVEL);
                sql.append(",");
                sql.append(FIELD_TITLE_X);
                sql.append(",");
                sql.append(FIELD_TITLE_Y);
                sql.append(")");
                sql.append(");");

                db.execSQL(sql.toString());
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                MapControl.saveError(e);
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Empty upgrade: a version change leaves existing tables as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public TaskTilesDataHelper(Context context, MzOfflineDownloadTask task) {
        this.task = task;
        // A known positive tile count marks listing as complete, so getDownloadTask never waits
        // for this task.
        if (task.getTileCount() > 0) {
            insertFinish = true;
        }

        MzDownloadInfoDataHelper helper = new MzDownloadInfoDataHelper(context, task.getDownloadInfoPath(), task.getId());

        dataBase = helper.getWritableDatabase();
        lastTimeUpdate = System.currentTimeMillis();
        lastTimeInsert = System.currentTimeMillis();
    }

    /**
     * An insert flush needs more than 1000 buffered tiles; an update flush happens at 500 tiles or
     * after 10 s.
     */
    private static final int INSERT_VALUE = 1000;
    private static final int UPDATE_VALUE = 500;
    private boolean insertFinish = false;

    /**
     * Highest ID returned by the last non-empty page; the next page starts after it.
     */
    private long lastId = 0;

    /**
     * Flushes only when more than 1000 tiles are buffered and more than insertTime ms have passed
     * since the last flush. insertTime starts at 0, so the first batch goes out as soon as it
     * exceeds 1000; later flushes are at least 1 s apart. Example: 1500 buffered 400 ms after a
     * flush keeps buffering. Returns the list's addAll result.
     */
    public boolean addAll(Collection<? extends TileIndex> tileList) {

        List<TileIndex> list = null;
        boolean result;
        synchronized (insertLock) {
            result = insertCache.addAll(tileList);
            if (insertCache.size() > INSERT_VALUE && System.currentTimeMillis() - lastTimeInsert > insertTime) {
                list = insertCache;
                insertCache = new ArrayList<TileIndex>();
                lastTimeInsert = System.currentTimeMillis();
                insertTime = 1000;
            }
        }
        if (list != null) {
            insertAll(list);
        }
        return result;
    }

    /**
     * Fair, so a waiting writer is not starved by a stream of readers.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);

    private long insertTime = 0;
    private long lastTimeUpdate;
    private long lastTimeInsert;

    /**
     * Inserts every non-null index as WAITING inside one transaction under the write lock; null
     * entries are only logged. notifyAll then wakes any getDownloadTask blocked on this object.
     */
    private void insertAll(List<TileIndex> tileList) {

        if (tileList == null) {
            return;
        }

        rwLock.writeLock().lock();

        dataBase.beginTransaction();
        StringBuilder sql = new StringBuilder();
        SQLiteStatement statement = null;
        sql.append("INSERT OR IGNORE INTO ").append(MzDownloadInfoDataHelper.TABLE_NAME_TASK).append("  VALUES").append("(").append("?,?,?,?,")
                .append(FIELD_TASK_STATE_WAITING).append(")");
        statement = dataBase.compileStatement(sql.toString());
        for (TileIndex tile : tileList) {
            if (tile != null) {
                statement.bindLong(1, tile.id);
                statement.bindLong(2, tile.level);
                statement.bindLong(3, tile.x);
                statement.bindLong(4, tile.y);
                statement.executeInsert();
            } else {
                Log.e("offline", "tile = " + tile);
            }
        }
        dataBase.setTransactionSuccessful();
        dataBase.endTransaction();
        rwLock.writeLock().unlock();

        synchronized (this) {
            notifyAll();
        }
    }


    /**
     * Pending state updates are flushed first, so tiles already reported are not handed out as
     * waiting. With no waiting rows and listing finished or the count known, an empty list means
     * nothing is left. Otherwise the call waits for rows. It returns up to count WAITING rows with
     * ID above lastId, in ID order. Example: count 100, lastId 0 and IDs 1..250 waiting returns
     * IDs 1..100 and sets lastId to 100; the next call returns 101..200.
     */
    public ArrayList<MzTileBean> getDownloadTask(int count) throws InterruptedException {

        updateCache();
        ArrayList<MzTileBean> tiles = new ArrayList<>();
        if (!hasDownloadTask()) {

            if (insertFinish || task.getTileCount() > 0) {
                return tiles;
            } else {
                // 瓦片尚未全部写入，等待新的写入
                synchronized (this) {
                    // Blocks with no timeout until the next insertAll commit or the end of listing.
                    while (!insertFinish && task.getTileCount() <= 0 && !hasDownloadTask()) {
                        // The condition is checked again after each wake because insertAll and
                        // insertFinish both notify the same monitor.
                        wait();
                    }
                }
            }
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(MzDownloadInfoDataHelper.TABLE_NAME_TASK);
        sql.append(" WHERE ");
        sql.append(MzDownloadInfoDataHelper.FIELD_DOWNLOAD_STATE + "==" + FIELD_TASK_STATE_WAITING);
        sql.append(" AND ");
        sql.append(MzDownloadInfoDataHelper.FIELD_ID + ">" + lastId);
        sql.append(" ORDER BY ");
        sql.append(MzDownloadInfoDataHelper.FIELD_ID);
        sql.append("  limit ");
        sql.append(count);
        rwLock.readLock().lock();

        Cursor cursor = dataBase.rawQuery(sql.toString(), null);

        int[] index = new int[]{cursor.getColumnIndex(MzDownloadInfoDataHelper.FIELD_TITLE_LEVEL),
                cursor.getColumnIndex(MzDownloadInfoDataHelper.FIELD_TITLE_X),
                cursor.getColumnIndex(MzDownloadInfoDataHelper.FIELD_TITLE_Y), cursor.getColumnIndex(
                MzDownloadInfoDataHelper.FIELD_ID)};

        while (cursor.moveToNext()) {

            int l = cursor.getInt(index[0]);
            int x = cursor.getInt(index[1]);
            int y = cursor.getInt(index[2]);
            MzTileBean tileInfo = new MzTileBean("", l, x, y);

            tiles.add(tileInfo);
        }

        // An empty page leaves lastId unchanged.
        if (cursor.moveToLast()) {
            lastId = cursor.getLong(index[3]);
        }
        cursor.close();
        rwLock.readLock().unlock();

        return tiles;
    }

    /**
     * Flushes every buffered state update regardless of count or age, and restarts the 10 s timer.
     */
    public void updateCache() {

        List<MzTileBean> list = null;
        synchronized (updateLock) {
            if (updateCache.size() > 0) {
                list = updateCache;
                updateCache = new ArrayList<>();
            }
            lastTimeUpdate = System.currentTimeMillis();
        }
        if (list != null) {
            updateAll(list);
        }
    }

    /**
     * Looks at all WAITING rows and ignores lastId, so getDownloadTask can skip waiting and still
     * return an empty page when every waiting row is at or below lastId.
     */
    public boolean hasDownloadTask() {

        rwLock.readLock().lock();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(MzDownloadInfoDataHelper.TABLE_NAME_TASK);
        sql.append(" WHERE ");
        sql.append(MzDownloadInfoDataHelper.FIELD_DOWNLOAD_STATE + "==" + FIELD_TASK_STATE_WAITING);
        sql.append(" limit 1");

        Cursor cursor = dataBase.rawQuery(sql.toString(), null);

        boolean has = cursor.moveToNext();
        cursor.close();
        rwLock.readLock().unlock();

        return has;
    }

    /**
     * After this, WAITING rows at or below the old lastId are returned again.
     */
    public void clear() {

        lastId = 0;
    }

    /**
     * The flush must come before setting the flag, because insertCache returns immediately once
     * insertFinish is true.
     */
    public void insertFinish() {

        insertCache();

        insertFinish = true;
        synchronized (this) {
            notifyAll();
        }

        GISLog.i("offline", "id = " + task.getId() + "  insert finish count = " + getTaskCount());
    }

    public void downloadFinish() {

    }

    /**
     * Flushes once 500 updates are buffered or more than 10 s have passed since the last flush;
     * otherwise the tile only waits in the buffer.
     */
    public void updateCache(MzTileBean tile) {

        List<MzTileBean> list = null;
        synchronized (updateLock) {
            updateCache.add(tile);
            if (updateCache.size() >= UPDATE_VALUE || System.currentTimeMillis() - lastTimeUpdate > 10000) {
                list = updateCache;
                updateCache = new ArrayList<>();
                lastTimeUpdate = System.currentTimeMillis();
            }
        }
        if (list != null) {
            updateAll(list);
        }
    }


    /**
     * Pending inserts are flushed first so the rows exist; a tile with no matching (LEVEL, X, Y)
     * row updates nothing.
     */
    private void updateAll(List<MzTileBean> tileList) {

        if (tileList == null) {
            return;
        }

        insertCache();

        rwLock.writeLock().lock();
        dataBase.beginTransaction();
        StringBuilder sql = new StringBuilder();
        SQLiteStatement statement = null;
        sql.append("UPDATE ").append(MzDownloadInfoDataHelper.TABLE_NAME_TASK).append("  SET ");
        sql.append(MzDownloadInfoDataHelper.FIELD_DOWNLOAD_STATE).append("=?").append(" WHERE ");
        sql.append(MzDownloadInfoDataHelper.FIELD_TITLE_LEVEL).append("=? AND ");
        sql.append(MzDownloadInfoDataHelper.FIELD_TITLE_X).append("=? AND ");
        sql.append(MzDownloadInfoDataHelper.FIELD_TITLE_Y).append("=?");
        statement = dataBase.compileStatement(sql.toString());

        for (MzTileBean tile : tileList) {

            statement.bindLong(1, tile.getState());
            statement.bindLong(2, tile.level);
            statement.bindLong(3, tile.x);
            statement.bindLong(4, tile.y);

            statement.executeUpdateDelete();
        }
        dataBase.setTransactionSuccessful();
        dataBase.endTransaction();
        rwLock.writeLock().unlock();
    }

    /**
     * Skips all work after insertFinish; otherwise flushes whatever is buffered, ignoring the
     * 1000-tile and time thresholds.
     */
    private void insertCache() {
        if (insertFinish) {
            return;
        }
        List<TileIndex> list = null;
        synchronized (insertLock) {
            if (insertCache.size() > 0) {
                list = insertCache;
                insertCache = new ArrayList<TileIndex>();
            }
            lastTimeInsert = System.currentTimeMillis();
        }
        if (list != null) {
            insertAll(list);
        }
    }


    /**
     * Counts succeeded and failed rows alike, after flushing buffered updates so recent results
     * are included.
     */
    public long getDownloadCount() {
        updateCache();
        rwLock.readLock().lock();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT count(*) FROM ");
        sql.append(MzDownloadInfoDataHelper.TABLE_NAME_TASK);
        sql.append(" WHERE ");
        sql.append(MzDownloadInfoDataHelper.FIELD_DOWNLOAD_STATE + "!=" + FIELD_TASK_STATE_WAITING);

        Cursor cursor = dataBase.rawQuery(sql.toString(), null);

        long count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        rwLock.readLock().unlock();

        return count;
    }

    /**
     * Counts all listed rows; tiles still in the insert buffer are not included.
     */
    public long getTaskCount() {
        rwLock.readLock().lock();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT count(*) FROM ");
        sql.append(MzDownloadInfoDataHelper.TABLE_NAME_TASK);

        Cursor cursor = dataBase.rawQuery(sql.toString(), null);

        long count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        rwLock.readLock().unlock();

        return count;
    }
}
