/*
 * Builds a UniForm from an Excel workbook. Sheet 0 gives the form layout, and optional sheets 1, 2
 * and 3 give input Y/N rules, field relation rules and check rules. readExcelContent walks every
 * cell and uses the sheet's merged ranges to tell whether the cell starts a merged block, lies
 * inside one or stands alone. It then turns the cell's text into a data tag and creates a value,
 * label or null cell, sized from column widths and row height. Tags come from getNewCellTag, which
 * keeps "#" tags, extends short ones with a row order and gives blank cells the nearest tag above
 * plus their row distance.
 */
package com.draderio.mapzone.uniform.builder;

import android.text.TextUtils;

import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniNullCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.rule.UniCheckRule;
import com.draderio.mapzone.uniform.rule.UniRelateRule;
import com.draderio.mapzone.uniform.rule.UniRelateType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jxl.Cell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 将Excel解析为UniForm，按照行列合并规则解析单元格
 *
 */
public class ExcelFormParser implements IFormParser {

	/**
	 * Excel文件合并单元格状态定义
	 *
	 */
	private enum CellMergeType {
		/// <summary>
		/// 合并状态的第一个单元格
		/// </summary>
		CellMerged_First,

		/// <summary>
		/// 合并状态的非第一个单元格
		/// </summary>
		CellMerged_Sub,

		/// <summary>
		/// 非合并状态的单元格
		/// </summary>
		CellUnMerged
	}

	@Override
	public UniForm ParserFrom(String path) {
		Workbook workbook = openWorkbook(path);
		return parseWorkBook(workbook);
	}
	
	/**
	 * Takes over the workbook and closes it on every path, including when parsing throws. Sheet 2
	 * is read only inside the sheet-1 branch, so relation rules reach the form in the same call as
	 * the input rules.
	 */
	public UniForm parseWorkBook(Workbook workbook) {
		if (workbook == null) {
			return null;
		}
		if (workbook.getSheets().length==0) {
			workbook.close();
			return null;
		}
		
		jxl.Sheet sheet = workbook.getSheet(0);
		UniForm uniForm;
		try {
		uniForm = readExcelContent(sheet);
		
		if (workbook.getSheets().length >= 2) { //输入规则
			ArrayList<UniRelateRule> rules = parseInputYNRules(workbook.getSheet(1));
			if (workbook.getSheets().length >= 3) { // 关联规则
				rules.addAll(parseInputRelateRules(workbook.getSheet(2)));
			}
			
			uniForm.addRelateRules(rules);
		}
		
		if (workbook.getSheets().length >= 4) { //校验规则
			uniForm.addCheckRules(parseCheckRules(workbook.getSheet(3)));
		}
		
		} finally {
		workbook.close();
		}
		
		return uniForm;
	}
	
