/*
 * Builds a UniForm grid from a table's fields, laying them out left to right as label/value pairs,
 * fieldCountInPerRow pairs per row. ParserFrom gets its fields from the pluggable IParseHelper (by
 * default DefaultHelper, which drops hidden and system fields), while ParserForm picks fields from
 * a comma-separated name list and passes them to getForm. Both look the table up in the
 * DataManager singleton and size the form as ceil(fields / perRow) rows by 2 × perRow columns.
 * They append one UniLabelCell and one UniValueCell per field and call analysisForm before
 * returning the form. The column width and row height set on the parser apply to every cell.
 */
package com.draderio.mapzone.uniform.builder;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.UniCellFormat;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;

import java.util.ArrayList;

public class TableFormParser implements IFormParser {

	/**
	 * Number of label/value pairs per form row, each pair taking two grid columns; it is the
	 * divisor in the row count, so zero makes both parsers throw ArithmeticException.
	 */
	private int fieldCountInPerRow = 3;
	/**
	 * Width given to every cell the parsers create, labels and values alike; rowHeight below works
	 * the same way for height.
	 */
	private int columnWidth = 350;
	private int rowHeight = 50;
	private IParseHelper parserHelper = null;

	public TableFormParser() {
		// Installed here so ParserFrom works before any setParserHelper call.
		parserHelper = new DefaultHelper();
	}

	public static class DefaultHelper implements IParseHelper {

		/**
		 * Names are wrapped in commas so the lookup below matches whole names only: ",GEOM," is
		 * not found inside ",GEOMETRY,".
		 */
		private static final String IGNORE_FIELDS = ",PK_UID,JOINID,MZGUID,EXTBLOB,GEOMETRY,";

		@Override
		public ArrayList<StructField> getStructFields(String tabName) {

			// Returns null for an unknown table; ParserFrom treats that like an empty field list
			// and returns null.
			Table table = DataManager.getInstance().getTable(tabName);
			if (table == null) {
				return null;
			}

			ArrayList<StructField> structFields = table.getStructFields();

			ArrayList<StructField> structFieldList = new ArrayList<StructField>();

			for (int i = 0; i < structFields.size(); i++) {

				StructField f = structFields.get(i);
				// 不可见字段跳过
				if (!structFields.get(i).visible) {
					continue;
				}
				// The name is upper-cased before the search, so a lower-case pk_uid is skipped as
				// well.
				if (IGNORE_FIELDS.contains("," + f.sFieldName.toUpperCase()
						+ ",")) {
					continue;
				}

				structFieldList.add(f);

			}
			return structFieldList;
		}

	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public void setFieldCountInPerRow(int fieldCount) {
		this.fieldCountInPerRow = fieldCount;
	}

	public void setParserHelper(IParseHelper helper) {
		// Null is ignored, so parserHelper is never null.
		if (helper != null) {
			this.parserHelper = helper;
		}
	}

	public UniForm ParserFrom(String tabName) {

		int c = 0, rows;
		int i;

		int fieldCount = 0;
		Table table = DataManager.getInstance().getTable(tabName);
		if (table == null) {
			return null;
		}
		UniForm form = null;

		// 获取 表所有字段或选定字段

		ArrayList<StructField> structFields = this.parserHelper
				.getStructFields(tabName);

		// With no fields to lay out, null is returned instead of a zero-row form.
		if (structFields == null || structFields.isEmpty()) {
			return null;
		}

		fieldCountInPerRow = this.fieldCountInPerRow;
		int columnCount = fieldCountInPerRow;

		fieldCount = 0;
		fieldCount = structFields.size();

		// Ceiling division: 7 fields with 3 per row gives 7/3 = 2, plus 1 for the remainder, so 3
		// rows in a 3 × 6 grid.
		rows = fieldCount / columnCount
				+ (fieldCount % columnCount == 0 ? 0 : 1);

		form = new UniForm(rows, columnCount * 2);

		int valueColumn = 0;

		c = 0; // 当前字段索引
		// 生成列数 columnCount 组 名称 值 对

		for (i = 0; i < rows; i++) {

			for (int j = 0; j < columnCount; j++) {

				// Ends the last row early when fields run out: with 7 fields and 3 per row, row 2
				// holds only field 6, in columns 0 and 1.
				if (c == fieldCount) {
					break;
				}

				StructField structField = structFields.get(c);

				String fName = structField.toString();

				// 设置名称

				UniLabelCell labelCell = new UniLabelCell(form, fName, i, 2 * j, 1,
						1, this.rowHeight, this.columnWidth,
						UniCellFormat.createDefaultLabelCellFormat());

				form.appendCell(i, 2 * j, labelCell);// 添加一个单元

				// 设置值

				String uri = "#" + table.getTableName() + "-"
						+ structFields.get(c).sFieldName + "-"
						+ String.valueOf(0);

				valueColumn = 2 * j + 1;

				UniValueCell textEditCell = new UniValueCell(form, uri, i,
						valueColumn, 1, 1, this.rowHeight, this.columnWidth,
						table.getTableName(), structField.sFieldName, 0,
						UniCellFormat.createDefaultValueCellFormat());

				form.appendCell(i, valueColumn, textEditCell);

				c++;
			}
		}

		// Called once, after every cell has been appended, so the analysis sees the complete grid.
		form.analysisForm();

		return form;
	}

