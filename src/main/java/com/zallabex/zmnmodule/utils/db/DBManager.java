/*
 * Holds one process-wide SQLite connection to a per-name database file under the app's root path.
 * It also hands out table-specific operation objects, each built around this same manager. Callers
 * first call initDB with a name, which opens the file, creates the tables and runs the version
 * step. Until then, each data and transaction method does nothing or returns false or null.
 * Switching to another name closes the current connection first, and reConnectDB reopens the
 * current handle's file.
 */
package com.zallabex.zmnmodule.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.utils.db.business.BusinessContentDatabaseOperations;
import com.zallabex.zmnmodule.utils.db.business.BusinessTaskDatabaseOperations;
import com.zallabex.zmnmodule.utils.db.business.BusinessTemplateDatabaseOperations;
import com.zallabex.zmnmodule.utils.db.business.NewNotificationDatabaseOperations;
import com.zallabex.zmnmodule.utils.db.user.UserDatabaseOperations;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.File;
import java.io.IOException;

public class DBManager {
    private static final int dBVersion = 1;
    /**
     * Lazily created singleton, filled once by getInstance under the class lock.
     */
    private static DBManager databaseHelper;
    /**
     * Current connection; it stays referenced after close, so dbIsOpend checks isOpen as well as
     * null.
     */
    private SQLiteDatabase db;

    /**
     * Each operations object receives this manager when the singleton is built, before any
     * database is open.
     */
    private UserDatabaseOperations userOperations = new UserDatabaseOperations(this);

    private BusinessTemplateDatabaseOperations templateDatabaseOperations = new BusinessTemplateDatabaseOperations(this);

    private BusinessContentDatabaseOperations contentDatabaseOperations = new BusinessContentDatabaseOperations(this);
    //通知
    private NewNotificationDatabaseOperations notificationDatabaseOperations = new NewNotificationDatabaseOperations(this);


    private BusinessTaskDatabaseOperations businessTaskDatabaseOperations = new BusinessTaskDatabaseOperations(this);
    private DBManager() {

    }

    /**
     * The unlocked null test skips locking after the first call. The second test inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static DBManager getInstance() {
        if (databaseHelper == null) {
            synchronized (DBManager.class) {
                if (databaseHelper == null) {
                    databaseHelper = new DBManager();
                }
            }
        }
        return databaseHelper;
    }

    /**
     * For name "42" this returns "zmn42.db"; isDbNameSame compares against this same form.
     */
    public String getDBName(String name) {
        return DBConstant.XH_DB_NAME + name + DBConstant.EXTENSION_DB;
    }

