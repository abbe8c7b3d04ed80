package com.draderio.mapzone.data.provider;

import android.database.Cursor;

import com.draderio.mapzone.data.core.Struct;

import org.json.JSONArray;

/**
 * @Description 自定义数据库操作
 */
public interface ICustomDBHelper {
    /**
     * execute sql statements ,such as:
     * 、CREATE TABLE...
     * 、ALTER TABLE..
     *
     * @param sql statements
     */
    boolean execsql(String sql);

    /**
     * @param sql statements
     * @return get parse cursor
     */
    Cursor rawQuery_(String sql);
    /**
     * Returns the result as a UniNativeDBCursor rather than an Android Cursor.
     */
    UniNativeDBCursor rawQuery(String sql);
    /**
     * parse cursor
     *
     * @param parse client parse cursor
     * @param sql   statements
     */
    void rawQuery(ICursorParse parse, String sql);

    /**
     * @param sql        statements
     * @param returnJson 是否返回json
     * @return if returnJson get json.
     */
    JSONArray rawQuery(String sql, boolean returnJson);

    /**
     * @param condition query condition
     * @return is map's sql statement be true
     */
    boolean isExpressionTrue(String condition);

    /**
     * @param sql statements
     * @return return value of expression
     */
    String expressionValue(String sql);

    /**
     * @param tableName table name
     * @return table is exist
     */
    boolean isTableExist(String tableName);

    /**
     * table contains fields ?
     *
     * @param tableName 表名称
     * @param fileName  字段名称
     * @return 字段是否存在
     */
    boolean isTablehasField(String tableName, String fileName);

    /**
     * @param tableName table name
     * @return structure of table(fields and types)
     */
    Struct queryTableInfo(String tableName);

    /**
     * Returns matching rows as JSON. The column, condition, group and order clauses are passed as
     * separate strings, not as one SQL statement.
     */
    JSONArray query(String s, String columns, String condtion, String group, String order);

    void close();
}
