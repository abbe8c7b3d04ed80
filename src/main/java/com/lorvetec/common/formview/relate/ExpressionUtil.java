/*
 * Evaluates expressions by running them as SELECT queries on a scratch SQLite database in the
 * app's external files directory. init must run first to set the path; the database is then opened
 * once and cached in static state. calc reads the first column as a double, validate passes only
 * when the first column is 1, and createSql builds such a query from a rule condition by putting
 * bean values in place of field tokens.
 */
package com.lorvetec.common.formview.relate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lorvetec.common.formview.bean.IDataBean;

import java.io.File;
import java.util.List;

/**
 * 解析执行SQLite表达式。
 * 例如 select 3*4
 */
public class ExpressionUtil {

	private static String path;
	private static SQLiteDatabase db;

	public static void init(Context context) {
		File ef = context.getExternalFilesDir(null);
		if (ef != null)
			path = ef.getAbsolutePath();
		// Without external storage the path stays unset and db stays null, so calc then returns 0
		// and validate returns false.
		db = getDataBase();
	}

	private static SQLiteDatabase getDataBase() {

		// The cached handle is reused on every later call.
		if (db != null) {
			return db;
		}
		if (TextUtils.isEmpty(path))
			return db;

		File f = new File(path, "execute_expression.db");
		try {
			if (!f.getParentFile().exists())
				f.getParentFile().mkdirs();

			db = SQLiteDatabase.openOrCreateDatabase(f.getAbsolutePath(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	public static double calc(String expression) {
		double result = 0;
		db = getDataBase();
		if (db != null) {
			// "select" is prepended only when missing, as in validate, e.g. "3*4" becomes
			// "select 3*4", which yields 12.0; createSql output already starts with it.
			String sql = expression.trim();
			if (!sql.toLowerCase().startsWith("select"))
				sql = "select " + sql;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && cursor.getColumnCount() > 0) {
				result = cursor.getDouble(0);
			}
			cursor.close();
		}
		return result;
	}

	public static boolean validate(String expression) {
		if (TextUtils.isEmpty(expression))
			return false;

		String expre = expression.trim();
		int result = 0;
		db = getDataBase();
		if (db != null) {
			if (!expre.toLowerCase().startsWith("select"))
				expre = "select " + expre;

			Cursor cursor = db.rawQuery(expre, null);
			if (cursor.moveToFirst() && cursor.getColumnCount() > 0) {
				// A true comparison such as "select 2>1" yields 1 and passes; any other number or
				// an empty result counts as false.
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result == 1;
	}

	public static String createSql(String condition, List<String> fields,
                                   String splitChar, IDataBean dataBean) {
		// Full-width brackets and curly quotes become ASCII and line breaks and tabs become spaces
		// before any value is put in.
		String sql = condition.replace("）", ")").replace("（", "(")
				.replace("‘", "'").replace("’", "'").replace("\n", " ")
                .replace("\t", " ").replace("  ", " ");
		for (String field : fields) {
			String value = dataBean.getValue(field);
			if (value == null)
				value = "";
			// 转义单引号，避免值破坏SQL字符串
			value = value.replace("'", "''");
			// Plain substring replacement, e.g. with splitChar "#" and field "age" holding 20,
			// "#age>18" becomes "'20'>18", so every value reaches SQLite as a quoted string.
			sql = sql.replace(splitChar + field, "'" + value + "'");
		}
		// The result always starts with "select", so calc and validate use it unchanged.
		sql = "select " + sql;
		return sql;
	}

}
