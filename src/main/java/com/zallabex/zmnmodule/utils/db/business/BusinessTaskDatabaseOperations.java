/*
 * Stores task records in the SQLite table TABLE_TASK_CONTENT, using the database that DBManager
 * hands out, and maps each row to and from a TaskSimpleBean. createTable must run before any read
 * or write. The select methods run a query, turn each cursor row into a bean through
 * buileBeanByCursor and then close the cursor. Writes build ContentValues from a bean and pass
 * them to insertBy or updateBy. insertOrUpdateByUid keys records by taskId: it inserts the full
 * column set for a new task and updates a smaller set for an existing one.
 */
package com.zallabex.zmnmodule.utils.db.business;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallabex.zmnmodule.bean.TaskSimpleBean;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.utils.db.DBCommonListener;
import com.zallabex.zmnmodule.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************************************************************************************************************************
 * @类名：BusinessTaskDatabaseOperations
 * @描述：任务内容表
 *****************************************************************************************************************************************************************************/
public class BusinessTaskDatabaseOperations  implements DBCommonListener {
    /**
     * Shared by every method. The constructor only stores it. Most methods check it for null and
     * return an empty list, null, false or 0 instead of throwing.
     */
    private DBManager databaseHelper;
    public BusinessTaskDatabaseOperations(DBManager databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public boolean createTable() {
        // False means either that no helper or database was available or that the SQL threw, and
        // the caller cannot tell which.
        if (databaseHelper == null) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return false;
        }
        try {
            // IF NOT EXISTS makes repeated calls harmless, but a table that already exists keeps
            // its old columns, so a column added to this list will not appear in a database
            // created earlier. Every column except id is varchar. SQLite gives these TEXT affinity
            // and does not enforce the lengths, so times and counts are also stored and read back
            // as strings.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_TASK_CONTENT (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "batchId varchar(100)," +
                    "batchName varchar(100)," +
                    "taskId varchar(100)," +
                    "taskPosition  varchar(50)," +
                    "wkt  varchar(500)," +
                    "zqDescribe varchar(100)," +
                    "userId  varchar(20)," +
                    "userName varchar(50)," +
                    "creatTime varchar(50)," +
                    "enable varchar(20)," +
                    "describe  varchar(500)," +
                    "allotedSystemCode  varchar(20)," +
                    "allotedSystemName varchar(50)," +
                    "allotedUserId  varchar(20)," +
                    "allotedUserName varchar(50)," +
                    "allotedPosition  varchar(100)," +
                    "allotedDescribe varchar(500)," +
                    "allotedSTATUS varchar(20)," +
                    "allotedTime varchar(50)," +
                    "receivedTime  varchar(50)," +
                    "doTaskTime  varchar(50)," +
                    "responseUserId varchar(20)," +
                    "responseUserName  varchar(50)," +
                    "responseTime varchar(50)," +
                    "responseDescribe  varchar(500)," +
                    "responseStatus varchar(20)," +
                    "recordStatus varchar(20)," +
                    "xhZzjgCode varchar(50)," +
                    "xhZzjgName  varchar(50)," +
                    "xhZzjgFullName  varchar(200)," +
                    "allotXhZzjgCode varchar(50)," +
                    "allotXhZzjgName  varchar(50)," +
                    "allotXhZzjgFullName varchar(200)," +
                    "handleXhZzjgCode  varchar(50)," +
                    "handleXhZzjgName  varchar(100)," +
                    "handleXhZzjgFullName varchar(200)," +
                    "contentText  varchar(500)," +
                    "files varchar(500)," +
                    "pageCount  varchar(20)," +
                    "pageNumber varchar(20)," +
                    "pageSize  varchar(20)," +
                    "rowCount varchar(20)," +
                    "dataType varchar(20)," +
                    "allotedId varchar(100)," +
                    "mzguid varchar(100)" +
                    ")");
               return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<TaskSimpleBean> selectAll(){
        if (databaseHelper == null) {
            return new ArrayList<>();
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return new ArrayList<>();
        }
        // Reads every row with no filter and no ORDER BY, so the list comes back in whatever order
        // SQLite returns. An empty table gives an empty list.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM TABLE_TASK_CONTENT",new String[]{});
        List<TaskSimpleBean>list = new ArrayList<>();
        while (cursor.moveToNext()){
            list.add(buileBeanByCursor(cursor));
        }
        cursor.close();
        return list;
    }

    public List<TaskSimpleBean> selectCurrentUserAll(XhUser user){
        if (databaseHelper == null) {
            return new ArrayList<>();
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return new ArrayList<>();
        }
        // String.valueOf turns the user id into text to bind it, and the varchar userId column is
        // compared as stored text. For example, an id of 12 matches a stored "12" but not "012".
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM TABLE_TASK_CONTENT where userId = ?",new String[]{String.valueOf(user.getUser_id())});
        List<TaskSimpleBean>list = new ArrayList<>();
        while (cursor.moveToNext()){
            list.add(buileBeanByCursor(cursor));
        }
        cursor.close();
        return list;
    }


    /**
     * The whole statement comes from the caller and runs with no bound arguments. It should read
     * TABLE_TASK_CONTENT columns, because buileBeanByCursor maps every returned row.
     */
    public List<TaskSimpleBean> selectBySql(String sql){
        if (databaseHelper == null) {
            return new ArrayList<>();
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return new ArrayList<>();
        }
        Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{});
        List<TaskSimpleBean>list = new ArrayList<>();
        while (cursor.moveToNext()){
            list.add(buileBeanByCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the open Cursor without mapping or closing it, so the caller owns it and must close
     * it. It calls getDb() directly, so the helper must be set.
     */
    public Cursor rawQuery(String sql){
        return  databaseHelper.getDb().rawQuery(sql,new String[]{});
    }

    /**
     * Runs a caller-supplied statement that returns no rows against the same database, with no
     * error handling here. As with rawQuery, the helper must be set.
     */
    public void execSQL(String sql){
        databaseHelper.getDb().execSQL(sql);
    }

    /**
     * 功能描述:通过Cursor构建bean实体对象
     * @param cursor
     */
    public TaskSimpleBean buileBeanByCursor(Cursor cursor){
        // Copies the cursor's current row into a new bean, one column per setter. It does not move
        // the cursor, so callers first position it with moveToNext. The id, pageCount, pageNumber,
        // pageSize and rowCount columns are not read, so those bean fields keep whatever
        // TaskSimpleBean holds by default.
        TaskSimpleBean taskBean = new TaskSimpleBean();
        //简报批次ID
        taskBean.setBatchId(getDBString(cursor, "batchId"));
        //简报批次名称
        taskBean.setBatchName(getDBString(cursor, "batchName"));
        //任务ID
        taskBean.setTaskId(getDBString(cursor, "taskId"));
        //任务顺序ID
        taskBean.setTaskPosition(getDBString(cursor, "taskPosition"));
        //任务区域
        taskBean.setWkt(getDBString(cursor, "wkt"));
        //任务区域描述
        taskBean.setZqDescribe(getDBString(cursor, "zqDescribe"));
        //简报发起人ID
        taskBean.setUserId(getDBString(cursor, "userId"));
        //简报发起人姓名
        taskBean.setUserName(getDBString(cursor, "userName"));
        //创建时间
        taskBean.setCreatTime(getDBString(cursor, "creatTime"));
        //是否启动
        taskBean.setEnable(getDBString(cursor, "enable"));
        //任务描述信息
        taskBean.setDescribe(getDBString(cursor, "describe"));
        taskBean.setAllotedSystemCode(getDBString(cursor, "allotedSystemCode"));
        taskBean.setAllotedSystemName(getDBString(cursor, "allotedSystemName"));
        taskBean.setAllotedUserId(getDBString(cursor, "allotedUserId"));
        taskBean.setAllotedUserName(getDBString(cursor, "allotedUserName"));
        taskBean.setAllotedPosition(getDBString(cursor, "allotedPosition"));
        taskBean.setAllotedDescribe(getDBString(cursor, "allotedDescribe"));

        //任务完成状态
        taskBean.setAllotedSTATUS(getDBString(cursor, "allotedSTATUS"));

        taskBean.setAllotedTime(getDBString(cursor, "allotedTime"));
        taskBean.setReceivedTime(getDBString(cursor, "receivedTime"));
        taskBean.setDoTaskTime(getDBString(cursor, "doTaskTime"));
        taskBean.setResponseUserId(getDBString(cursor, "responseUserId"));
        taskBean.setResponseUserName(getDBString(cursor, "responseUserName"));
        taskBean.setResponseTime(getDBString(cursor, "responseTime"));
        taskBean.setResponseDescribe(getDBString(cursor, "responseDescribe"));
        taskBean.setResponseStatus(getDBString(cursor, "responseStatus"));
        taskBean.setRecordStatus(getDBString(cursor, "recordStatus"));
        taskBean.setXhZzjgCode(getDBString(cursor, "xhZzjgCode"));
        taskBean.setXhZzjgName(getDBString(cursor, "xhZzjgName"));
        taskBean.setXhZzjgFullName(getDBString(cursor, "xhZzjgFullName"));
        taskBean.setAllotXhZzjgCode(getDBString(cursor, "allotXhZzjgCode"));
        taskBean.setAllotXhZzjgName(getDBString(cursor, "allotXhZzjgName"));
        taskBean.setAllotXhZzjgFullName(getDBString(cursor, "allotXhZzjgFullName"));
        taskBean.setHandleXhZzjgCode(getDBString(cursor, "handleXhZzjgCode"));
        taskBean.setHandleXhZzjgName(getDBString(cursor, "handleXhZzjgName"));
        taskBean.setHandleXhZzjgFullName(getDBString(cursor, "handleXhZzjgFullName"));
        taskBean.setContentText(getDBString(cursor, "contentText"));
        taskBean.setFiles(getDBString(cursor, "files"));
        // allotedId, dataType and mzguid are read here as well. selectByKey later finds a row by
        // the mzguid value.
        taskBean.setAllotedId(getDBString(cursor, "allotedId"));
        taskBean.setDataType(getDBString(cursor, "dataType"));
        taskBean.setMzguid(getDBString(cursor, "mzguid"));
        return taskBean;
    }


    /**
     * 功能描述:新增
     * @param taskSimpleBean
     */
    public void insertOrUpdateBussinessInfo(TaskSimpleBean taskSimpleBean){
        // Always inserts a new row without looking for an existing one. Two calls with the same
        // taskId therefore leave two rows, and selectByTaskId returns only the first one SQLite
        // finds. A null bean is ignored.
        if (taskSimpleBean == null) {
            return;
        }
        //ContentValues object 用于存放待插入的数据 使用put方法 键值对
        ContentValues values = buildValuesByBusiness(taskSimpleBean);
        if(values == null){
            return;
        }
        //这里使用insert方法插入数据
        insertBy(values);
    }

    /**
     * Returns 0 when there is no helper or database. Otherwise it returns the result of
     * SQLiteDatabase.insert: the new row id, or -1 if the insert fails. So both 0 and -1 mean
     * nothing was stored.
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
      return  sqLiteDatabase.insert("TABLE_TASK_CONTENT", null, values);
    }




    /**
     * 功能描述: 构建数据ContentValues
     * @param taskSimpleBean
     */
    public ContentValues buildValuesByBusiness(TaskSimpleBean taskSimpleBean){
        // Builds the full insert set: every column except id, which AUTOINCREMENT assigns, and
        // pageCount, pageNumber, pageSize and rowCount, which stay NULL in new rows. A getter that
        // returns null is stored as SQL NULL.
        if (taskSimpleBean == null) {
            return null;
        }
        //ContentValues object 用于存放待插入的数据 使用put方法 键值对
        ContentValues values = new ContentValues();
        //简报批次ID
        values.put("batchId",taskSimpleBean.getBatchId());
        //简报批次名称
        values.put("batchName",taskSimpleBean.getBatchName());
        //任务ID
        values.put("taskId",taskSimpleBean.getTaskId());
        //任务顺序ID
        values.put("taskPosition",taskSimpleBean.getTaskPosition());
        //任务区域
        values.put("wkt",taskSimpleBean.getWkt());
        //任务区域描述
        values.put("zqDescribe",taskSimpleBean.getZqDescribe());
        //简报发起人ID
        values.put("userId",taskSimpleBean.getUserId());
        //简报发起人姓名
        values.put("userName",taskSimpleBean.getUserName());
        //创建时间
        values.put("creatTime",taskSimpleBean.getCreatTime());
        //是否启动
        values.put("enable",taskSimpleBean.getEnable());
        //任务描述信息
        values.put("describe",taskSimpleBean.getDescribe());
        values.put("allotedSystemCode",taskSimpleBean.getAllotedSystemCode());
        values.put("allotedSystemName",taskSimpleBean.getAllotedSystemName());
        values.put("allotedId",taskSimpleBean.getAllotedId());//被分配任务ID
        values.put("allotedUserId",taskSimpleBean.getAllotedUserId());
        values.put("allotedUserName",taskSimpleBean.getAllotedUserName());
        values.put("allotedPosition",taskSimpleBean.getAllotedPosition());
        values.put("allotedDescribe",taskSimpleBean.getAllotedDescribe());

        //任务完成状态
        values.put("allotedSTATUS",taskSimpleBean.getAllotedSTATUS());

        values.put("allotedTime",taskSimpleBean.getAllotedTime());
        values.put("receivedTime",taskSimpleBean.getReceivedTime());
        values.put("doTaskTime",taskSimpleBean.getDoTaskTime());
        values.put("responseUserId",taskSimpleBean.getResponseUserId());
        values.put("responseUserName",taskSimpleBean.getResponseUserName());
        values.put("responseTime",taskSimpleBean.getResponseTime());
        values.put("responseDescribe",taskSimpleBean.getResponseDescribe());
        values.put("responseStatus",taskSimpleBean.getResponseStatus());
        values.put("recordStatus",taskSimpleBean.getRecordStatus());
        values.put("xhZzjgCode",taskSimpleBean.getXhZzjgCode());
        values.put("xhZzjgName",taskSimpleBean.getXhZzjgName());
        values.put("xhZzjgFullName",taskSimpleBean.getXhZzjgFullName());
        values.put("allotXhZzjgCode",taskSimpleBean.getAllotXhZzjgCode());
        values.put("allotXhZzjgName",taskSimpleBean.getAllotXhZzjgName());
        values.put("allotXhZzjgFullName",taskSimpleBean.getAllotXhZzjgFullName());
        values.put("handleXhZzjgCode",taskSimpleBean.getHandleXhZzjgCode());
        values.put("handleXhZzjgName",taskSimpleBean.getHandleXhZzjgName());
        values.put("handleXhZzjgFullName",taskSimpleBean.getHandleXhZzjgFullName());
        values.put("contentText",taskSimpleBean.getContentText());
        values.put("files",taskSimpleBean.getFiles());
        values.put("dataType",taskSimpleBean.getDataType());
        values.put("mzguid",taskSimpleBean.getMzguid());
        return values;
    }


    /**
     * 功能描述: 构建数据ContentValues
     * @param taskSimpleBean
     */
    public ContentValues buildValuesByBusinessForUpdate(TaskSimpleBean taskSimpleBean){
        // Builds the update set. It leaves out taskId (the match key), allotedUserId,
        // allotedUserName, allotedPosition, allotedDescribe, allotedTime, dataType and mzguid. On
        // update those columns keep their stored values, even if the bean holds different ones.
        if (taskSimpleBean == null) {
            return null;
        }
        //ContentValues object 用于存放待插入的数据 使用put方法 键值对
        ContentValues values = new ContentValues();
        //简报批次ID
        values.put("batchId",taskSimpleBean.getBatchId());
        //简报批次名称
        values.put("batchName",taskSimpleBean.getBatchName());
        //任务顺序ID
        values.put("taskPosition",taskSimpleBean.getTaskPosition());
        //任务区域
        values.put("wkt",taskSimpleBean.getWkt());
        //任务区域描述
        values.put("zqDescribe",taskSimpleBean.getZqDescribe());
        //简报发起人ID
        values.put("userId",taskSimpleBean.getUserId());
        //简报发起人姓名
        values.put("userName",taskSimpleBean.getUserName());
        //创建时间
        values.put("creatTime",taskSimpleBean.getCreatTime());
        //是否启动
        values.put("enable",taskSimpleBean.getEnable());
        //任务描述信息
        values.put("describe",taskSimpleBean.getDescribe());
        values.put("allotedSystemCode",taskSimpleBean.getAllotedSystemCode());
        values.put("allotedSystemName",taskSimpleBean.getAllotedSystemName());
        values.put("allotedId",taskSimpleBean.getAllotedId());//被分配任务ID
        values.put("allotedSTATUS",taskSimpleBean.getAllotedSTATUS());
        values.put("receivedTime",taskSimpleBean.getReceivedTime());
        values.put("doTaskTime",taskSimpleBean.getDoTaskTime());
        values.put("responseUserId",taskSimpleBean.getResponseUserId());
        values.put("responseUserName",taskSimpleBean.getResponseUserName());
        values.put("responseTime",taskSimpleBean.getResponseTime());
        values.put("responseDescribe",taskSimpleBean.getResponseDescribe());
        values.put("responseStatus",taskSimpleBean.getResponseStatus());
        values.put("recordStatus",taskSimpleBean.getRecordStatus());
        values.put("xhZzjgCode",taskSimpleBean.getXhZzjgCode());
        values.put("xhZzjgName",taskSimpleBean.getXhZzjgName());
        values.put("xhZzjgFullName",taskSimpleBean.getXhZzjgFullName());
        values.put("allotXhZzjgCode",taskSimpleBean.getAllotXhZzjgCode());
        values.put("allotXhZzjgName",taskSimpleBean.getAllotXhZzjgName());
        values.put("allotXhZzjgFullName",taskSimpleBean.getAllotXhZzjgFullName());
        values.put("handleXhZzjgCode",taskSimpleBean.getHandleXhZzjgCode());
        values.put("handleXhZzjgName",taskSimpleBean.getHandleXhZzjgName());
        values.put("handleXhZzjgFullName",taskSimpleBean.getHandleXhZzjgFullName());
        values.put("contentText",taskSimpleBean.getContentText());
        values.put("files",taskSimpleBean.getFiles());
        return values;
    }


    /**
     * Upserts by taskId. selectByTaskId decides between inserting the full set from
     * buildValuesByBusiness and updating matching rows with the reduced set from
     * buildValuesByBusinessForUpdate. For example, a bean with taskId "T1" is inserted on the
     * first call; a second call changes its response fields but leaves mzguid as first written.
     */
    public void  insertOrUpdateByUid(TaskSimpleBean taskSimpleBean){
        if (taskSimpleBean == null) {
            return;
        }
        //ContentValues object 用于存放待插入的数据 使用put方法 键值对
        ContentValues values = buildValuesByBusinessForUpdate(taskSimpleBean);
        if(values == null){
            return;
        }
        //不存在则插入，否则按taskId更新
        if(selectByTaskId(taskSimpleBean.getTaskId()) == null){
            insertBy(buildValuesByBusiness(taskSimpleBean));
        }
        else{
            // Updates every row with this taskId, whereas the lookup above only checked that at
            // least one exists.
            updateBy(values,"taskId = ?",new String[]{taskSimpleBean.getTaskId()});
        }
    }

    /**
     * 功能描述:通过mzguid取得对象
     * @param fContentKey
     */
    public TaskSimpleBean selectByKey(String fContentKey){
        // Looks up a row by mzguid with a limit of 1, so if several rows share the value only the
        // first one SQLite returns is given back; no match gives null. String.valueOf turns a null
        // key into the text "null", which matches only a stored "null" string.
        if (databaseHelper == null) {
            return null;
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return null;
        }
        //查询获得一个游标
        Cursor cursor = sqLiteDatabase.query("TABLE_TASK_CONTENT",null,"mzguid = ?",new String[]{String.valueOf(fContentKey)},null,null,null,"1");
        List<TaskSimpleBean>list = new ArrayList<>();
        while (cursor.moveToNext()){
            list.add(buileBeanByCursor(cursor));
        }
        cursor.close();
        return list.size()>0 ? list.get(0) : null;
    }

    /**
     * 功能描述:通过taskId取得对象
     * @param taskId
     */
    public TaskSimpleBean selectByTaskId(String taskId){
        // Same lookup as selectByKey, but on taskId. insertOrUpdateByUid treats a null result as
        // meaning the task is not stored yet.
        if (databaseHelper == null) {
            return null;
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return null;
        }
        //查询获得一个游标
        Cursor cursor = sqLiteDatabase.query("TABLE_TASK_CONTENT",null,"taskId = ?",new String[]{String.valueOf(taskId)},null,null,null,"1");
        List<TaskSimpleBean>list = new ArrayList<>();
        while (cursor.moveToNext()){
            list.add(buileBeanByCursor(cursor));
        }
        cursor.close();
        return list.size()>0 ? list.get(0) : null;
    }

    /**
     * Returns the number of rows changed, or 0 when there is no helper or database. key is the
     * WHERE clause, and its ? placeholders are filled in order from strKey. A null key updates
     * every row.
     */
    public int  updateBy(ContentValues values,String key,String[] strKey){
        if(databaseHelper == null){
            return 0;
        }
        SQLiteDatabase sqLiteDatabase =     databaseHelper.getDb();
        if(sqLiteDatabase == null){
            return 0;
        }
        return  sqLiteDatabase.update("TABLE_TASK_CONTENT", values,key,strKey);
    }


}
