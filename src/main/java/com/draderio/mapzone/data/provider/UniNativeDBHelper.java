/*
 * Runs SQL against a UniNativeDB and returns the results as JSON arrays through the
 * ICustomDBHelper interface. The query methods build a SELECT string and wrap bare table and
 * column names in square brackets. They send it to the native database and pass the cursor to
 * cursorToJsonArray, which maps each row to a JSONObject keyed by lower-case column name, with
 * every value as a string. That converter does not close the cursor, so each caller closes it
 * afterwards. Schema checks run queries that match no row, so only column names come back, and the
 * expression helpers select an expression from SQLITE_MASTER with LIMIT 1.
 */
package com.draderio.mapzone.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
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

public class UniNativeDBHelper implements ICustomDBHelper {

	/**
	 * 用于计算表达式的表
	 */
	private static final String SQLITE_TABLE_FOR_CALC_EXPRESSION = "SQLITE_MASTER";

	/**
	 * Every statement and query in this helper goes through this one native database, and close
	 * releases it.
	 */
	private final UniNativeDB nativeDB;

	private int nativeDBHandler = 0;

	private final static String TAG = UniSQLiteHelper.class.getSimpleName();

	private final static int DB_VERSION = 1;

	/**
	 * Wraps a native database that already exists, given as a long reference.
	 */
	public UniNativeDBHelper(long nativeDB) {
		this.nativeDB = new UniNativeDB(nativeDB);
	}

	/**
	 * Opens the database at dbPath through UniNativeDB.
	 */
	public UniNativeDBHelper(Context context, String dbPath) {
		this.nativeDB = new UniNativeDB(dbPath);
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
		// Delegates with blobs off; groupby, having and distinct are passed as empty strings, and
		// the nine-argument query never adds them to the SQL.
		return query(table, columns, select, "", "", "", orderby, limit, false);
	}

	/**
	 * 查询包含二进制字符串
	 *
	 * @param table     表名
	 * @param fields    字段数组
	 * @param selection 查询条件 eg:name="abc"
	 * @param orderby   排序字段 多个字段用逗号分隔 eg:name DESC,code
	 * @param limit     返回结果条目数 eg: 10 ,20
	 * @param readBlob  是否读取二进制内容
	 * @return JSON格式的结果
	 */
	public JSONArray query(String table, String fields, String selection, String orderby, String limit, boolean readBlob) {
		return query(table, fields, selection, "", "", "", orderby, limit, readBlob);
	}

	/**
	 * 执行SQL语句
	 *
	 * @param sql SQL语句
	 * @return
	 */
	@Override
	public boolean execsql(String sql) {
		try {

			nativeDB.execSQL(sql);
			// DBUtil.walCheckpoint is called only after execSQL returns; a SQLException skips it
			// and reaches the caller, so true means the statement ran.
			DBUtil.walCheckpoint(nativeDB);

		} catch (SQLException e) {
			throw e;
		}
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
		Struct tableInfo = new Struct(tableName);
		if (!TextUtils.isEmpty(tableName)) {
			// WHERE 1=0 matches no row, so the cursor carries column metadata only; e.g. table
			// road becomes SELECT * FROM [road] WHERE 1=0, while a name already containing '[' is
			// used as given.
			String sql = "SELECT * FROM " + (tableName.indexOf('[') < 0 ? "[" + tableName + "]" : tableName) + " WHERE 1=0";

			// 执行原生cursor语句
			MZLog.MZStabilityLog("queryTableInfo sql查询语句 ： " + sql);
			UniNativeDBCursor cursor = nativeDB.query(sql);
			if (!cursor.isClosed()) {
				int columnCount = cursor.getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					String columnName = cursor.getColumnName(i);
					columnName = columnName.toLowerCase();

					StructField structField = new StructField();
					structField.sFieldName = columnName;
					// Every column is recorded as a string field, whatever type SQLite declares
					// for it.
					structField.dataType = DataTypes.FieldType.FIELD_TYPE_STRING;

					tableInfo.addStructField(structField);
				}

				cursor.close();
			}
		}