	private UniForm readExcelContent(Sheet sheet) {
		int rows = sheet.getRows();
		int cols = sheet.getColumns();
		// Widths are cached once because a merged cell sums several of them.
		int[] columnWidth = new int[cols];
		for (int i=0; i < cols; i++) {
			columnWidth[i] = sheet.getColumnWidth(i);
		}
		
		UniForm uniForm = new UniForm(rows, cols);
		Cell cell;
		
		int maxWidth = 0;  //当前sheet的宽度
		int formRowWidth;  //表单当前行的宽度
		String newCellTag;		//数据标记，如"#1" 或 "#12-A_RKSY" 或 ""（空表示无标记）
		int cellWidth;  //表单当前单元格宽度 = 合并列宽之和
		int cellHeight;  //表单当前单元格高度
		
		UniCell uniCell;
		UniCell mCell;
		ArrayList<Integer> temp;
		CellMergeType cellMergeType;
		
		for (int i = 0; i < rows; i++) {
			formRowWidth = 0;
			
			for (int j = 0; j < cols; j++) {
				cell = sheet.getCell(j, i);
				
				// 1、判断单元格是否第一个合并的单元格
				cellMergeType = inMergeBodyState(sheet, cell);
				// A cell covered by a merge but not at its top-left becomes a placeholder named by
				// its position, e.g. row 2, column 3 gives "N_2_3". It adds nothing to the row
				// width.
				if (cellMergeType == CellMergeType.CellMerged_Sub) {
					uniForm.appendCell(i, j, new UniNullCell(uniForm, "N_" + String.valueOf(i) + "_" + String.valueOf(j)));
				} else {
					// 2、获取DataTag和单元格类型
					newCellTag = getNewCellTag(sheet, cell);
					
					// A value cell needs a "#" tag with at least three dash-separated parts, e.g.
					// "#1-A-0". getNewCellTag extends "#1-A" to that form, while a bare "#1" or
					// plain text stays a label.
					if (isValueCell(newCellTag, 3)) {
						uniCell = new UniValueCell(uniForm, newCellTag);
					} else {
						uniCell = new UniLabelCell(uniForm, newCellTag);
					}
					uniCell.setContent(newCellTag);
					uniCell.column = cell.getColumn();
					uniCell.row = cell.getRow();
					
					// 3.2、设置行列合并数
					 // 默认 列跨度数 = 1，默认 行跨度数 = 1
					if (cellMergeType == CellMergeType.CellUnMerged) {
						uniCell.columnSpan = 1;
						uniCell.rowSpan = 1;
						cellWidth = columnWidth[j]; // 默认宽度 = 列宽
					} else {
						cellWidth = 0;
					}
					
					// 3.3、合并区域的第一个单元格
					if (cellMergeType == CellMergeType.CellMerged_First) {
						temp = inMergeBodyPosition(sheet, cell);
						// 合并行列跨度，行在前，列在后
						uniCell.columnSpan = temp.get(1);
						uniCell.rowSpan = temp.get(0);
						
						mCell = uniCell;
						int mWidth = 0;
						// 合并区域的宽度为所跨各列宽度之和
						for (int mi = j; mi < (mCell.columnSpan + j); mi++) {
							mWidth += columnWidth[mi];
						}
						cellWidth = mWidth;
					}
					
					
					// 3.4、设置单元格格式，高度按照单元格所在行的行高
					cellHeight = sheet.getRowHeight(cell.getRow());
					uniCell.cellFormatFromExcelCell(cell.getCellFormat(), cell.getCellFeatures(), cellWidth, cellHeight);
					
					// The row width sums the widths the cells recorded, and the widest row becomes
					// the form width.
					formRowWidth += uniCell.cellFormat.getWidth();
					
					uniForm.appendCell(i, j, uniCell);
				}
			}
			maxWidth = Math.max(maxWidth, formRowWidth);
		}
		uniForm.setFormWidth(maxWidth);
		// analysisForm runs only after every cell is appended and the form width is set.
		uniForm.analysisForm();
		
		return uniForm;
	}

	/// <summary>
	/// 第一步：解析目标字段是否可用的规则列表(自定义标准输入Excel)
	/// </summary>
	/// <param name="sheet"></param>
	/// <returns></returns>
	private ArrayList<UniRelateRule> parseInputYNRules(Sheet sheet) {
		ArrayList<UniRelateRule> results = new ArrayList<UniRelateRule>();
		
		int rowCount = sheet.getRows();
		int colCount = sheet.getColumns();
		if (rowCount < 2 || colCount < 2) {
			return results;
		}

		Cell c3;
		Cell c4;
		String fieldCode;
		String fieldName;
		StringBuilder rule;
		UniRelateRule fieldRule;

		// 跳过前两列
		for (int col = 2; col < colCount; col++) {
			c4 = sheet.getCell(col, 1);
			fieldCode = c4.getContents().trim();
			
			c3 = sheet.getCell(col, 0);
			fieldName = c3.getContents().trim();

			if (TextUtils.isEmpty(fieldCode) && TextUtils.isEmpty(fieldName)) {
				continue;
			}

			rule = new StringBuilder();

			// 依次获取每一列的输入规则
			for (int row = 2; row < rowCount; row++) {
				rule.append((rule.length() > 0) ? "," : "");
				
				c3 = sheet.getCell(1, row);
				
				rule.append(c3.getContents().trim());
				rule.append("-");
				
				c4 = sheet.getCell(col, row);
				rule.append(c4.getContents().trim());
			}

			fieldRule = new UniRelateRule(UniRelateType.UniRelateInputYN, fieldCode, fieldName,
					rule.toString(), "");
			results.add(fieldRule);
		}
		return results;
	}

