/*
 * Holds the result rows of one group and turns each column into cells for a table whose repeated
 * values are merged. Rows are added with addData before any column is read, because getColumnData
 * caches each column in cellMap and addData never clears that cache. Column 0 becomes a single
 * cell, the last two columns get a cell per row, and each column in between splits the cells of
 * the column to its left, so a merge never crosses a boundary of its parent column.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

/**
 * 分组统计的一条记录
 *
 */
public class GroupingItem {
	public static final ArrayList<Cell> EMPTY_CELL_LIST = new ArrayList<Cell>();

	//	分组的数据
	private ArrayList<DataRow> itemData = new ArrayList<DataRow>();

	//	列表头,也是数据头
	private ArrayList<String> columnsFields = new ArrayList<String>();

	//	列表合并后的数据缓存
	private SparseArray<ArrayList<Cell>> cellMap = new SparseArray<ArrayList<Cell>>();

	public GroupingItem(ArrayList<String> columnsFields) {
		this.columnsFields = columnsFields;
	}

	public int getHeight() {
		return itemData.size();
	}

	public void addData(DataRow data) {
		itemData.add(data);
	}

	/**
	 * getColumnData
	 *
	 * @param column
	 *            column of the data
	 * @return
	 */
	public ArrayList<Cell> getColumnData(int column) {
		// Cached per column index. An item with no rows returns the shared empty list without
		// caching it.
		ArrayList<Cell> cache = cellMap.get(column);

		if (cache != null)
			return cache;

		// table is empty
		if (itemData.size() <= 0)
			return EMPTY_CELL_LIST;

		String columsField = columnsFields.get(column);
		ArrayList<Cell> data = new ArrayList<Cell>();

		// Example with four columns: column 0 gives one cell built from the first row's value plus
		// the row count, columns 2 and 3 (column + 2 >= 4) give a cell per row, and column 1 is
		// split inside column 0's cells.
		if (column == 0) {
		//	first column
			data.add(new Cell(itemData.get(0).getValue(columsField), 0, itemData.size()));
		} else if (column + 2 >= columnsFields.size()) {
		//	final column
			for (int i = 0; i < itemData.size();) {
				DataRow data2 = itemData.get(i);
				Cell cellData = new Cell(data2.getValue(columsField), i);
				data.add(cellData);
				i += 1;
			}
		} else {
			//	centre column
			ArrayList<Cell> celltest = getColumnData(column - 1);
			for (Cell cell : celltest) {
				alignColumn(columsField, data, cell.getStartRow(), cell.getEndRow());
			}
		}
		// 释放多余的内存
		data.trimToSize();
		cellMap.put(column, data);
		return data;
	}

	/**
	 * alignColumn:将同样一列数据合并
	 *
	 * @param headField
	 * @param data
	 * @param start
	 * @param end
	 *            void
	 */
	private void alignColumn(String headField, ArrayList<Cell> data, int start, int end) {
		String val = null;
		Cell cellData = null;

		// Runs of equal consecutive values become one cell whose span grows through addRowSpan. A
		// null value never matches, so each null row starts its own cell.
		for (int i = start; i < end;) {
			String val2 = itemData.get(i).getValue(headField);
			if (val != null && val.equals(val2)) {
				// 合并布局添加
				cellData.addRowSpan();
			} else {
				cellData = new Cell(val2, i);
				data.add(cellData);
				val = val2;
			}
			i += 1;
		}
	}

	/**
	 * 获取指定单元格数据值
	 *
	 * @param row
	 *            记录索引
	 * @param field
	 *            字段名称
	 * @return
	 */
	public String getCellValue(int row, String field) {
		return itemData.get(row).getValue(field);

	}

	/**
	 * 获取指定单元格字典项值
	 *
	 * @param row
	 *            记录索引
	 * @param field
	 *            字段名称
	 * @return
	 */
	public String getCellValueName(int row, String field) {
		return itemData.get(row).getValueName(field);

	}

	public String getCellValueName(String fieldName, String defValue) {
		// With no rows, defValue is returned directly; otherwise both arguments go to the first
		// row's getValueName.
		return itemData.size() > 0 ? itemData.get(0).getValueName(defValue, fieldName) : defValue;
	}

}
