/*
 * Manages access to FL_ADDITIONAL as a single shared manager that wraps one
 * AdditionalSqliteDatabaseHelper. insertOrUpdate first looks up the row by table name and GUID. If
 * it finds none, it inserts the full column and value lists from AdditionalCoordication. Otherwise
 * it updates the coordinate and projection columns, using a set list and a where clause that each
 * come from their own ConditionBuilder.
 */
package com.draderio.mapzone.mzform.additional;

import com.draderio.mapzone.data.core.RecordSet;

/**
 * <h4>简述</h4>
 *  <li>FL_ADDITIONAL 表操作管理器
 *
 */
public class AdditionalManager {
    /** FL_ADDITIONAL 表操作辅助 */
    private AdditionalSqliteDatabaseHelper databaseHelper;
    /**
     * 单例对象引用
     * @return
     */
    public static AdditionalManager getInstance() {
        // The holder class is initialised on the first call, which creates the manager and,
        // through the helper, the table. JVM class initialisation makes this happen once, even
        // when several threads call it.
        return AdditionalManagerHolder.INSTANCE;
    }

    /**构造方法*/
    private AdditionalManager(){
        // The helper's constructor runs CREATE TABLE IF NOT EXISTS, so the table exists before any
        // method here is used.
        databaseHelper = new AdditionalSqliteDatabaseHelper();
    }

    private static class AdditionalManagerHolder {
        private static AdditionalManager INSTANCE = new AdditionalManager();
    }

    /**
     * 插入一条记录
     * AdditionalCoordication 对象 使用对象toString方法将属性转为字符串
     * @param valueField
     * @return
     */
    public boolean insert(AdditionalCoordication valueField) {
        return databaseHelper.insert(valueField.getFieldName(), valueField.toString());
    }

    /**
     * 存在则更新不存在则插入
     * @param valueField
     * @return
     */
    public boolean insertOrUpdate(AdditionalCoordication valueField){
        // 先查询，后判断，最后执行
        RecordSet recordSet =  query(valueField.getTableName(), valueField.getMzguid());
        // A null result and an empty result are both treated as a missing row, so either leads to
        // an insert.
        if (recordSet == null || recordSet.size() == 0){
            return insert(valueField);
        }else {
            // The set list leaves out MZTABNAME and MZMAINGUID, which act as the key; the where
            // clause matches on those two columns.
            return update(getUpdateValue(valueField), getWhereArgs(valueField));
        }
    }

    /**
     * 获取更新字段
     * @param args
     * @return
     */
    private String getUpdateValue(AdditionalCoordication args) {
        // A separate builder is needed because getUpdateFields joins every stored condition with
        // commas; the key conditions must not appear here.
        AdditionalCondition.ConditionBuilder builder = new AdditionalCondition.ConditionBuilder();
        builder.setGPSX(args.getGpsx());
        builder.setGPSY(args.getGpsy());
        builder.setPROJX(args.getProjX());
        builder.setPROJY(args.getProjY());
        builder.setProjection(args.getProjection());
        builder.setProjectParam(args.getProjectParam());
        return builder.getCondition().getUpdateFields();
    }

    /**
     * 获取where字段
     * @param args
     * @return
     */
    private String getWhereArgs(AdditionalCoordication args){
        AdditionalCondition.ConditionBuilder builder = new AdditionalCondition.ConditionBuilder();
        builder.setTableName(args.getTableName());
        builder.setMZGUID(args.getMzguid());
        return builder.getCondition().getWhereFields();
    }

    /**
     * 根据表名与数据唯一性编号获取记录集
     * @param tabName
     * @param uniCode
     * @return
     */
    public RecordSet query(String tabName, String uniCode) {
        AdditionalCoordication query = new AdditionalCoordication();
        // Both values are escaped before being embedded; for example tabName O'X produces
        // MZTABNAME='O''X'.
        String sql = "select * from FL_ADDITIONAL where "
                + "MZTABNAME='" + AdditionalCondition.escape(tabName) + "' and " +
                "MZMAINGUID='" + AdditionalCondition.escape(uniCode) + "'";
        return databaseHelper.query(sql);
    }

    /**
     * 执行条件查询
     *
     * @param sql 查询语句
     * @return
     */
    public RecordSet query(String sql) {
        return databaseHelper.query(sql);
    }

    /**
     * 更新表
     *
     * @param field       新值字段(需要更新哪些字段及对应值)
     * @param whereValues where语句值
     * @return
     */
    public boolean update(String field, String whereValues) {
        // Both arguments are pasted into the SQL as they are, so callers must pass
        // already-formatted set and where text, as getUpdateValue and getWhereArgs do.
        return databaseHelper.update(field, whereValues);
    }

    /**
     * 删除一条记录
     *
     * @param whereCause where 语句
     */
    public void delete(String whereCause) {
        // whereCause is the text after WHERE, without the keyword; the helper's boolean result is
        // dropped here.
        databaseHelper.delete(whereCause);
    }
}