	/// <summary>
	/// 第二步：解析目标字段与源字段的关联关系规则列表
	/// </summary>
	/// <param name="sheet"></param>
	/// <returns></returns>
	private ArrayList<UniRelateRule> parseInputRelateRules(Sheet sheet) {
		ArrayList<UniRelateRule> results = new ArrayList<UniRelateRule>();
		
		int rowCount = sheet.getRows();
		int colCount = sheet.getColumns();
		if (rowCount < 1 || colCount < 1) {
			return results;
		}

		Cell cell;
		String sourceField;
		String ruleType;
		String ruleValue;
		String destinationField;
		String alias;

		// 依次获取每一行的关联规则
		for (int i = 1; i < rowCount; i++) {
			sourceField = cellText(sheet, 1, i);
			
			ruleType = cellText(sheet, 2, i);
			
			ruleValue = cellText(sheet, 3, i);
			
			destinationField = cellText(sheet, 4, i);
			
			alias = cellText(sheet, 5, i);

			UniRelateType tempType = UniRelateType.UniRelateDictioarySubset;
			// Only the two listed type labels produce a rule; any other text, blank included,
			// skips the row, so the initial value is always replaced before use.
			switch (ruleType) {
			case "字典过滤":
				tempType = UniRelateType.UniRelateDictioarySubset;
				break;
			case "字段计算":
				tempType = UniRelateType.UniRelateCalcValue;
				break;
			default:
				// 未知的规则类型不生成规则
				continue;
			}

			UniRelateRule rule = new UniRelateRule(tempType, sourceField,
					destinationField, ruleValue, alias);
			results.add(rule);
		}
		return results;
	}

	/// <summary>
	/// 第三步：解析校验规则列表
	/// </summary>
	/// <param name="sheet"></param>
	/// <returns></returns>
	private ArrayList<UniCheckRule> parseCheckRules(Sheet sheet){
		ArrayList<UniCheckRule> results = new ArrayList<UniCheckRule>();
		
		int rowCount = sheet.getRows();
		int colCount = sheet.getColumns();
		if (rowCount < 1 || colCount < 1) {
			return results;
		}

		Cell cell;
		String condition;
		String reason;
		String dateBase;
		String table;
		String error;
		String code;
		String className;
		
		UniCheckRule rule;

		// 依次获取每一行的校验规则
		for (int i = 0; i < rowCount; i++) {
			// Column 0 is read directly because the guard above ensures at least one column; the
			// other columns go through cellText, which tolerates narrower sheets.
			cell = sheet.getCell(0, i);
			condition = cell.getContents().trim();

			reason = cellText(sheet, 1, i);
			
			dateBase = cellText(sheet, 2, i);

			table = cellText(sheet, 3, i);
			
			error = cellText(sheet, 4, i);
			
			code = cellText(sheet, 5, i);
			
			className = cellText(sheet, 6, i);

			// The constructor receives column 0, column 2, column 1 and column 3, in that order.
			rule = new UniCheckRule(condition, dateBase, reason, table);
			results.add(rule);
		}
		return results;
	}
	
	/**
	 * Returns the trimmed text of a cell, or "" when the column lies beyond the sheet width.
	 */
	private String cellText(Sheet sheet, int col, int row) {
		if (col >= sheet.getColumns()) {
			return "";
		}
		// The row is not range-checked; every caller passes a row below getRows().
		return sheet.getCell(col, row).getContents().trim();
	}
	
	/// <summary>
	 /// 判断当前单元格是否处于合并行或列中，返回合并行数或列数
	 /// </summary>
	 /// <param name="sheet"></param>当前单元格所在的工作表
	 /// <param name="cell"></param>当前单元格对象
	 /// <returns></returns>
	 private ArrayList<Integer> inMergeBodyPosition(Sheet sheet,Cell cell){

		 // Returns [row span, column span] only when the cell is the top-left of a merged range,
		 // e.g. a range over rows 2-4 and columns 1-2 gives [3, 2]; otherwise it returns null.
		 Range[] ranges = sheet.getMergedCells();
		 Range r1 = null;

		 // 1、首先在当前的工作表中查找是否包含合并的行列信息
		 ArrayList<Integer> list = new ArrayList<Integer>();
		 int top = 0;
		 int left = 0;
		 int bottom = 0;
		 int right = 0;
		 
		 // Breaking on the first match leaves top, left, bottom and right holding that range's
		 // bounds for the span calculation below.
		 for (Range range : ranges) {
			 top = range.getTopLeft().getRow();
			 left = range.getTopLeft().getColumn();
			 bottom = range.getBottomRight().getRow();
			 right = range.getBottomRight().getColumn();
			 
			 if ((cell.getColumn() >= left && cell.getColumn() <= right)) {
				 if ((cell.getRow() >= top && cell.getRow() <= bottom)) {
					 r1 = range;
					 break;
				 }
			 }
		 }

		 if (r1 == null) {
			 return null;
		 }

		 int m,n;
		 // 当前单元格属于合并区域的第一个单元格，返回合并的行数和列数
		 if (r1.getTopLeft().equals(cell)){
			 m = bottom - top + 1;
			 n = right - left + 1;
			 list.add(m);
			 list.add(n);
			 return list;
		 } 
		 else {
			 return null;
		 }
	 }
	
