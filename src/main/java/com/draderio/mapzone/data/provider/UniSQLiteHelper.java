/*
 * Serves the ICustomDBHelper interface from an Android SQLiteOpenHelper database at dbPath and
 * returns query results as JSON arrays. Statements and raw queries are first passed through
 * lowerRomeCharToUpperCase, which maps lower-case Roman numeral characters to their upper-case
 * forms. The nine-argument query builds a SELECT by hand when a limit is given and otherwise uses
 * SQLiteQueryBuilder. cursorToJsonArray then turns each row into a JSONObject keyed by lower-case
 * column name, with typed values rendered as strings, and closes the cursor itself. The expression
 * helpers select an expression from SQLITE_MASTER with LIMIT 1 and read it back as column
 * datavalue.
 */
package com.draderio.mapzone.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.CJSONArray;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.utils.DBUtil;
import com.calvira.dradavo.utils.MZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniSQLiteHelper extends SQLiteOpenHelper implements ICustomDBHelper {
    /**
     * 用于计算表达式的表
     */
    private static final String SQLITE_TABLE_FOR_CALC_EXPRESSION = "SQLITE_MASTER";

    private final static String TAG = UniSQLiteHelper.class.getSimpleName();

    private final static int DB_VERSION = 1;

    /**
     * Version 1 is passed to SQLiteOpenHelper; onCreate and onUpgrade create no schema and run no
     * migration, so a new file starts with only SQLite's own tables.
     */
    public UniSQLiteHelper(Context context, String dbPath) {
        super(context, dbPath, null, DB_VERSION);
    }

    /**
     * 查询
     *
     * @param table   表名
     * @param columns 字段数组
     * @param select  查询条件 eg:name="abc"
     * @param orderby 排序字段 多个字段用逗号分隔 eg:name DESC,code
     * @param limit   返回结果条目数 eg: 10 ,20
     * @return JSON格式的结果
     */
    @Override
    public JSONArray query(String table, String columns, String select, String orderby, String limit) {
        // Delegates with blobs off and with empty whereArgs, groupby and having.
        return query(table, columns, select, "", "", "", orderby, limit, false);
    }

    /**
     * 查询包含二进制字符串
     *
     * @param table     表名
     * @param columns   字段数组
     * @param select    查询条件 eg:name="abc"
     * @param orderby   排序字段 多个字段用逗号分隔 eg:name DESC,code
     * @param limit     返回结果条目数 eg: 10 ,20
     * @param getBlob   是否读取二进制内容
     * @return JSON格式的结果
     */
    public JSONArray query(String table, String columns, String select, String orderby, String limit, boolean getBlob) {
        return query(table, columns, select,"", "", "", orderby, limit, getBlob);
    }

    /**
     * 创建SQLite数据库
     *
     * @param db SQLiteDatabase实例
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * 升级数据库。
     *
     * @param db         SQLiteDatabase实例
     * @param oldVersion 老版本号
     * @param newVersion 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 执行SQL语句
     *
     * @param sql SQL语句
     * @return
     */
    @Override
    public boolean execsql(String sql) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // 将小写罗马数字字符转换成大写罗马数字字符
            String sqlStr = lowerRomeCharToUpperCase(sql);

            MZLog.MZStabilityLog("sql语句: " + sqlStr);

            // getWritableDatabase opens the database on first use; a SQLException is logged with
            // its message and rethrown, so true is returned only after execSQL succeeds.
            sqLiteDatabase = this.getWritableDatabase();
            sqLiteDatabase.execSQL(sqlStr);

            // The checkpoint call runs only after the statement succeeded.
            DBUtil.walCheckpoint(sqLiteDatabase);

        } catch (SQLException e) {
            MZLog.MZStabilityLog("sql语句结果:false" + ",错误原因： " + e.getMessage());
            throw e;
        }
        MZLog.MZStabilityLog("sql语句结果: true ");
        return true;
    }

    /**
     * 查询表结构
     *
     * @param tableName 表名或视图名
     * @return 返回结构体
     */
    @Override
    public Struct queryTableInfo(String tableName) {
        MZLog.MZStabilityLog("tableName = " + tableName);
        Struct tableInfo = new Struct(tableName);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        //指定表名
        queryBuilder.setTables(tableName);
        final String[] sqlSelect = new String[]{"*"};
        final String sqlTableName = tableName;
        // The where text 1<1 matches no row, so only column names come back; the table name goes
        // to setTables as given, without brackets.
        final String sqlWhere = "1<1";// 不查询任何数据 只查询表结构
        final String sqlGroupBy = null;
        final String sqlHaving = null;
        final String sqlOrderBy = null;
        final String sqlLimit = null;
        final String[] sWhere = null;

        MZLog.MZStabilityLog("queryTableInfo sql查询各参数: table[" + sqlTableName + "], 查询columns["
                + sqlSelect.toString() + "]," + "查询条件selection[" + sqlWhere + "]");
        // 执行原生cursor语句
        Cursor cursor = queryBuilder.query(this.getReadableDatabase(), sqlSelect, sqlWhere, sWhere, sqlGroupBy, sqlHaving, sqlOrderBy, sqlLimit, null);
        if (!cursor.isClosed()) {
            int columnCount = cursor.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                String columnName = cursor.getColumnName(i);
                columnName = columnName.toLowerCase();

                StructField structField = new StructField();
                structField.sFieldName = columnName;
                // Every column is recorded as a string field regardless of its declared type.
                structField.dataType = DataTypes.FieldType.FIELD_TYPE_STRING;

                tableInfo.addStructField(structField);
            }

            cursor.close();
        }

        MZLog.MZStabilityLog("queryTableInfo sql查询结果: " + tableInfo);
        return tableInfo;
    }

    /**
     * 查询
     *
     * @param table     表名
     * @param columns   字段数组
     * @param where     查询条件 eg:name="abc"
     * @param whereArgs 查询条件参数，逗号分隔（暂不使用）
     * @param groupby   GROUP BY ...
     * @param having    HAVING ...
     * @param orderby   排序字段 多个字段用逗号分隔 eg:name DESC,code
     * @param limit     返回结果条目数 eg: 10 ,20
     * @param getBlob   是否读取二进制内容
     * @return JSON格式的结果
     */
    public JSONArray query(String table, String columns, String where, String whereArgs, String groupby, String having, String orderby, String limit, boolean getBlob) {

        String sqlTableName = null; 		//要查询的表名
        String sqlsWhere = null;
        String[] sqlWhereArgs = null;
        String sqlGroupBy = null;
        String sqlHaving = null;
        String sqlSortOrder = null;
        String columnsStr = columns;
        String[] resultColumns = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor;
        //指定表名
        sqlTableName = table;
        queryBuilder.setTables(sqlTableName);

        // use those which are set
        if (columns != null && !columns.isEmpty()) {
            // Column text is upper-cased; e.g. "(x) as datavalue" becomes "(X) AS DATAVALUE", and
            // cursorToJsonArray lower-cases the name back to datavalue.
            columnsStr = columns.toUpperCase();
            //各字段名用逗号分隔
            resultColumns = columnsStr.split(",");
        }
        sqlsWhere = where;
        if (whereArgs != null && whereArgs.length() > 0) {
            // 参数暂不使用
            whereArgs.split(",");
        }
        if (groupby != null && groupby.length() > 0) {
            sqlGroupBy = groupby;
        }
        if (having != null && having.length() > 0) {
            sqlHaving = having;
        }
        if (orderby != null && orderby.length() > 0) {
            //各字段之间用逗号分隔
            sqlSortOrder = orderby;
        }

        if (!(limit == null || limit.isEmpty())){
            // With a limit, the statement is built by hand from columns, table, where and orderby
            // only; groupby and having go only into the builder path.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT ");
            // An empty column string leaves resultColumns null, so the hand-built SELECT uses *.
            stringBuilder.append(resultColumns == null ? "*" : columnsStr);
            stringBuilder.append(" FROM ");
            stringBuilder.append(sqlTableName);
            if (sqlsWhere != null && !sqlsWhere.isEmpty()){
                stringBuilder.append(" WHERE ");
                stringBuilder.append(sqlsWhere);
            }
            if (orderby != null && !orderby.isEmpty()){
                stringBuilder.append(" ORDER BY ");
                stringBuilder.append(orderby);
            }
            if (limit != null && !limit.isEmpty()){
                // Limit is appended with no separator, so it must carry its own leading space and
                // keyword, as " LIMIT 1" from the expression helpers does.
                stringBuilder.append(limit);
            }
            // 将小写罗马数字字符转换成大写罗马数字字符
            String sqlStr = lowerRomeCharToUpperCase(stringBuilder.toString());
            MZLog.MZStabilityLog("sql语句：(" + sqlStr + ")");
            cursor = this.getReadableDatabase().rawQuery(sqlStr,null);
        }else {
            // Without a limit, SQLiteQueryBuilder assembles the statement, and each null part such
            // as group-by or having is left out.
            MZLog.MZStabilityLog("sql语句参数: " + "table[" + sqlTableName + "], 查询columns[" + String.valueOf(resultColumns) + "]," + "查询条件selection["
                    + sqlsWhere + "]，" + " selectionArgs[" + String.valueOf(sqlWhereArgs) + "], groupBy[" + sqlGroupBy + "], having[" + sqlHaving + "], orderBy["
                    + sqlSortOrder + "]");

            // 执行原生cursor语句
            cursor = queryBuilder.query(this.getReadableDatabase(), resultColumns, sqlsWhere, sqlWhereArgs, sqlGroupBy, sqlHaving, sqlSortOrder, limit, null);
        }

        //JSON格式的结果
        JSONArray returnArr = cursorToJsonArray(cursor, getBlob);

        // cursorToJsonArray has already closed the cursor, so it is not closed here.
        MZLog.MZStabilityLog("sql受影响的结果记录数: " + "count=" + returnArr.length());

        return returnArr;
    }

    /**
     * 执行原生查询语句
     *
     * @param sql
     * @return 查询到的数据集
     */
    @Override
    public Cursor rawQuery_(String sql) {
        // 将小写罗马数字字符转换成大写罗马数字字符
        String cursorSql = lowerRomeCharToUpperCase(sql);
        // The cursor is returned open and the caller must close it.
        return this.getReadableDatabase().rawQuery(cursorSql, null);
    }

    /**
     * 不支持原生游标，始终返回null
     *
     * @param sql
     */
    @Override
    public UniNativeDBCursor rawQuery(String sql) {
        // This helper has no native cursor to return, so callers must use rawQuery_ or the parser
        // overload here.
        return null;
    }

    /**
     * 执行原生查询语句,定制Cursor处理过程，支持流式处理。
     *
     * @param sql
     */
    @Override
    public void rawQuery(ICursorParse cursorParse, String sql) {
        String cursorSql = lowerRomeCharToUpperCase(sql);
        MZLog.MZStabilityLog("rawQuery执行语句:" + cursorSql);
        Cursor cursor =  this.getReadableDatabase().rawQuery(cursorSql, null);
        // The null check guards only the count log.
        if (cursor != null){
            MZLog.MZStabilityLog("sql查询结果受影响的记录数: " + "count=" + cursor.getCount());
        }

        if (cursorParse != null){
            // parseCursor gets the Android cursor, where the native helper calls
            // parseNativeCursor.
            cursorParse.parseCursor(cursor);
        }

        // Closes the cursor only if the parser left it open.
        if (!cursor.isClosed()){
            cursor.close();
        }
    }

    /**
     * Appends each element with a trailing comma; {"a","b"} gives "a,b," and null gives "".
     */
    public String arrayToString(String[] array) {
        String returnStr = "";
        if (array == null) {
            return "";
        } else {
            for (int i = 0; i < array.length; i++) {
                returnStr += array[i] + ",";
            }
        }
        return returnStr;
    }

    /**
     * Unlike the native converter, this one reads SQLite's storage type per cell, puts the value
     * under the lower-cased column name, and closes the cursor before returning.
     */
    public static JSONArray cursorToJsonArray(Cursor cursor, boolean getBlob) {

        CJSONArray returnArr = new CJSONArray();
        if (!cursor.isClosed()) {
            int columnCount = cursor.getColumnCount();

            String[] allColumsName = cursor.getColumnNames();
            // 字段名统一转为小写
            for (int i = 0, len = allColumsName.length; i < len; i++) {
                allColumsName[i] = allColumsName[i].toLowerCase();
            }
            returnArr.setFieldNames(allColumsName);
            try {
                while (cursor.moveToNext()) {
                    JSONObject object = new JSONObject();
                    Object val = "";
                    int type;

                    for (int column = 0; column < columnCount; column++) {

                        // SQL NULL becomes an empty string, as in the native converter.
                        if (cursor.isNull(column)) {
                            val = "";
                        } else {
                            type = cursor.getType(column);

                            switch (type) {
                                case Cursor.FIELD_TYPE_NULL:
                                    val = "";
                                    break;
                                case Cursor.FIELD_TYPE_INTEGER:
                                    // Integers are read as text; e.g. 42 becomes "42".
                                    val = cursor.getString(column);
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    // Doubles go through String.valueOf, so 2.5 gives "2.5" and a
                                    // stored 3.0 gives "3.0".
                                    val = String.valueOf(cursor.getDouble(column));
                                    break;
                                case Cursor.FIELD_TYPE_STRING:
                                    val = cursor.getString(column);
                                    break;
                                case Cursor.FIELD_TYPE_BLOB:
                                    // 是否在结果中包含二进制内容，否则以"BLOB"代替
                                    if (getBlob) {
                                        // With getBlob set the raw byte array is put in the JSON
                                        // object; otherwise the text "BLOB" stands in for it.
                                        val = cursor.getBlob(column);
                                    } else {
                                        val = "BLOB";
                                    }
                                    break;
                                default:
                                    val = "Unknown";
                                    break;
                            }
                        }

                        String columName = allColumsName[column];
                        object.put(columName, val);
                    }
                    returnArr.put(object);
                }
            } catch (JSONException e) {
                // Rows put before a JSONException stay in the result, and the cursor is still
                // closed below.
                e.printStackTrace();
            }

            cursor.close();
        }
        return returnArr;
    }

    @Override
    public boolean isExpressionTrue(String expression) {
        // Only "1" counts as true; e.g. "2>1" yields 1 and true, while a value of 5 yields false.
        JSONArray array = this.query(SQLITE_TABLE_FOR_CALC_EXPRESSION, "(" + expression + ")" + " as datavalue", "", "", " LIMIT 1");

        try {
            String value = array.getJSONObject(0).getString("datavalue");
            if (value.equals("1"))
                return true;
            else
                return false;

        } catch (JSONException e) {
            // With no row, reading index 0 throws, and false is returned.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String expressionValue(String expression) {
        // Same query as isExpressionTrue, returning the raw text or "" when there is no row.
        JSONArray array = this.query(SQLITE_TABLE_FOR_CALC_EXPRESSION, "(" + expression + ")" + " as datavalue", "", "", " LIMIT 1");

        try {
            String value = array.getJSONObject(0).getString("datavalue");
            return  value;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  "";
    }

    /**
     * 执行原生查询语句
     *
     * @param sql
     * @return 查询到的数据集
     */
    @Override
    public JSONArray rawQuery(String sql, boolean getBlob) {
        MZLog.MZStabilityLog("sql = " + sql);
        // Roman numerals are converted first; cursorToJsonArray closes the cursor, so it is not
        // closed here.
        SQLiteDatabase db = this.getReadableDatabase();
        // 将小写罗马数字字符转换成大写罗马数字字符
        sql = lowerRomeCharToUpperCase(sql);

        MZLog.MZStabilityLog("rawQuery查询语句：(" + sql + ")");
        Cursor cursor = db.rawQuery(sql, null);
        JSONArray returnArr = cursorToJsonArray(cursor, getBlob);

        MZLog.MZStabilityLog("sql查询结果受影响的记录数: " + "count=" + returnArr.length());
        return returnArr;
    }

    /**
     * 执行原生查询语句
     *
     * @param sql
     * @return 查询到的数据集
     */
    private Cursor rawQuery(String sql, String[] selectionArgs) {
        // A private overload taking selectionArgs, used by isTableExist and isTablehasField; the
        // caller must close the cursor.
        SQLiteDatabase db = this.getReadableDatabase();

        // 将小写罗马数字字符转换成大写罗马数字字符
        sql = lowerRomeCharToUpperCase(sql);

        MZLog.MZStabilityLog("sql查询语句：(" + sql + ")");
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * 判断表是否存在
     *
     * @param tableName
     * @return
     */
    @Override
    public boolean isTableExist(String tableName) {
        // tableName must be non-null, because trim is called on it without an empty check.
        MZLog.MZStabilityLog("tableName = " + tableName);
        boolean result = false;
        // 转义单引号，防止SQL注入
        String sql = "select count(*) from Sqlite_master where type ='table' and upper(name) = upper('"
                + tableName.trim().replace("'", "''") + "')";
        MZLog.MZStabilityLog("isTableExist sql查询语句：(" + sql + ")");
        Cursor cursor = rawQuery(sql, null);
        // count(*)总会返回一行，需判断计数是否为0
        result = cursor.moveToNext() && !"0".equals(cursor.getString(0));
        cursor.close();
        MZLog.MZStabilityLog("isTableExist sql查询结果：(" + result + ")");
        return result;
    }

    /**
     * 表是否包含字段
     *
     * @param tableName
     * @param fieldName
     * @return
     */
    @Override
    public boolean isTablehasField(String tableName, String fieldName) {
        boolean result = false;
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(fieldName)) {
            return result;
        }
        // 只查询表结构，不查询数据
        String sql = "select * from " + tableName + " where 0=1";
        MZLog.MZStabilityLog("isTablehasField sql查询语句：(" + sql + ")");
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            if (!cursor.isClosed()) {
                // getColumnIndex returns -1 when the cursor has no such column.
                int columnIndex = cursor.getColumnIndex(fieldName);
                if (columnIndex == -1) {
                    result = false;
                } else {
                    result = true;
                }
                cursor.close();
            }

        } catch (Exception ex) {
            // cursor is still null if rawQuery itself threw, hence the check before closing.
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
        MZLog.MZStabilityLog("isTablehasField sql查询结果：(" + result + ")");
        return result;
    }

    /**
     * 将sql中的小写罗马数字字符（U+2170~U+217F）转换成对应的大写罗马数字字符
     *
     * @param sql
     * @return
     */
    public static String lowerRomeCharToUpperCase(String sql) {
        // Public and static so that other code can call it; e.g. U+2170 (8560) becomes U+2160
        // (8544), and characters outside 8560 to 8575 are untouched.
        char[] chars = sql.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            if (chars[i] >= (char) 8560 && chars[i] <= (char) 8575) {
                // 这里是针对小写的罗马字符转换成大写的罗马字符
                chars[i] -= (char) 16;
            }
        }
        sql = new String(chars);
        return sql;
    }
}
