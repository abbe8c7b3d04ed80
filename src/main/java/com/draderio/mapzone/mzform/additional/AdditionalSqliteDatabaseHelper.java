/*
 * Runs SQL on FL_ADDITIONAL through the ZDB data provider that DataManager supplies. Building the
 * helper creates the table if it is missing. isOpen fetches the provider lazily and caches it, and
 * every operation checks isOpen first. Failures are handled in different ways: execSQL, insert and
 * delete catch exceptions and return -1 or false, while both query methods and update throw
 * IllegalStateException when no provider is available.
 */
package com.draderio.mapzone.mzform.additional;

import android.util.Log;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;

/**
 * <h4>简述</h4>
 * <li> FL_ADDITIONAL表操作辅助类
 *
 * <h4>详细描述</h4>
 * <li>提供对ZDB数据的查询操作
 * DATAPROVIDER提供对db操作接口
 *
 */

public class AdditionalSqliteDatabaseHelper {
    /** 数据提供器 */
    private IDataProvider dataProvider;

    /** 日志标记 */
    private final String TAG = "AdditionalHelper";

    /**
     * 构造方法
     */
    public AdditionalSqliteDatabaseHelper(){
        // Table creation goes through execSQL, so a missing provider at construction time is only
        // printed and does not stop the object from being created.
        openExternalDB();
    }

    /**打开ZDB即可*/
    private boolean openExternalDB() {
        createTable();
        return true;
    }

    /**创建FL_ADDITIONAL表，若表不存在，则创建*/
    private void createTable() {
        // Every column is nullable and there is no key or unique constraint, so rows are told
        // apart only by the MZTABNAME and MZMAINGUID values that callers match on.
        execSQL(
                "CREATE TABLE IF NOT EXISTS "
                        + "FL_ADDITIONAL"
                        + " ("
                        + "MZTABNAME"
                        + " varchar(200)"
                        + ","
                        + "MZMAINGUID"
                        + " varchar(200)"
                        + ","
                        + "MZGPSX"
                        + " double, "
                        + "MZGPSY"
                        + " double, "
                        + "MZPROJECTION"
                        + " integer,"
                        + "MZPROJECTPARAM"
                        + " varchar(256), "
                        + "MZPROJX"
                        + " double, "
                        + "MZPROJY"
                        + " double)");
    }

    /** 创建获取数据提供器*/
    private IDataProvider getDataProvider(){
        return DataManager.getInstance().getZDBDataProvider();
    }

    /**
     * 判断是否初始化了dataProvider对象
     * @return
     */
    public boolean isOpen() {
        // Caches the provider after the first non-null lookup; while it stays null, each call asks
        // DataManager again.
        dataProvider = dataProvider == null ? getDataProvider() : dataProvider;
        return dataProvider != null;
    }

    /**
     * 执行SQL
     *
     * @param sql 需要执行的语句
     */
    public int execSQL(String sql) {
        try {
            if (!this.isOpen())
                throw new IllegalStateException("db is null");
            dataProvider.execSql(sql);
            // Returns 0 whenever no exception is thrown, whatever execSql itself reports.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 按条件查询FL_ADDITIONAL表
     *
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @return
     */
    public RecordSet query(String columns, String selection, String selectionArgs, String orderBy) {
        if (!this.isOpen())
            throw new IllegalStateException("db is null");
        return dataProvider.query("FL_ADDITIONAL", columns, selection, selectionArgs, orderBy);
    }

    /**
     * 执行条件查询
     *
     * @param sql 查询语句
     * @return
     */
    public RecordSet query(String sql) {
        if (!this.isOpen())
            throw new IllegalStateException("db is null");
        return dataProvider.rawQuery(sql);
    }

    /**
     * 执行插入方法
     *
     * @param fieldName 字段
     * @param fieldValue 值
     * @return
     */
    public boolean insert(String fieldName, String fieldValue) {
        boolean res = false;
        try {
            if (!this.isOpen())
                throw new IllegalStateException("db is null");
            // fieldName and fieldValue must be comma-separated lists of equal length and matching
            // order, such as the output of getFieldName and toString.
            String sql = "insert into FL_ADDITIONAL(" + fieldName + ") values(" + fieldValue + ")";
            res = dataProvider.execSql(sql);
        } catch (Exception e) {
            // Logs the failure and falls through, so the method returns false.
            Log.e(TAG, "Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 删除记录
     *
     * @param whereCause 查询字段
     */
    public boolean delete(String whereCause) {
        try {
            if (!this.isOpen())
                throw new IllegalStateException("db is null");
            // whereCause is appended after WHERE as it stands; a null value would be written as
            // the text null.
            StringBuffer sql = new StringBuffer("delete from FL_ADDITIONAL WHERE " + whereCause);
            return dataProvider.execSql(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新表
     *
     * @param field      新值字段(需要更新那些字段及对应值)
     * @param whereValues where语句
     * @return
     */
    public boolean update(String field, String whereValues) {
        // Unlike insert and delete, this throws IllegalStateException to the caller instead of
        // returning false.
        if (!this.isOpen())
            throw new IllegalStateException("db is null");
        String sql = "update FL_ADDITIONAL set " + field + " where " + whereValues;
        return dataProvider.execSql(sql);
    }
}
