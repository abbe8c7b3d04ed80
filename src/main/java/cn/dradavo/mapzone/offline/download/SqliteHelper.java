/*
 * Hands out and tracks the tile rows of one download database file, in table TASK_DOWNLOAD_TITLE,
 * through one lazily opened SQLiteDatabase. Tile state 0 means waiting, 2 means claimed by
 * getDownloadTile, and 1 is what getDownloadCount counts. updateTileState moves tiles between
 * states, and clearState sends unfinished rows back to 0. A read/write lock keeps claims and
 * updates exclusive, so two workers never claim the same rows. addUser and removeUser keep a count
 * that close() needs to be zero before it closes the connection.
 */
package cn.dradavo.mapzone.offline.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dradavo.mapzone.offline.bean.Tile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SqliteHelper {
    private String TAG = "TAG";

    private String zdbPath;
    /**
     * Opened on the first getDatabase call and cleared by close, so the next getDatabase reopens
     * it.
     */
    private SQLiteDatabase sqLiteDatabase;

    // 读写锁
    private final ReadWriteLock readWriteLock;
    private final Lock writeLock;
    private final Lock readLock;

    /**
     * Number of users registered through addUser and removeUser; close refuses to close while it
     * is above 0.
     */
    private final AtomicInteger userCount;

    public SqliteHelper(String zdbPath) {
        this.zdbPath = zdbPath;
        readWriteLock = new ReentrantReadWriteLock();
        writeLock = readWriteLock.writeLock();
        readLock = readWriteLock.readLock();
        userCount = new AtomicInteger(0);
    }


    /**
     * 获取数据库实例
     *
     * @return SQLiteDatabase SQLiteDatabase
     */
    public synchronized SQLiteDatabase getDatabase() {
        // Synchronized, so two threads calling this on first use open only one connection.
        if (sqLiteDatabase == null) {
            sqLiteDatabase = SQLiteDatabase.openDatabase(zdbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return sqLiteDatabase;
    }

    /**
     * Hands out up to download_number tiles with state 0. They are read and then marked state 2
     * under the write lock, so they are not picked again until reset.
     */
    public List<Tile> getDownloadTile(int download_number) {
        List<Tile> reList = new ArrayList<>();
        // The loop below reads id, z, x and y by column index 0 to 3 of this SELECT *.
        String sql = "SELECT * FROM TASK_DOWNLOAD_TITLE where state=0 limit " + download_number;
        SQLiteDatabase database = getDatabase();
        // 只有成功加锁后才解锁
        boolean isLock = false;
        try {
            // Holding the write lock across both the select and the update makes the claim atomic
            // among callers. If the wait is interrupted, the lock was never taken, so the finally
            // skips unlock and an empty list is returned.
            writeLock.lockInterruptibly();
            isLock = true;
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int z = cursor.getInt(1);
                int x = cursor.getInt(2);
                int y = cursor.getInt(3);
                Tile tile = new Tile(id, z, x, y);
                reList.add(tile);
            }
            cursor.close();
            // Skipped for an empty result, since the id list would be empty.
            if (!reList.isEmpty()) {
                String values = getValues(reList);
                sql = "UPDATE TASK_DOWNLOAD_TITLE SET state=2 where id in (" + values + ")";
                database.execSQL(sql);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (isLock) {
                writeLock.unlock();
            }
        }
        return reList;
    }

    private String getValues(List<Tile> downloadList) {
        // The flag turns true once the first id is written, so a comma comes before every id
        // except the first: ids 5, 7, 9 give "5,7,9".
        boolean first = false;
        StringBuilder sb = new StringBuilder();
        for (Tile mt : downloadList) {
            if (first) {
                sb.append(",");
            } else {
                first = true;
            }
            sb.append(mt.getId());
        }
        return sb.toString();
    }

    /**
     * 更新瓦片状态
     *
     * @param downloadList List<Tile>
     */
    public void updateTileState(List<Tile> downloadList, int state) {
        // Any SQL error is printed and swallowed, so callers get no sign of failure.
        String values = getValues(downloadList);
        String sql = "UPDATE TASK_DOWNLOAD_TITLE SET state=" + state + "  WHERE ID in (" + values + ")";

        SQLiteDatabase database = getDatabase();
        try {
            // Unlike getDownloadTile, this wait cannot be interrupted; it blocks until running
            // claims and counts finish.
            writeLock.lock();
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
    }

    public long getDownloadCount() {
        long tempNumber = 0;
        boolean isLock = false;
        try {
            // The read lock lets counts run together but waits for any claim or update in
            // progress; if the wait is interrupted, 0 is returned.
            readLock.lockInterruptibly();
            isLock = true;
            String sql = "SELECT count(*) FROM TASK_DOWNLOAD_TITLE where state=1";
            SQLiteDatabase database = getDatabase();
            Cursor cursor = database.rawQuery(sql, null);
            // count(*) yields a single row, so the value is set once.
            while (cursor.moveToNext()) {
                tempNumber = cursor.getLong(0);
            }
            cursor.close();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (isLock) {
                readLock.unlock();
            }
        }
        return tempNumber;
    }

    public long getTotalCount() {
        long totalCount = 0;
        // Runs without taking the lock and returns 0 on any error.
        String sql = "SELECT count(*) FROM TASK_DOWNLOAD_TITLE";
        try {
            SQLiteDatabase database = getDatabase();
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                totalCount = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalCount;
    }

    /**
     * 是否关闭数据库
     *
     * @return boolean
     */
    public boolean close() {
        boolean closeSucess = false;
        // Closes only when no user is registered; otherwise it returns false and the connection
        // stays open.
        if (sqLiteDatabase != null && userCount.get() == 0) {
            sqLiteDatabase.close();
            sqLiteDatabase = null;
            closeSucess = true;
        }
        return closeSucess;
    }

    public void clearState() {
        // Returns every row not marked 1, including claimed rows left at 2, to state 0 so they are
        // handed out again.
        String sql = "UPDATE TASK_DOWNLOAD_TITLE SET state=0  WHERE state != 1";
        try {
            writeLock.lock();
            getDatabase().execSQL(sql);
        } finally {
            writeLock.unlock();
        }
    }

    public void removeUser() {
        // Each addUser needs one matching removeUser, or close keeps returning false.
        userCount.getAndDecrement();
    }

    public void addUser() {
        userCount.getAndIncrement();
    }

}
