/*
 * Holds the rows of one table query with a map from column index to field name, filled by init.
 * Field alias, visibility and editability are not stored here: each call looks the field up
 * through DataManager by table name and reads or writes that StructField. Most methods use the
 * index map or row list without null checks, so init must run before them, except size and get.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 数据集
 */
public class RecordSet {

	private String tableName = "";
	private ArrayList<DataRow> dataRows;
	private Map<Integer, String> fldsIndexs;

	public RecordSet() {

	}

	public int size() {
		if (this.dataRows == null) {
			return 0;
		}
		return this.dataRows.size();
	}

	public DataRow get(int index) {
		// An index past the end gives null, e.g. 3 rows and index 3; a negative index reaches
		// ArrayList.get and throws.
		if (this.dataRows != null && this.dataRows.size() - 1 >= index) {
			return this.dataRows.get(index);
		}
		return null;
	}

	public void init(String tableName, ArrayList<DataRow> dataRows,
			Map<Integer, String> fldsIndexs) {
		this.fldsIndexs = fldsIndexs;
		this.dataRows = dataRows;
		this.tableName = tableName;
	}

	public int getFieldCount() {
		return this.fldsIndexs.size();
	}

	/**
	 * Falls back to the plain field name when the alias is null or empty.
	 */
	public String getFieldAliasName(int index) {
		String fieldName = this.getFieldName(index);
		StructField field = DataManager.getInstance().getTable(tableName)
				.getField(fieldName);
		if (!TextUtils.isEmpty(field.sFieldAliasName))
			return field.sFieldAliasName;
		else
			return fieldName;
	}

	public String getFieldAliasName(String fieldName) {
		StructField field = DataManager.getInstance().getTable(tableName)
				.getField(fieldName);
		if (!TextUtils.isEmpty(field.sFieldAliasName))
			return field.sFieldAliasName;
		else
			return fieldName;
	}

	public String getFieldName(int index) {
		// Linear scan of the map entries; an index with no entry gives "", which then misses in
		// the field lookup.
		for (Map.Entry<Integer, String> entry : this.fldsIndexs.entrySet()) {
			if (entry.getKey() == index) {
				return entry.getValue();
			}
		}
		return "";
	}

	public String getTableName() {
		return this.tableName;
	}

	public ArrayList<DataRow> getDataRows() {
		return this.dataRows;
	}

	public void addDataRow(DataRow dr) {
		dataRows.add(dr);
	}

	public Map<Integer, String> getFieldsIndex() {
		return this.fldsIndexs;
	}

	public boolean getFieldVisible(int fieldIndex) {
		String fieldName = this.getFieldName(fieldIndex);
		// The pk_uid column is always reported hidden, and a field the table cannot find is
		// reported hidden too.
		if (fieldName.equals("pk_uid"))
			return false;
		StructField field = DataManager.getInstance().getTable(tableName)
				.getField(fieldName);
		return field == null ? false : field.visible;
	}

	public boolean getFieldVisible(String fieldName) {
		StructField field = DataManager.getInstance().getTable(tableName)
				.getField(fieldName);
		return field.visible;
	}

	public void setFieldVisible(int fieldIndex, boolean visible) {
		String fieldName = this.getFieldName(fieldIndex);
		StructField field = DataManager.getInstance().getTable(tableName)
				.getField(fieldName);
		// Writes to the StructField returned by the table, so later reads through DataManager see
		// the new value.
		field.visible = visible;
	}

	public void setFieldVisible(String fieldName, boolean visible) {
		StructField field = DataManager.getInstance().getTable(tableName)
				.getField(fieldName);
		field.visible = visible;
	}

	public void setFieldEditable(String fieldName, boolean editable) {
		StructField field = DataManager.getInstance().getTable(tableName)
				.getField(fieldName);
		field.uiEditable = editable;
	}

	public void setFieldEditable(int fieldIndex, boolean editable) {
		String fieldName = this.getFieldName(fieldIndex);
		StructField field = DataManager.getInstance().getTable(tableName)
				.getField(fieldName);
		field.uiEditable = editable;
	}

	public boolean getFieldEditable(String fieldName) {
		StructField field = DataManager.getInstance().getTable(tableName)
				.getField(fieldName);
		return field.uiEditable;
	}

	public boolean getFieldEditable(int fieldIndex) {
		String fieldName = this.getFieldName(fieldIndex);
		StructField field = DataManager.getInstance().getTable(tableName)
				.getField(fieldName);
		return field.uiEditable;
	}
}