    public void initDB(String name) {
        // An empty or null name leaves any current connection untouched.
        if (TextUtils.isEmpty(name))
            return;
        if (dbIsOpend()) {
            if (isDbNameSame(name)) {
                Log.d(StringUtils.TAG, "同名数据库,不需要操作");
                return;
            } else {
                Log.e(StringUtils.TAG, " 需要切换，请先close");
                close();
            }
        }

        String path = MapzoneConfig.getInstance().getMZRootPath() + "/" + getDBName(name);
        File file = new File(path);
        // A failed createNewFile is only printed; openOrCreateDatabase below still tries to open
        // or create the file.
        if (!file.exists()) {  //否则创建之
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Read before createTable, so a freshly created file reports user_version 0 and the
        // version-1 step runs.
        int oldVersion = db.getVersion();
        createTable();
        if (oldVersion < 1)
            updateVersion1(oldVersion);
    }

    /**
     * Creates the business task table, which createTable does not cover.
     */
    private void updateVersion1(int oldVersion) {
        if (oldVersion < 1)
            businessTaskDatabaseOperations.createTable();
    }

    /**
     * Reopens the current handle's file path, closing it first, then recreates the four tables
     * from createTable. An empty path on the handle ends the call with nothing changed.
     */
    public void reConnectDB() {
        String path = "";
        if (db != null) {
            path = db.getPath();
            if (TextUtils.isEmpty(path))
                return;
            close();
        }
        File file = new File(path);
        if (!file.exists()) {  //否则创建之
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        db = SQLiteDatabase.openOrCreateDatabase(path, null);
        createTable();
    }

    /**
     * Compares only the file name part, not the directory. Returns false when no handle has been
     * opened.
     */
    public boolean isDbNameSame(String name) {
        if (db != null)
            return new File(db.getPath()).getName().equals(getDBName(name));
        return false;
    }

    private boolean dbIsOpend() {
        return (db != null && db.isOpen());
    }


    /**
     * The task table is not in this list; only updateVersion1 creates it.
     */
    private void createTable() {
        userOperations.createTable();//用户表
        templateDatabaseOperations.createTable();//业务模板
        contentDatabaseOperations.createTable();//模板内容
        notificationDatabaseOperations.createTable();//通知
    }

    public UserDatabaseOperations getUserOperations() {
        return userOperations;
    }

    public BusinessTemplateDatabaseOperations getTemplateDatabaseOperations() {
        return templateDatabaseOperations;
    }

    public BusinessContentDatabaseOperations getContentDatabaseOperations() {
        return contentDatabaseOperations;
    }

    public NewNotificationDatabaseOperations getNotificationDatabaseOperations() {
        return notificationDatabaseOperations;
    }

    public BusinessTaskDatabaseOperations getBusinessTaskDatabaseOperations() {
        return businessTaskDatabaseOperations;
    }

    /**
     * Runs any SQL with bound arguments, not only inserts.
     */
    public void Insert(String sql, Object[] bindArgs) {
        if (!dbIsOpend())
            return;
        db.execSQL(sql, bindArgs);
    }

    /**
     * Checks sqlite_master first, so a row for a missing table is dropped without an error.
     */
    public void Insert(String table, ContentValues value) {
        if (!dbIsOpend())
            return;
        boolean flag = tabbleIsExist(table);
        if (flag)
            db.insert(table, null, value);
    }

    /**
     * name is a comma-separated column list and value the matching literal list, both placed into
     * the FS_DOCUMENT insert text as given. Failures are printed and rethrown unchecked.
     */
    public void insert(String name, String value) {
        if (!dbIsOpend())
            return;
        try {
            String strsql = "insert into FS_DOCUMENT(" + name + ") values(" + value + ")";
            db.execSQL(strsql);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void update(String table, ContentValues value, String parms, String[] value2) {
        if (!dbIsOpend())
            return;
        db.update(table, value, parms, value2);
    }

    public void delete(String table, String parms, String[] value2) {
        if (!dbIsOpend())
            return;
        db.delete(table, parms, value2);
    }

    /**
     * parms is raw condition text appended after WHERE on FS_DOCUMENT; failures are rethrown
     * unchecked.
     */
    public void delete(String parms) {
        if (!dbIsOpend())
            return;
        try {
            StringBuffer bf = new StringBuffer();
            bf.append("delete from FS_DOCUMENT");
            bf.append(" WHERE " + parms);
            db.execSQL(bf.toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts sqlite_master rows of type table with the trimmed name. Any query error counts as
     * absent, and the cursor is closed on every path.
     */
    public boolean tabbleIsExist(String tableName) {
        if (!dbIsOpend())
            return false;
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from Sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // 查询失败时按表不存在处理
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns null while closed; the caller must close any cursor returned.
     */
    public Cursor rawQuery(String sql) {
        if (!dbIsOpend())
            return null;
        return db.rawQuery(sql, null);
    }

    public void update(String table, String values, String whereClause) {
        if (!dbIsOpend())
            return;
        String sql = "update " + table + " set " + values + " where " + whereClause;
        db.execSQL(sql);
    }

    /**
     * The handle stays referenced, so isDbNameSame and reConnectDB can still read its path.
     */
    public void close() {
        if (!dbIsOpend())
            return;
        db.close();
    }

    /**
     * Callers use these as on SQLiteDatabase: begin, mark successful, then end; ending without the
     * mark rolls the work back.
     */
    public void beginTransaction() {
        if (!dbIsOpend())
            return;
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        if (!dbIsOpend())
            return;
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        if (!dbIsOpend())
            return;
        db.endTransaction();
    }

    /**
     * May be null before initDB, or a closed handle after close.
     */
    public SQLiteDatabase getDb() {
        return db;
    }
}
