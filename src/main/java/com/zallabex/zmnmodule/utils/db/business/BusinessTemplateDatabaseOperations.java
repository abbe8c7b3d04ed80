/*
 * Keeps business templates in the SQLite table TABLE_BUSINESS, one row per template with its name,
 * key, version, JSON body, sort order and icon, and maps rows to BusinessTemplateBean. createTable
 * creates the table and tableIsExist asks the helper whether it exists. The select methods read
 * rows through buildUserByCorsur and close the cursor. insertOrUpdateBussinessInfo keys templates
 * by bnusinessKey and calls insertBy or updateBy depending on a selectByKey lookup. When the
 * helper is null, methods return an empty list, null, false or 0; methods that use the database
 * also return these when it is null.
 */
package com.zallabex.zmnmodule.utils.db.business;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallabex.zmnmodule.bean.BusinessCheckEntity;
import com.zallabex.zmnmodule.bean.BusinessTemplateBean;
import com.zallabex.zmnmodule.utils.db.DBCommonListener;
import com.zallabex.zmnmodule.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************************************************************************************************************************
 * @类名：BusinessTemplateDatabaseOperations
 * @描述：业务表
 *****************************************************************************************************************************************************************************/
public class BusinessTemplateDatabaseOperations implements DBCommonListener {
    private DBManager databaseHelper;
    public BusinessTemplateDatabaseOperations(DBManager databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public boolean createTable() {
        if (databaseHelper == null) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return false;
        }
        try {
            // bnusinessJson is TEXT with no declared length and sortOrder is INTEGER, unlike the
            // varchar columns. IF NOT EXISTS leaves the columns of an older table unchanged.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_BUSINESS (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "bnusinessName varchar(200)," +
                    "bnusinessKey varchar(200)," +
                    "bnusinessVersion varchar(200)," +
                    "bnusinessJson TEXT,"+
                    "sortOrder INTEGER,"+
                    "icon varchar(200)"+
                    ")");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean tableIsExist(){
        if (databaseHelper == null) {
            return false;
        }
        return  databaseHelper.tabbleIsExist("TABLE_BUSINESS");
    }

    public List<BusinessTemplateBean> selectAllBy(){
        if (databaseHelper == null) {
            return new ArrayList<>();
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return new ArrayList<>();
        }
        // No ORDER BY, so the list is not sorted by sortOrder here.
        Cursor cursor = sqLiteDatabase.query("TABLE_BUSINESS",null,null,null,null,null,null);
        List<BusinessTemplateBean>list = new ArrayList<>();
        while (cursor.moveToNext()){
            list.add(buildUserByCorsur(cursor));
        }
        cursor.close();
        return list;
    }


    /**
     * 功能描述: 取得数据
     */
    public BusinessTemplateBean selectFirst(){
        if (databaseHelper == null) {
            return null;
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return null;
        }
        //查询获得一个游标
        Cursor cursor = sqLiteDatabase.query("TABLE_BUSINESS",null,null,null,null,null,null,"1");
        List<BusinessTemplateBean>list = new ArrayList<>();
        while (cursor.moveToNext()){
            list.add(buildUserByCorsur(cursor));
        }
        cursor.close();
        return list.size()>0 ? list.get(0) : null;
    }


    /**
     * 功能描述:通过bnusinessKey取得对象
     * @param fContentKey
     */
    public BusinessTemplateBean selectByKey(String fContentKey){
        if (databaseHelper == null) {
            return null;
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return null;
        }
        //查询获得一个游标
        Cursor cursor = sqLiteDatabase.query("TABLE_BUSINESS",null,"bnusinessKey = ?",new String[]{String.valueOf(fContentKey)},null,null,null,"1");
        List<BusinessTemplateBean>list = new ArrayList<>();
        while (cursor.moveToNext()){
            list.add(buildUserByCorsur(cursor));
        }
        cursor.close();
        return list.size()>0 ? list.get(0) : null;
    }

    /**
     * 功能描述:更新或新增
     * @param bnusinessKey
     * @param businessEntity
     */
    public void insertOrUpdateBussinessInfo(String bnusinessKey,BusinessTemplateBean businessEntity){
        // The lookup uses the bnusinessKey argument, but the written values carry the bean's own
        // key. If the two differ, an update rewrites the stored key to the bean's, and a later
        // call with the old key finds nothing and inserts a new row.
        if (businessEntity == null) {
            return;
        }
        //ContentValues object 用于存放待插入的数据 使用put方法 键值对
        ContentValues values = buildValuesByBusiness(businessEntity);
        if(values == null){
            return;
        }
        //不存在则插入，否则按bnusinessKey更新
        if(selectByKey(bnusinessKey)  == null){
            insertBy(values);
        }
        else{
            // Updates every row with this key, whereas the lookup above only needed one.
            updateBy(values,"bnusinessKey = ?",new String[]{bnusinessKey});
        }

    }

    /**
     * key is the WHERE clause and its ? placeholders are bound from strKey. A null key deletes
     * every row. Returns the number of rows removed, or 0 without a helper or database.
     */
    public int deleteBy(String key,String[] strKey){
        if(databaseHelper == null){
            return 0;
        }
        SQLiteDatabase sqLiteDatabase =     databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return 0;
        }
        return  sqLiteDatabase.delete("TABLE_BUSINESS", key,strKey);
    }