	/// <summary>
	 /// 获取新的标题代码，按照Q1-1的格式获取
	 /// 从被遍历的单元格开始：
	 /// 1、为字符表达式的文本，直接获取
	 /// 2、为数字的话，则依次向上查找第一个非空文本单元格
	 /// </summary>
	 /// <param name="sheet"></param>当前单元格所在的工作表
	 /// <param name="cell"></param>当前单元格对象
	 /// <returns></returns>
	 private String getNewCellTag(Sheet sheet,Cell cell)
	 {
		   
		 // Text that is not a tag with at least one dash is returned unchanged. A blank cell gets
		 // the nearest tag above it plus its row distance, or "" when there is none.
		 String value = cell.getContents().trim();
		 
		 // 1、不是以#起始的用字号标记的，直接反回text
		 if (!isValueCell(value) && !isEmptyContentCell(cell)) {
			 return value;
		 }
		 else {
		 // 2、按照#3-A1的格式生成标记
		 // 2.1、当前单元格为空，则查找当前列上第一个包含字号标记的单元格
			 if (isEmptyContentCell(cell)) {
				 // E.g. a blank cell at row 5 under "#1-A" at row 2 gets "#1-A-3".
				 Cell cFirst = getFirstTagCellAboveThisBlankCell(sheet, cell);
				 if (cFirst == null) {
					 return "";
				 }
				 // 单元格本身为空，本身不是模板，按照列外延的标记追加行的标记，套用#1-1的编码规则
				 return appendEmbedGridRowOrderOnDataTag(cell, cFirst);
			 }
			 
			 // 2.2、当前单元格不为空
			 return appendRowOrderOnDataTag(cell);
		 }
	 }

	 /// <summary>
	 /// 获取新的标题代码，按照Q1-1的格式获取
	 /// </summary>
	 /// <param name="sheet"></param>
	 /// <param name="cell"></param>
	 /// <param name="OldCellTag"></param>
	 /// <returns></returns>
	 private String getCellTagSmart(Sheet sheet,Cell cell,String OldCellTag)
	 {
		 //OldCellTag = #1 或者 #1-A_SFZ 或者 ""，或者 表头"姓名"等
		 String value = cell.getContents().trim();
		 
		 // 1、不是以#起始的用字号标记的，直接反回text
		 if (!isValueCell(value)) {
			 return value;
		 }
		 else{
		 // 2、按照#3-A1的格式生成标记
		 
			 String[] txts = value.split("-");
			 int len = txts.length;
			 if (len == 2) {
				 //获取#号后的数字
				 Integer.valueOf(txts[0]);
			}
			 
		 // 2.1、当前单元格为空，则查找当前列上第一个包含字号标记的单元格
		 if (isEmptyContentCell(cell)) {
			 Cell cFirst = getFirstTagCellAboveThisBlankCell(sheet, cell);
			 if (cFirst == null) {
				 return "";
			 }
			 // 单元格本身为空，本身不是模板，按照列外延的标记追加行的标记，套用#1-1的编码规则
			 return appendEmbedGridRowOrderOnDataTag(cell, cFirst);
		 }
		 // 2.2、当前单元格不为空
		 return appendRowOrderOnDataTag(cell);
		 }    
	 }


	 /// <summary>
	 /// 当前单元格自带标识代码，给当前单元格添加上行顺序标识,即：#1-0，0为追加的行顺序
	 /// </summary>
	 /// <param name="cell"></param>
	 /// <returns>添加顺序行后的标识代码</returns>
	 private String appendRowOrderOnDataTag(Cell cell){
		 
		 //cell必然是确定值的单元格，不需要再进行判断
		 String value = cell.getContents().trim();
		 
		 // 标记已包含至少三段时，直接使用给定的标记
		 String[] arrays = value.split("-");
		 // From getNewCellTag only tags with two or more parts reach here, so "#1-A" becomes
		 // "#1-A-0", while tags with three or more parts are kept as they are.
		 if (arrays.length >= 3) {
			 return value;
		 }
		 return cell.getContents().trim() + "-0";
	 }
	 