	/**
	 * Keeps each table field whose upper-cased name equals an entry of selectFields exactly.
	 * Entries are not trimmed or upper-cased, so "NAME,CODE" matches but "name, code" does not.
	 * Fields keep table order, not list order, and the helper filter is bypassed. If nothing
	 * matches, a zero-row form is built rather than returning null.
	 */
	public UniForm ParserForm(String tabName, String selectFields) {

		Table table = DataManager.getInstance().getTable(tabName);

		if (table == null)
			return null;

		ArrayList<StructField> structFields = table.getStructFields();
		String[] sfString = selectFields.split(",");
		ArrayList<StructField> visibleStructFields = new ArrayList<StructField>();

		for (int i = 0; i < structFields.size(); i++) {

			boolean visible = false;
			for (int j = 0; j < sfString.length; j++) {
				if (structFields.get(i).sFieldName.toUpperCase().equals(
						sfString[j])) {
					visible = true;
					break;
				}
			}
			if (visible) {
				visibleStructFields.add(structFields.get(i));
			}
		}
		UniForm fForm = getForm(visibleStructFields, table);
		fForm.analysisForm();
		return fForm;
	}

	/**
	 * Same layout as ParserFrom over the given fields; it does not call analysisForm, which
	 * ParserForm does after it returns.
	 */
	private UniForm getForm(ArrayList<StructField> visibleStructFields,
			Table table) {
		UniForm form = null;
		int columnCount = fieldCountInPerRow;
		int fieldCount = visibleStructFields.size();

		int rows = fieldCount / columnCount
				+ (fieldCount % columnCount == 0 ? 0 : 1);

		// 每个字段占 名称 值 两列
		form = new UniForm(rows, columnCount * 2);

		int c = 0;
		for (int i = 0; i < rows; i++) {

			for (int j = 0; j < columnCount; j++) {
				if (c == fieldCount)
					break;

				StructField structField = visibleStructFields.get(c);
				String fName = structField.toString();

				// 设置名称
				UniLabelCell labelCell = new UniLabelCell(form, fName, i, 2 * j, 1,
						1, this.rowHeight, this.columnWidth,
						UniCellFormat.createDefaultLabelCellFormat());

				form.appendCell(i, 2 * j, labelCell);// 添加一个单元

				// 设置值
				String uri = "#" + table.getTableName() + "-"
						+ visibleStructFields.get(c).sFieldName + "-"
						+ String.valueOf(0);

				UniValueCell textEditCell = new UniValueCell(form, uri, i,
						2 * j + 1, 1, 1, this.rowHeight, this.columnWidth,
						table.getTableName(), structField.sFieldName, 0,
						UniCellFormat.createDefaultValueCellFormat());

				form.appendCell(i, 2 * j + 1, textEditCell);

				c++;
			}
		}
		return form;

	}

	/**
	 * Supplies the ordered fields ParserFrom lays out; returning null or an empty list makes
	 * ParserFrom return null.
	 */
	public interface IParseHelper {

		ArrayList<StructField> getStructFields(String tabName);

	}

}