    public int updateBy(ContentValues values,String key,String[] strKey){
        if(databaseHelper == null){
            return 0;
        }
        SQLiteDatabase sqLiteDatabase =     databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return 0;
        }
        return  sqLiteDatabase.update("TABLE_BUSINESS", values,key,strKey);
    }
    /**
     * Returns the new row id, -1 if SQLite rejects the insert, or 0 when there is no helper or
     * database.
     */
    public long  insertBy(ContentValues values){
        if(databaseHelper == null){
            return 0;
        }
        SQLiteDatabase sqLiteDatabase =     databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return 0;
        }
        //这里使用insert方法插入数据
        return  sqLiteDatabase.insert("TABLE_BUSINESS", null, values);
    }



    /**
     * 功能描述:通过Cursor构建bean实体对象
     * @param cursor
     */
    private BusinessTemplateBean buildUserByCorsur(Cursor cursor){
        // Reads the current cursor row, including the auto-assigned id, which neither values
        // builder sets. The cursor must already be positioned on a row.
        BusinessTemplateBean entity = new BusinessTemplateBean();
        entity.setId(getDBInt(cursor,"id"));
        entity.setBnusinessJson(getDBString(cursor,"bnusinessJson"));
        entity.setBnusinessKey(getDBString(cursor,"bnusinessKey"));
        entity.setBnusinessName(getDBString(cursor,"bnusinessName"));
        entity.setBnusinessVersion(getDBString(cursor,"bnusinessVersion"));
        entity.setSortOrder(getDBInt(cursor,"sortOrder"));
        entity.setIcon(getDBString(cursor,"icon"));
        return entity;
    }




    /**
     * Builds values from a BusinessCheckEntity instead. The version becomes text by appending an
     * empty string, so a version of 3 is stored as "3". Name and icon are not set, so they stay
     * NULL on insert or unchanged on update.
     */
    private ContentValues buildValuesByBusiness(BusinessCheckEntity businessEntity){
        if (businessEntity == null) {
            return null;
        }
        //ContentValues object 用于存放待插入的数据 使用put方法 键值对
        ContentValues  values = new ContentValues();
        values.put("bnusinessJson",businessEntity.getBusinessJson());
        values.put("bnusinessKey",businessEntity.getKey());
        values.put("bnusinessVersion",businessEntity.getVersion()+"");
        values.put("sortOrder",businessEntity.getOrder());
        return values;
      }

    /**
     * This overload is chosen for BusinessTemplateBean arguments. It writes all six data columns
     * but not id, so inserts get a fresh id and updates keep the old one. Null fields are stored
     * as SQL NULL.
     */
    private ContentValues buildValuesByBusiness(BusinessTemplateBean businessEntity){
        ContentValues  values = null;
        if (businessEntity == null) {
            return values;
        }
        values = new ContentValues();
        values.put("bnusinessName",businessEntity.getBnusinessName());
        values.put("bnusinessKey",businessEntity.getBnusinessKey());
        values.put("bnusinessVersion",businessEntity.getBnusinessVersion());
        values.put("bnusinessJson",businessEntity.getBnusinessJson());
        values.put("sortOrder",businessEntity.getSortOrder());
        values.put("icon",businessEntity.getIcon());
        return values;
    }




}
