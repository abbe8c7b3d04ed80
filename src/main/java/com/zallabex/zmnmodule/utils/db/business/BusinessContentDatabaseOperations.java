/*
 * Stores business content records in one SQLite table, TABLE_BUSINESS_CONTENT, and maps its rows
 * to and from BusinessContentBean. Every method asks the DBManager for its database on each call,
 * so callers hold no connection; createTable should run before the other operations touch the
 * table. Reads go through Android's query or rawQuery and turn each row into a bean with
 * buildUserByCorsur. Writes turn a bean into ContentValues with buildValuesByBusiness, and
 * insertOrUpdateByUid picks between insertBy and updateBy by first looking the record up by uid.
 */
package com.zallabex.zmnmodule.utils.db.business;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.utils.db.DBCommonListener;
import com.zallabex.zmnmodule.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单内容表
 */
public class BusinessContentDatabaseOperations implements DBCommonListener {

    /**
     * Source of the SQLiteDatabase for every operation; when it or its database is null, most
     * methods return false, 0, null or an empty list instead of touching the table.
     */
    private DBManager databaseHelper;

    public BusinessContentDatabaseOperations(DBManager databaseHelper) {
        this.databaseHelper = databaseHelper;
    }


    /**
     * 创表
     *
     * @return
     */
    public boolean createTable() {
        // Guard clauses like this let callers treat a missing database the same as an empty
        // result, without catching anything.
        if (databaseHelper == null) {
            return false;
        }
        SQLiteDatabase db = databaseHelper.getDb();
        if (db == null) {
            return false;
        }
        try {
            // Because of IF NOT EXISTS, calling this again is harmless, but it also means a column
            // added to this definition never reaches a table that already exists.
            StringBuffer buffer = new StringBuffer();
            buffer.append("CREATE TABLE ");
            buffer.append("IF NOT EXISTS ");
            buffer.append("TABLE_BUSINESS_CONTENT ");
            buffer.append("(");
            buffer.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
            //事件的唯一KeyId
            buffer.append("bnusinessUid varchar(200),");
            //json
            buffer.append("bnusinessJson TEXT,");
            //table的唯一keyId
            buffer.append("bnusinessKey varchar(200),");
            //上传状态
            buffer.append("uploadLoadStatus varchar(200),");
            buffer.append("gpsX DOUBLE,");
            buffer.append("gpsY DOUBLE,");
            buffer.append("uploadDate DATETIME,");
            buffer.append("insertDate DATETIME");
            buffer.append(")");
            // Any SQL error is caught below, so a failed create only shows up as a false return.
            db.execSQL(buffer.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 表名是否存在
     */
    public boolean tableIsExist() {
        if (databaseHelper == null) {
            return false;
        }
        // The name passed here must match the one used in createTable and in every query below.
        return (databaseHelper.tabbleIsExist("TABLE_BUSINESS_CONTENT"));
    }

    /**
     * 查询全部字段
     */
    public List<BusinessContentBean> selectAllBy() {
        if (databaseHelper == null) {
            return new ArrayList<>();
        }
        SQLiteDatabase db = databaseHelper.getDb();
        if (db == null) {
            return new ArrayList<>();
        }
        // All selection, grouping and ordering arguments are null, so this returns every row in
        // the order SQLite gives; an empty table yields an empty list.
        Cursor cursor = db.query("TABLE_BUSINESS_CONTENT", null, null,
                null, null, null, null);
        List<BusinessContentBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(buildUserByCorsur(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 根据条件查询需要的字段
     *
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @param limit
     * @return
     */
    public List<BusinessContentBean> selectContentByCondition(String selection, String[] selectionArgs, String orderBy, String limit) {
        if (databaseHelper == null) {
            return new ArrayList<>();
        }
        SQLiteDatabase db = databaseHelper.getDb();
        if (db == null) {
            return new ArrayList<>();
        }
        // For example, a selection of "bnusinessKey = ?" with args {"k1"}, orderBy "insertDate
        // DESC" and limit "10" returns at most ten rows for that key, newest first; null arguments
        // drop the matching clause.
        Cursor cursor = db.query("TABLE_BUSINESS_CONTENT", null, selection,
                selectionArgs, null, null, orderBy, limit);
        List<BusinessContentBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(buildUserByCorsur(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 第一个值
     *
     * @return
     */
    public BusinessContentBean selectFirst() {
        if (databaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = databaseHelper.getDb();
        if (db == null) {
            return null;
        }
        // The limit of "1" with no ORDER BY means the row returned is whichever SQLite reads
        // first, not necessarily the lowest id.
        Cursor cursor = db.query("TABLE_BUSINESS_CONTENT", null,
                null, null, null, null, null, "1");
        List<BusinessContentBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(buildUserByCorsur(cursor));
        }
        cursor.close();
        // An empty table returns null here rather than an empty bean.
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 根据key查询
     *
     * @param uid
     * @return
     */
    public BusinessContentBean selectByKey(String uid) {
        if (databaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = databaseHelper.getDb();
        if (db == null) {
            return null;
        }
        // Only the first matching row is built even if several rows share this uid; a null uid
        // becomes the text "null" through String.valueOf.
        Cursor cursor = db.query("TABLE_BUSINESS_CONTENT", null,
                "bnusinessUid = ?", new String[]{String.valueOf(uid)}, null, null, null, "1");
        List<BusinessContentBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(buildUserByCorsur(cursor));
        }
        cursor.close();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 跟新或插入
     *
     * @param uid
     * @param templateBean
     */
    public void insertOrUpdateByUid(String uid,
                                    BusinessContentBean templateBean) {
        if (templateBean == null) {
            return;
        }
        MZLog.MZStabilityLog("insertOrUpdateByUid null != templateBean");
        // The row id is never placed in these values, so an insert gets a new AUTOINCREMENT id and
        // an update keeps the existing one.
        ContentValues insertValue = buildValuesByBusiness(templateBean);
        if (insertValue == null) {
            return;
        }
        MZLog.MZStabilityLog("insertOrUpdateByUid null != insertValue");
        // The lookup uses the uid parameter, while the stored uid comes from the bean, so both
        // should name the same record.
        BusinessContentBean businessTemplate = selectByKey(uid);
        if (businessTemplate != null) {//更新
            MZLog.MZStabilityLog("insertOrUpdateByUid null = businessTemplate");
            // This update rewrites every row whose bnusinessUid matches, not only the one
            // selectByKey returned.
            updateBy(insertValue, "bnusinessUid = ?",
                    new String[]{uid});
            MZLog.MZStabilityLog("事件表:updateBy");
        } else {//插入
            MZLog.MZStabilityLog("insertOrUpdateByUid null != businessTemplate");
            insertBy(insertValue);
            MZLog.MZStabilityLog("事件表:insertBy");
        }
    }

    /**
     * 删除
     */
    public int deleteBy(String whereCause, String[] whereArgs) {
        if (databaseHelper == null) {
            return 0;
        }
        SQLiteDatabase db = databaseHelper.getDb();
        if (db == null) {
            return 0;
        }
        // Returns the number of rows removed; in Android a null whereCause deletes every row of
        // the table.
        return db.delete("TABLE_BUSINESS_CONTENT", whereCause, whereArgs);
    }

    /**
     * 更新
     */
    public int updateBy(ContentValues value, String whereCause, String[] whereArgs) {
        if (databaseHelper == null) {
            return 0;
        }
        MZLog.MZStabilityLog("updateBy null != databaseHelper");
        SQLiteDatabase db = databaseHelper.getDb();
        if (db == null) {
            return 0;
        }
        MZLog.MZStabilityLog("updateBy null != db");
        // The result is the count of rows changed, so 0 means no row matched the where clause.
        int update = db.update("TABLE_BUSINESS_CONTENT", value, whereCause, whereArgs);
        MZLog.MZStabilityLog("updateBy update->" + update);
        return update;
    }

    /**
     * 插入
     *
     * @param value
     * @return
     */
    public long insertBy(ContentValues value) {
        if (databaseHelper == null) {
            return 0;
        }
        MZLog.MZStabilityLog("insertBy null != databaseHelper");
        SQLiteDatabase db = databaseHelper.getDb();
        if (db == null) {
            return 0;
        }
        MZLog.MZStabilityLog("insertBy null != db");
        // Android returns the new row id, or -1 when the insert fails; 0 here only comes from the
        // null guards above.
        long insert = db.insert("TABLE_BUSINESS_CONTENT", null, value);
        MZLog.MZStabilityLog("insertBy insert->" + insert);
        return insert;
    }


    /**
     * 执行sql
     *
     * @param sql
     */
    public void execNonQuery(String sql) {
        if (databaseHelper == null) {
            return;
        }
        SQLiteDatabase db = databaseHelper.getDb();
        if (db == null) {
            return;
        }
        // Nothing is caught here, so a bad statement throws to the caller.
        db.execSQL(sql);
    }

    /**
     * 查询
     *
     * @param sql
     */
    public List<BusinessContentBean> execRawQuery(String sql) {
        if (databaseHelper == null) {
            return new ArrayList<>();
        }
        List<BusinessContentBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = databaseHelper.getDb();
            if (db == null) {
                return new ArrayList<>();
            }
            // Each result row is mapped by column name in buildUserByCorsur, so a SELECT * on this
            // table fills every field of the bean.
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(buildUserByCorsur(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * 通过查询语句和条件查询表数据
     *
     * @param sql   条件语句
     * @param param 条件
     * @return Cursor 返回值
     */
    public Cursor rawQuery(String sql, String[] param) {
        // Unlike the other methods this one has no null check on databaseHelper before using it.
        SQLiteDatabase db = databaseHelper.getDb();
        if (db == null) {
            return null;
        }
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(sql, param);
    }


    /**
     * 通过游标构建对象
     *
     * @param cursor
     * @return
     */
    private BusinessContentBean buildUserByCorsur(Cursor cursor) {
        // Columns are read by name through the getDB helpers, so the result does not depend on the
        // column order of the query.
        BusinessContentBean businessTemplate = new BusinessContentBean();
        businessTemplate.setId(getDBInt(cursor, "id"));
        businessTemplate.setBnusinessJson(getDBString(cursor, "bnusinessJson"));
        businessTemplate.setBnusinessKey(getDBString(cursor, "bnusinessKey"));
        businessTemplate.setBnusinessUid(getDBString(cursor, "bnusinessUid"));
        businessTemplate.setUploadLoadStatus(getDBString(cursor, "uploadLoadStatus"));
        businessTemplate.setGpsX(getDBDouble(cursor, "gpsX"));
        businessTemplate.setGpsY(getDBDouble(cursor, "gpsY"));
        businessTemplate.setUploadDate(getDBString(cursor, "uploadDate"));
        businessTemplate.setInsertDate(getDBString(cursor, "insertDate"));
        return businessTemplate;
    }


    /**
     * 创建插入值
     */
    private ContentValues buildValuesByBusiness(BusinessContentBean bean) {
        // A null here lets insertOrUpdateByUid stop before any database work.
        if (bean == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        //json
        values.put("bnusinessJson", bean.getBnusinessJson());
        //table的唯一keyId
        values.put("bnusinessKey", bean.getBnusinessKey());
        //事件的唯一KeyId
        values.put("bnusinessUid", bean.getBnusinessUid());
        //上传状态
        values.put("uploadLoadStatus", bean.getUploadLoadStatus());
        // Coordinates are stored as DOUBLE columns, while both dates go in as the bean's values
        // and come back out as strings.
        values.put("gpsX", bean.getGpsX());
        values.put("gpsY", bean.getGpsY());
        values.put("uploadDate", bean.getUploadDate());
        values.put("insertDate", bean.getInsertDate());
        return values;
    }


}
