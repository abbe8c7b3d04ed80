/*
 * Reads relate rules from an Excel sheet with the jxl library. Each column from index 2 becomes
 * one RelateRule: row 0 lists the fields it watches, row 1 holds its condition, and rows from 2
 * down hold state letters for the target field named in column 1 of that row. Each rule carries a
 * single YNGroupAction built from those per-row YNActions. Field names are taken from
 * "#prefix-name" cells, and the watched names are lowercased.
 */
package com.lorvetec.common.formview.relate;

import android.text.TextUtils;

import com.lorvetec.common.formview.relate.action.RelateAction;
import com.lorvetec.common.formview.relate.action.YNAction;
import com.lorvetec.common.formview.relate.action.YNGroupAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class FormYNParser {

	public static List<RelateRule> ParserFrom(String filepath, int sheetIndex) {
		ArrayList<RelateRule> result = new ArrayList<RelateRule>();
		Workbook wb = openWorkbook(filepath);
		if (wb == null) {
			// A missing or unreadable file gives null rather than an empty list.
			return null;
		}
		if (sheetIndex == -1) {
			Sheet[] sheets = wb.getSheets();
			// -1 picks the sheet itself: the second one when there are exactly two, else the
			// first.
			sheetIndex = sheets.length == 2 ? 1 : 0;
		}
		// An index out of range returns the empty list.
		if (wb.getSheets().length > sheetIndex) {
			result = parseInputYNRules(wb.getSheet(sheetIndex));
		}
		wb.close();
		return result;
	}

	private static ArrayList<RelateRule> parseInputYNRules(Sheet s) {
		ArrayList<RelateRule> result = new ArrayList<RelateRule>();
		int row = s.getRows();
		int col = s.getColumns();
		// A sheet without the two header rows and two leading columns gives null.
		if (row < 2 || col < 2) {
			return null;
		}
		List<String> ynGroups = getYNFields(s);
		for (int i = 2; i < col; i++) {
			String textFields = s.getCell(i, 0).getContents().trim();
			List<Field> fields = getRelateFields(textFields);
			String condition = s.getCell(i, 1).getContents().trim();
			// Rewrites each raw field text into "#" plus its name, e.g. "#T-Age>18" becomes
			// "#age>18", matching the "#" prefix RelateRule uses by default.
			condition = getCondition(condition, fields);//需要级联的字段和条件
			// Columns with no recognized field or with an empty condition add no rule.
			if (fields.isEmpty() || TextUtils.isEmpty(condition)) {
				continue;
			}
			List<YNAction> subActions = new ArrayList<YNAction>();
			for (int j = 2; j < row; j++) {
				String stateText = s.getCell(i, j).getContents().trim();
				if (TextUtils.isEmpty(stateText)) {
					continue;
				}
				int state = getState(stateText);
				// ynGroups starts at row 2, so row j maps to entry j-2; rows whose column-1 cell
				// is not a "#...-name" field give an empty name and are skipped.
				String group = ynGroups.get(j - 2);
				if(TextUtils.isEmpty(group)) {
					continue;
				}
				subActions.add(new YNAction(group, state));
			}
			// A column with no usable state cells still yields a rule, with an empty group action.
			YNGroupAction groupAction = new YNGroupAction(subActions);
			List<RelateAction> actions = new ArrayList<RelateAction>();
			actions.add(groupAction);
			RelateRule rule = new RelateRule(toStrList(fields), condition, actions);
			result.add(rule);
		}
		return result;
	}

	private static List<String> toStrList(List<Field> list) {
		List<String> result = new ArrayList<String>();
		for (Field f : list) {
			result.add(f.field);
		}
		return result;
	}

	private static String getCondition(String condition, List<Field> list) {
		if(list != null) {
			for (Field field : list) {
				condition = condition.replace(field.tableField, "#" + field.field);
			}
		}
		return condition;
	}

	private static List<Field> getRelateFields(String fieldText) {
		List<Field> result = new ArrayList<Field>();
		if(TextUtils.isEmpty(fieldText)) {
			return result;
		}
		for(String s : fieldText.split(",")) {
			String tableField = s.trim();
			String field = tableField2Field(tableField);
			if(TextUtils.isEmpty(field)) {
				continue;
			}
			result.add(new Field(tableField, field.toLowerCase()));
		}
		return result;
	}

	// 状态字母转换为字段状态值，未知字母按0处理
	private static int getState(String text) {
		int result = 0;
		String t = text.trim().toLowerCase();
		switch (t) {
			case "a":
				break;
			case "n":
				result = 3;
				break;
			case "r":
				result = 2;
				break;
			case "y":
				result = 1;
				break;
		}
		return result;
	}

	private static List<String> getYNFields(Sheet s) {
		List<String> result = new ArrayList<String>();
		int row = s.getRows();
		for (int i = 2; i < row; i++) {
			String value = s.getCell(1, i).getContents().trim();
			// An entry is added for every row, including unparsable ones (as an empty string),
			// which keeps indexes aligned with rows.
			result.add(tableField2Field(value));
		}
		return result;

	}

	private static String tableField2Field(String value) {
		// Returns the text between the first and second dash, e.g. "#T-Name" gives "Name", while
		// "#T-" splits into one part and gives "".
		if (value.startsWith("#") && value.contains("-")) {
			String[] temps = value.split("-");
			if (temps.length > 1) {
				return temps[1].trim();
			}
		}
		return "";
	}

	private static Workbook openWorkbook(String path) {
		Workbook result = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				// Parse or read errors are printed, and null is returned.
				result = Workbook.getWorkbook(file);
			}
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Pairs a cell's raw text with the name taken from it, so getCondition can rewrite one into
	 * the other.
	 */
	private static class Field {
		public String tableField;//原始字段
		public String field;//标准字段

		public Field(String tableField, String field) {
			this.tableField = tableField;
			this.field = field;
		}
	}
}
