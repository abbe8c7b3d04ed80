/*
 * Runs FS_DOCUMENT statements against the ZDB data provider from DataManager, and looks the
 * provider up again on every call instead of keeping one from construction. The constructor issues
 * CREATE TABLE IF NOT EXISTS, and if no provider exists at that moment the error is only printed
 * and no table is made. execSQL, insert and delete report failure as -1 or false. The two query
 * methods and update throw IllegalStateException when no provider is present.
 */
package main.java.com.mz_map_adjunct;

import android.util.Log;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;

public class AjunctDBHelper {
    private final String TAG = "AjunctDBHelper";
    /**
     * Refreshed by every isOpen call; each method calls isOpen before using this field, so that
     * call must come first.
     */
    private IDataProvider dataProvider;



    public AjunctDBHelper() {
        openExternalDB();
    }

    private void createTable() {
        execSQL("CREATE TABLE IF NOT EXISTS FS_DOCUMENT (PK_UID INTEGER PRIMARY KEY AUTOINCREMENT,ADJUNCT_TYPE INTEGER,MZGUID varchar(200),PROJECT_ID varchar(200),PROJECT_NAME varchar(200),MAIN_BODY_TABLE_ID varchar(200),MAIN_BODY_GUID varchar(200),ADJUNCT_PATH varchar(200),ADJUNCT_NAME_FORMAT varchar(200),ADJUNCT_NAME varchar(200),ADJUNCT_LON double,ADJUNCT_LAT double,ADJUNCT_TIME long,ADJUNCT_UPLOAD_TIME varchar(200),ADJUNCT_ORDER INTEGER,ADJUNCT_INFO varchar(200),ADJUNCT_AUTH varchar(200))");
    }

    private boolean openExternalDB() {

        createTable();

        return true;
    }



    private IDataProvider getDataProvider() {
        return DataManager.getInstance().getZDBDataProvider();
    }

    /**
     * Has a side effect: it stores the provider it finds, or null, in dataProvider.
     */
    public boolean isOpen() {
        dataProvider = getDataProvider();
        return dataProvider != null;
    }

    /**
     * Returns 0 when the provider reports success, and -1 for a failed statement, a missing
     * provider or an exception.
     */
    public int execSQL(String sql) {
        int execute = -1;
        try {
            if (!isOpen()) {
                throw new IllegalStateException("db is null");
            }
            if (dataProvider.execSql(sql)) {
                execute = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return execute;
        }
        return execute;
    }

    /**
     * 查询 FS_DOCUMENT 表，返回结果集
     */
    public RecordSet query(String selection, String orderBy, String groupBy, String having) {
        RecordSet dataRows;
        if (!isOpen()) {
            throw new IllegalStateException("db is null");
        }

        dataRows = dataProvider.query("FS_DOCUMENT", selection, orderBy, groupBy, having);
        return dataRows;
    }

    /**
     * 执行一个sql语句 返回结果集
     */
    public RecordSet query(String sql) {
        RecordSet dataRows;
        if (!isOpen()) {
            throw new IllegalStateException("db is null");
        }
        dataRows = dataProvider.rawQuery(sql);
        return dataRows;
    }

    /**
     * titles and values are raw comma-separated lists spliced into the INSERT, so they must match
     * in count and order; a missing provider or any exception gives false.
     */
    public boolean insert(String titles, String values) {
        boolean insert = false;
        try {
            if (!isOpen()) {
                throw new IllegalStateException("db is null");
            }
            String sql="insert into FS_DOCUMENT("+titles+") values("+values+")";
            insert = dataProvider.execSql(sql);
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
            e.printStackTrace();
            return insert;
        }
        return insert;
    }


    /**
     * The condition is appended after WHERE verbatim and must not be empty; failures are printed
     * and give false.
     */
    public boolean delete( String condition) {
    	boolean delete = false;
        try {
            if (!isOpen()) {
                throw new IllegalStateException("db is null");
            }
            StringBuffer sql = new StringBuffer(
                    "delete from FS_DOCUMENT WHERE "+condition);
            delete = dataProvider.execSql(sql.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return delete;
    }


    /**
     * 多字段更新
     */
    public boolean update( String titles, String values) {
        // Nothing here is caught, so a missing provider or a provider exception reaches the
        // caller; AdjunctManager.updateAdjuncts catches it and returns false.
        if (!isOpen()) {
            throw new IllegalStateException("db is null");
        }
        boolean update = false;
        String sql="update FS_DOCUMENT set "+titles+" where "+values;
        update = dataProvider.execSql(sql);
        return update;
    }
}