	 /// <summary>
	 /// 当前单元格不自带单元计算代码，直接给当前单元格添加计算代码，cellTag-顺序号
	 /// </summary>
	 /// <param name="cell">被标记的单元格</param>
	 /// <param name="cFirst">找到的距离最近的参考单元格</param>
	 /// <returns></returns>
	 private String appendEmbedGridRowOrderOnDataTag(Cell cell,Cell cFirst)
	 {
		 // The distance is at least 1 because the reference cell is searched strictly above.
		 int row =  cell.getRow() - cFirst.getRow(); // 两个单元格的行间距
		 return cFirst.getContents().trim() + "-" + row;
	 }

	 /// <summary>
	 /// 获取指定单元格上方的第一个可识别的单元计算代码
	 /// </summary>
	 /// <param name="sheet"></param> 
	 /// <param name="cell"></param>
	 /// <returns></returns>
	 private Cell getFirstTagCellAboveThisBlankCell(Sheet sheet,Cell cell)
	 {
		 Cell cFirst = null;
		 
		 // 查询上一个非空文本单元格
		 int colNumber = cell.getColumn();
		 // The search stops before row 0, so a tag on the first row is never used as a reference;
		 // non-tag text is passed over rather than ending the search.
		 for (int k = cell.getRow() - 1; k > 0; k--){
			 cFirst = sheet.getCell(colNumber, k);
			 if (isEmptyContentCell(cFirst)){
				 continue;
			 }
			 if (isValueCell(cFirst)){
				 return cFirst ;
			 }
		 }
		 return null;
	 }

	 /// <summary>
	 /// 当前单元格内容是否为空
	 /// </summary>
	 /// <param name="cell"></param>
	 /// <returns></returns>
	 private boolean isEmptyContentCell(Cell cell){
		 String value = cell.getContents().trim();
		 return value.isEmpty();
	 }
	 
	 /**
	  * Uses the default of two dash-separated parts.
	  */
	 public boolean isValueCell(Cell cell) {
		 String value = cell.getContents().trim();
		 return isValueCell(value);
	 }
	 
	 public boolean isValueCell(String cellText) {
		 return isValueCell(cellText, 2);
	 }

	 /// <summary>
	 /// 是否为数据单元格
	 /// </summary>
	 /// <param name="cell"></param>
	 /// <returns></returns>
	 public boolean isValueCell(String cellText, int len){
		// len counts the dash-separated parts of a "#" tag: "#1-A_FYBM" has 2, so it passes with
		// the default len of 2 but not with 3.
		if(TextUtils.isEmpty(cellText)) {
			return false;
		}
		String value = cellText.trim();
		if (value.startsWith("#")){
			// "#1-A_FYBM",如果以#起始的文本，那么就要判断标签按"-"分隔后的段数是否达到len
			if (value.split("-").length >= len){
				return true;
			}
		}
		return false;
	 }
	 
	 /**
	  * Scans every merged range of the sheet on each call, and the first range containing the cell
	  * decides; layout parsing therefore costs cells times ranges.
	  */
	 private CellMergeType inMergeBodyState(Sheet sheet,Cell cell)
	 {
		 Range[] ranges = sheet.getMergedCells();
		 Range r1 = null;
		 // 1、首先在当前的工作表中查找是否包含合并的行列信息
		 int top;
		 int left ;
		 int bottom;
		 int right;
		 for (Range range : ranges) {
			 top = range.getTopLeft().getRow();
			 left = range.getTopLeft().getColumn();
			 bottom = range.getBottomRight().getRow();
			 right = range.getBottomRight().getColumn();
			 
			 if ((cell.getColumn() >= left && cell.getColumn() <= right)) {
				if ((cell.getRow() >= top && cell.getRow() <= bottom)) {
					r1 = range;
					break;
				}
			 }
		}
		 
		 if (r1 == null) {
			return CellMergeType.CellUnMerged;
		 }
		 if (r1.getTopLeft().equals(cell)){
			return CellMergeType.CellMerged_First;
		 }
		 return CellMergeType.CellMerged_Sub;
	}
	 
	 /**
	  * Returns null for a missing or unreadable file, and parseWorkBook then returns null as well.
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

	@Override
	public UniForm ParserForm(String path, String optional) {
		return null;
	}
	
	
}
