/*
 * Caches the DataRow lists of several tables in memory, keyed by lower-cased table name, and
 * reads, writes and saves values by table, field and row index. Callers must register a table's
 * rows with addTableCache before any row or value access. For a name never registered, those
 * methods throw NullPointerException. Rows are saved through DataRow.save, either on addRow when
 * autoSave is set or all at once through save. ensureExist and getTableSql create a backing table
 * through an IDataProvider.
 */
package com.draderio.mapzone.uniform.core;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.uniform.view.IUniFormListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UniDataCache {

	private boolean autoSave;
	/**
	 * Keys are lower-cased in addTableCache and in every lookup, so table names match
	 * case-insensitively.
	 */
	private Map<String, ArrayList<DataRow>> tablesDataRowsCache = new HashMap<String, ArrayList<DataRow>>();
	private Map<String, ArrayList<FieldValueInit>> tableFieldInitValues = new HashMap<String, ArrayList<FieldValueInit>>();
	private IUniFormListener inputListener;

	public UniDataCache(IUniFormListener inputListener) {
		this.inputListener = inputListener;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public DataRow getDataRow(String tName, int row) {
		ArrayList<DataRow> dataRows = getTableCache(tName);
		// An index past the end returns null instead of throwing; a negative index still throws.
		if (row < dataRows.size()) {
			return dataRows.get(row);
		}
		return null;
	}

	public void addTableCache(String tName, ArrayList<DataRow> dataRows) {
		tName = tName.toLowerCase();
		tablesDataRowsCache.put(tName, dataRows);
	}

	public ArrayList<DataRow> getTableCache(String tName) {
		tName = tName.toLowerCase();
		return tablesDataRowsCache.get(tName);
	}

	public int getRowCount(String tName) {
		ArrayList<DataRow> cache = getTableCache(tName);
		return cache.size();
	}

	public void addRow(String tName, DataRow row) {
		ArrayList<DataRow> cache = getTableCache(tName);
		// The row is cached even when autoSave is off or the save fails.
		cache.add(row);
		if (autoSave) {
			this.saveDataRow(tName, row);
		}
	}

	public boolean saveDataRow(String tName, DataRow row) {
		// The state is read before save() so that the removal decision uses the state the row had
		// when the save began.
		DataTypes.DataRowState state = row.getRowState();
		if (row.save()) {
			// 已删除的行从缓存中移除
			if (state == DataTypes.DataRowState.DataRowDeleted) {
				ArrayList<DataRow> cache = getTableCache(tName);
				cache.remove(row);
			}
			return true;
		}
		return false;
	}

	public void clear() {
		tablesDataRowsCache.clear();
		tableFieldInitValues.clear();
	}

	public void setValue(String tName, String pFieldName, int index, String val) {
		ArrayList<DataRow> dataRows = getTableCache(tName);
		DataRow row = dataRows.get(index);
		row.setValue(pFieldName, val);
	}

	private class FieldValueInit {
		String fieldName = "";
		String fieldValue = "";
		ConstraintType constraintType;

		public FieldValueInit(String fieldName, String fieldValue,
				ConstraintType constraintType) {
			this.fieldName = fieldName;
			this.fieldValue = fieldValue;
			this.constraintType = constraintType;
		}
	}

	private enum ConstraintType {
		ConstraintValue, ConstraintAutoIncrement
	}

	public int getTableCount() {
		return this.tablesDataRowsCache.size();
	}

	public String getTableName(int i) {
		int n = 0;
		// Index i follows the HashMap's iteration order, not insertion order, and the lower-cased
		// key is returned; an index out of range returns null.
		for (Map.Entry<String, ArrayList<DataRow>> e : tablesDataRowsCache
				.entrySet()) {
			if (n == i) {
				return e.getKey();
			}
			n++;
		}
		return null;
	}

	public void ensureExist(String tableName,  String fields,
			IDataProvider dataProvider) {
		String strSQL = "SELECT " + fields.toString() + " FROM " + tableName
				+ " WHERE 1=2";
		try {
			// Any exception, such as one raised for a table that already exists, is swallowed, so
			// the call never reports failure.
			dataProvider.execSql(getTableSql(tableName, fields));
		} catch (Exception e) {
		}
	}


	/**
	 * For table t and fields "A,B" this returns CREATE TABLE t(PK_UID INTEGER PRIMARY KEY,A
	 * varchar,B varchar,MZGUID varchar); field names are inserted unquoted and typed varchar.
	 */
	public String getTableSql(String tableName, String fields) {
		StringBuilder SQL = new StringBuilder();
		SQL.append("CREATE TABLE");
		SQL.append(" ");
		SQL.append(tableName);
		SQL.append("(");
		SQL.append("PK_UID INTEGER PRIMARY KEY");
		

		String[] sFields = fields.split(",");
		for (int i = 0; i < sFields.length; i++) {
			String field = sFields[i];
			if (SQL.length() > 0) {
				SQL.append(SQL.length() > 0 ? "," : "");

			}
			SQL.append(field);
			SQL.append(" varchar");
		}
		SQL.append(",MZGUID varchar");
		SQL.append(")");
		SQL.toString();
		return SQL.toString();
	}

	public boolean isExistTable(String string) {
		string=string.toLowerCase();
		return this.tablesDataRowsCache.containsKey(string);
	}

	public String getValue(String tableName, String fieldName, int index) {
		ArrayList<DataRow> rows = this.getTableCache(tableName);
		DataRow row = rows.get(index);
		return row.getValue(fieldName);
	}

	public void saveValue(String tableName, String fieldName, int index,
			String value) {
		ArrayList<DataRow> rows = this.getTableCache(tableName);
		DataRow row = rows.get(index);
		row.setValue(fieldName, value);
		// Saves only the named field, unlike saveDataRow, and does not remove deleted rows from
		// the cache.
		row.save(fieldName);
	}

	public void save() {
		for (Map.Entry<String, ArrayList<DataRow>> e : this.tablesDataRowsCache.entrySet()) {
			// Iterates over a copy because saveDataRow can remove deleted rows from the cached
			// list, which would otherwise break the loop with ConcurrentModificationException.
			for (DataRow row : new ArrayList<DataRow>(e.getValue())) {
				saveDataRow(e.getKey(), row);
			}
		}
	}

}