		MZLog.MZStabilityLog("queryTableInfo sql查询结果tableInfo=" + tableInfo);
		return tableInfo;
	}

	/**
	 * 查询
	 *
	 * @param table    表名
	 * @param columns  字段数组
	 * @param where    查询条件 eg:name="abc"
	 * @param groupby  未使用
	 * @param having   未使用
	 * @param distinct 未使用
	 * @param orderby  排序字段 多个字段用逗号分隔 eg:name DESC,code
	 * @param limit    返回结果条目数 eg: 10 ,20
	 * @param readBlob 是否读取二进制内容
	 * @return JSON格式的结果
	 */
	public JSONArray query(String table, String columns, String where, String groupby, String having, String distinct, String orderby, String limit, boolean readBlob) {
		// A null or empty table name returns an empty CJSONArray without touching the database.
		if (TextUtils.isEmpty(table)) {
			return new CJSONArray();
		}

		String tableName = table.indexOf('[') < 0 ? "[" + table + "]" : table;
		String selectFields = fieldNameProcessing(columns);
		String sql = "SELECT " + selectFields + " FROM " + tableName;
		if (!TextUtils.isEmpty(where)) {
			sql += " WHERE " + where;
		}
		if (!TextUtils.isEmpty(orderby)) {
			sql += " ORDER BY " + orderby;
		}
		if (!TextUtils.isEmpty(limit)) {
			// Limit is normalised to start with LIMIT; e.g. "10" becomes "LIMIT 10" and " limit 5"
			// becomes "LIMIT 5", then it is appended after a space.
			String tmp = limit.toUpperCase().trim();
			if (!tmp.startsWith("LIMIT")) {
				tmp = "LIMIT " + tmp;
			}
			sql += " " + tmp;
		}
		UniNativeDBCursor cursor = nativeDB.query(sql);
		JSONArray returnArr = cursorToJsonArray(cursor, readBlob);
		// cursorToJsonArray leaves the cursor open, so it is closed here once the rows are copied.
		cursor.close();
		MZLog.MZStabilityLog("查询语句结果受影响记录数count = " + returnArr.length());
		return returnArr;
	}

	/**
	 * 不支持，始终返回null
	 *
	 * @param sql
	 * @return null
	 */
	@Override
	public Cursor rawQuery_(String sql) {
		return null;
	}

	/**
	 * 执行原生查询语句，返回原生游标
	 *
	 * @param sql
	 */
	@Override
	public UniNativeDBCursor rawQuery(String sql) {
		// The cursor is returned open, and the caller must close it.
		String cursorSql = lowerRomeCharToUpperCase(sql);
		return nativeDB.rawQuery(cursorSql);
	}

	/**
	 * 执行原生查询语句,定制Cursor处理过程，支持流式处理。
	 *
	 * @param sql
	 */
	@Override
	public void rawQuery(ICursorParse cursorParse, String sql) {
		// 将小写罗马数字字符转换成大写罗马数字字符
		String cursorSql = lowerRomeCharToUpperCase(sql);
		UniNativeDBCursor cursor = nativeDB.rawQuery(cursorSql);
		if (cursorParse != null) {
			// The parser receives the open cursor and may read it row by row.
			cursorParse.parseNativeCursor(cursor);
		}

		// Closes the cursor only if the parser left it open; with a null parser it is simply
		// closed.
		if (!cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * 将sql中的小写罗马数字字符（U+2170~U+217F）转换成对应的大写罗马数字字符
	 *
	 * @param sql
	 * @return
	 */
	private String lowerRomeCharToUpperCase(String sql) {
		char[] chars = sql.toCharArray();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			// Shifts 8560 to 8575 down by 16 to 8544 to 8559; e.g. U+2170 becomes U+2160.
			if (chars[i] >= (char) 8560 && chars[i] <= (char) 8575) {
				// 这里是针对小写的罗马字符转换成大写的罗马字符
				chars[i] -= (char) 16;
			}
		}
		sql = new String(chars);
		return sql;
	}

	/**
	 * Joins with a comma after every element, so {"a","b"} gives "a,b,", and null gives "".
	 */
	public String arrayToString(String[] array) {
		if (array == null) {
			return "";
		} else {
			StringBuilder buffer = new StringBuilder();
			for (String arr : array) {
				buffer.append(arr).append(',');
			}
			return buffer.toString();
		}
	}

	/**
	 * Brackets each comma-separated name that does not already start with '['; e.g. "name,[code]"
	 * gives "[name],[code]" and "a,,b" gives "[a],[b]", while null, empty or "*" pass through
	 * unchanged.
	 */
	private String fieldNameProcessing(String fields) {
		String returnStr = fields;
		if (!TextUtils.isEmpty(fields) && !fields.equals("*")) {
			StringBuilder builder = new StringBuilder();
			String[] xArray = fields.split(",");
			for (String x : xArray) {
				if (x.length() != 0) {
					if (x.charAt(0) == '[') {
						builder.append(x);
						builder.append(',');
					} else {
						builder.append('[');
						builder.append(x);
						builder.append(']');
						builder.append(',');
					}
				}
			}
			returnStr = builder.substring(0, builder.length() - 1);
		}
		return returnStr;
	}

	/**
	 * Each column is read as a string via getValue; getBlob does not change the output, and the
	 * cursor is left open for the caller to close.
	 */
	public static JSONArray cursorToJsonArray(UniNativeDBCursor cursor, boolean getBlob) {

		CJSONArray returnArr = new CJSONArray();
		if (!cursor.isClosed()) {
			int columnCount = cursor.getColumnCount();

			String[] allColumsName = cursor.getColumnNames();
			// 字段名统一转为小写
			for (int i = 0, len = allColumsName.length; i < len; i++) {
				// Lower-casing here means a column NAME is stored under key name in every row
				// object.
				allColumsName[i] = allColumsName[i].toLowerCase();
			}
			returnArr.setFieldNames(allColumsName);
			try {
				while (cursor.moveToNext()) {
					JSONObject object = new JSONObject();

					for (int column = 0; column < columnCount; column++) {
						String val = cursor.getValue(column);
						String columName = allColumsName[column];

						// SQL NULL is stored as an empty string, so callers cannot tell it from an
						// empty value.
						if (val == null) {
							val = "";
						}
						object.put(columName, val);

					}
					returnArr.put(object);
				}
			} catch (JSONException e) {
				// Rows already put before a JSONException stay in the returned array.
				e.printStackTrace();
			}

		}
		return returnArr;
	}

	@Override
	public boolean isExpressionTrue(String expression) {
		// Any value other than "0" counts as true; e.g. "2>1" yields "1" and "5" also yields true.
		String sql = "SELECT (" + expression + ") as datavalue " +
				"FROM [" + SQLITE_TABLE_FOR_CALC_EXPRESSION + "]  " + " LIMIT 1";
		boolean result = false;
		UniNativeDBCursor cursor = nativeDB.rawQuery(sql);

		// No row, which happens when SQLITE_MASTER has no entries, leaves the result false.
		if (cursor.moveToNext()) {
			String temp = cursor.getValue(0);
			result = !temp.equals("0");
		}
		cursor.close();
		return result;
	}

	@Override
	public String expressionValue(String expression) {
		String value = "";
		String filterWhere = " LIMIT 1";
		// Goes through query, where " LIMIT 1" is trimmed and upper-cased to "LIMIT 1", and the
		// column text passes through fieldNameProcessing.
		JSONArray array = this.query(SQLITE_TABLE_FOR_CALC_EXPRESSION, "(" + expression + ") as datavalue", "", "", filterWhere);

		try {
			// With no row, getJSONObject(0) throws, and the empty default is returned.
			value = array.getJSONObject(0).getString("datavalue");
			MZLog.MZStabilityLog("expressionValue 执行语句结果：" + value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public void close() {
		if (nativeDB != null) {
			nativeDB.close();
		}
	}

	/**
	 * 执行原生查询语句
	 *
	 * @param sql
	 * @return 查询到的数据集
	 */
	@Override
	public JSONArray rawQuery(String sql, boolean getBlob) {

		// The sql is sent as given, without the Roman numeral conversion the other raw queries
		// apply.
		UniNativeDBCursor cursor = nativeDB.rawQuery(sql);
		JSONArray returnArr = cursorToJsonArray(cursor, getBlob);
		cursor.close();
		MZLog.MZStabilityLog("rawQuery 执行结果受影响的记录数count =  " + returnArr.length());
		return returnArr;
	}

	/**
	 * 判断表是否存在
	 *
	 * @param tableName
	 * @return
	 */
	@Override
	public boolean isTableExist(String tableName) {

		if (TextUtils.isEmpty(tableName)) {
			return false;
		}
		boolean result;
		// 转义单引号，防止SQL注入
		String sql = "select count(*) from Sqlite_master where type ='table' and upper(name) = upper('"
				+ tableName.trim().replace("'", "''") + "')";
		UniNativeDBCursor cursor = nativeDB.rawQuery(sql);

		// count(*) always yields exactly one row, and a count of "0" means no such table.
		cursor.moveToNext();
		String temp = cursor.getValue(0);
		result = !"0".equals(temp);
		cursor.close();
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
		String sql = "select * from " + (tableName.indexOf('[') < 0 ? "[" + tableName + "]" : tableName) + " where 0=1";
		UniNativeDBCursor cursor = nativeDB.rawQuery(sql);
		try {
			if (!cursor.isClosed()) {
				String[] allColumsName = cursor.getColumnNames();
				for (String cName : allColumsName) {
					// The match ignores case, so "Name" finds a column NAME.
					if (fieldName.equalsIgnoreCase(cName)) {
						result = true;
						break;
					}
				}
				cursor.close();
			}

		} catch (Exception ex) {
			// On a failure the cursor is closed here, and false is returned unless a match was
			// already found.
			cursor.close();
			ex.printStackTrace();
		}
		MZLog.MZStabilityLog("isTablehasField 查询结果" + result);
		return result;
	}
}
