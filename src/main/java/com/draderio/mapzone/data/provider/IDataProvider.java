package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;

import java.util.ArrayList;

/**
 * @Description 提供数据库底层的相关操作，所有有关数据库的操作， 都是是实现这个接口
 * 所以所有的数据库的操作都是在这个层面上实现解决方案。
 *
 * 只替换数据库的底层操作，不改变上层应用逻辑
 */

public interface IDataProvider {

    /**
     * if a new row in the database want to get a new identfier
     *
     * @return a new row identfier
     */
    String createNewRowIdentifer();


    /**
     * @param tableName table name
     * @return table's structiure,composed of fields and field type
     */
    Struct getStructInfo(String tableName);

    /**
     * @param tableName table name
     * @return table's struct composed of fields and field type,it's detail information included
     */
    Struct getMetaStructInfo(String tableName);

    /**
     * save datarow to database
     *
     * @param tableName  table name
     * @param row        row data
     * @param primaryKey primaryKey
     */
    void saveRow(String tableName, DataRow row, String primaryKey);

    /**
     * batch save
     *
     * @param tableName table name
     * @param rows      items
     */
    void saveRows(String tableName, ArrayList<DataRow> rows);


    /**
     * The row to delete is given as a DataRow, not as a bare key value.
     */
    void deleteRow(String tableName, DataRow mainField);

    /**
     * 通过底层传入sql语句直接执行
     * @param sql sql语句
     */
    boolean execSql(String sql);

    /**
     * query
     *
     * @param table    tablename
     * @param columns  fields
     */
    RecordSet query(String table, String columns,
                    String selection, String groupBy, String orderBy);
    /**
     * Hands the result to the given parser instead of building a RecordSet.
     */
    void rawQuery(ICursorParse parse, String sql);
    RecordSet rawQuery(String sql);
    RecordSet rawQuery(String sql, boolean useCursor);

    /**
     * get table's tablename
     */
    ArrayList<String> getTables();

    /**
     * close
     */
    void close();

    /**
     * Reports whether the given condition holds in the database.
     */
    boolean isExpressionTrue(String expression);

    String expressionValue(String expression) ;

    /**
     * Location of the underlying data source, as each implementation defines it.
     */
    String getSourcePath();

    /**
     * Gives access to the lower-level helper, with its cursor and JSON query variants.
     */
    ICustomDBHelper getDBHelper();

}
