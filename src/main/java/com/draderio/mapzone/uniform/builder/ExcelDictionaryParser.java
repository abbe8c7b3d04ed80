/*
 * Reads dictionary groups and their items from the first sheet of an Excel workbook.
 * ParserDictionarys opens the file, hands that sheet to parseDictionarys and closes the workbook
 * on every path once it is open. A missing or unreadable file, or one with no sheets, yields null
 * rather than an empty list.
 */
package com.draderio.mapzone.uniform.builder;

import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ExcelDictionaryParser implements IDictionaryParser {

	@Override
	public ArrayList<Dictionary> ParserDictionarys(String path) {
		Workbook workbook = openWorkbook(path);
		if (workbook == null) {
			return null;
		}
		if (workbook.getSheets().length == 0) {
			workbook.close();
			return null;
		}
		try {
			return parseDictionarys(workbook.getSheet(0));
		} finally {
			workbook.close();
		}
	}
	
	
	private ArrayList<Dictionary> parseDictionarys(Sheet sheet) {
		ArrayList<Dictionary> list = new ArrayList<Dictionary>();
		int rowCount = sheet.getRows();
		int colCount = sheet.getColumns();
		
		// Row 0 is a header, so at least one data row is required; five columns are also required,
		// though only columns 0 to 3 are read.
		if (rowCount < 2 || colCount < 5) {
			return list;
		}
		
		Cell cell;
		String groupCode;
		String groupName;
		String itemCode;
		String itemName;
		Dictionary dictionary = null;
		for (int row = 1; row < rowCount; row++) {
			cell = sheet.getCell(0, row);
			groupCode = cell.getContents().trim();
			
			cell = sheet.getCell(1, row);
			groupName = cell.getContents().trim();
			
			cell = sheet.getCell(2, row);
			itemCode = cell.getContents().trim();
			
			cell = sheet.getCell(3, row);
			itemName = cell.getContents().trim();

			// This is true only for a nonblank group code, because "".endsWith(x) holds only when
			// x is empty. Such a row starts a new group, and rows with a blank code below it join
			// that group.
			if (!"".endsWith(groupCode)) {
				dictionary = new Dictionary(groupCode, groupCode);
				list.add(dictionary);
			} 
				
			// Each item stores its own code, the row's group name and its name.
			dictionary.add(new DictionaryItem(itemCode, groupName, itemName));
		}
		// Tree nodes are rebuilt only after every item has been added to its group.
		for (Dictionary d : list) {
			d.refreshTreeNode();
		}
		return list;
	}
	
	
	/**
	 * Returns null when the file is absent or jxl can't read it; errors are only printed.
	 */
	private Workbook openWorkbook(String filePath) {
		Workbook workbook = null;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				workbook = Workbook.getWorkbook(file);
			}
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return workbook;
	}
}
