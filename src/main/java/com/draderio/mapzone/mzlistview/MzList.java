/*
 * Holds a list's columns and its data rows. Beside the rows it keeps a parallel list of per-row
 * SparseArray<Cell>, keyed by column index, so cells index i always belongs to datas index i.
 * fieldIndexs maps each field name to its column position, and getCell and getNextCell use it to
 * look cells up by name. Adding rows, removing a row and setting all rows notify sizeChangeListen.
 * Replacing one row and reset do not notify it. getNextEditableCell walks the cells row by row,
 * left to right.
 */
package com.draderio.mapzone.mzlistview;

import android.text.TextUtils;
import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.HashMap;

public class MzList implements IContainer {
    public static final String EXCEL_TAG_LIST = "LIST";

    private ArrayList<Column> columns = new ArrayList<Column>();// 列列表
    private ArrayList<DataRow> datas = new ArrayList<DataRow>();// 数据行列表

    private ArrayList<SparseArray<Cell>> cells = new ArrayList<SparseArray<Cell>>();// 单元格列表

    private String tableName;
    private IListSizeChangeListen sizeChangeListen;
    /**
     * Built from list order by setColumns or from the assigned index by addColumn. When a field
     * name appears twice, its last position wins.
     */
    private HashMap<String, Integer> fieldIndexs = new HashMap<String, Integer>(); // fields列表对应的字段序列位置

    public MzList() {
    }

    public MzList(String tableName, ArrayList<Column> columns) {
        this.tableName = tableName;
        setColumns(columns);
    }

    public MzList(ArrayList<Column> columns) {
        this("", columns);
    }

    public String getTableName() {
        // With no table name set, the name comes from the first column. With no columns at all,
        // the empty or null name is returned as it is.
        if (TextUtils.isEmpty(tableName)) {
            if (columns != null && columns.size() > 0) {
                return columns.get(0).getTableName();
            }
        }
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Cells are keyed by Column.getIndex(), but lookups use list positions from here, so each
     * column's index is expected to equal its position. Rows that already exist keep the cells
     * built from the earlier columns.
     */
    public void setColumns(ArrayList<Column> columns) {
        this.columns = columns;
        fieldIndexs.clear();
        int index = 0;
        for (Column col : columns) {
            fieldIndexs.put(col.getField(), index);
            index++;
        }
    }

    /**
     * Existing rows get no cell for the new column. Only rows added afterwards include it.
     */
    public void addColumn(Column column) {
        columns.add(column);
        column.setIndex(columns.size() - 1);
        fieldIndexs.put(column.getField(), column.getIndex());
    }

    public ArrayList<Column> getColumns() {
        return columns;
    }

    /**
     * Rebuilds rows and cells from scratch. The listener receives the caller's list rather than
     * the internal copy.
     */
    public void setDatas(ArrayList<DataRow> datas) {
        this.datas.clear();
        cells.clear();
        for (DataRow row : datas) {
            addOneItem(row);
        }
        if (sizeChangeListen != null) {
            sizeChangeListen.onSizeChange(datas);
        }
    }

    public ArrayList<DataRow> getDatas() {
        return datas;
    }

    /**
     * @param listen ：集合大小改变监听
     */
    public void setSizeChangeListen(IListSizeChangeListen listen) {
        sizeChangeListen = listen;
    }

    public DataRow get(int position) {
        return datas.get(position);
    }

    public int size() {
        return datas.size();
    }

    public void add(DataRow data) {
        addOneItem(data);
        if (sizeChangeListen != null) {
            sizeChangeListen.onSizeChange(datas);
        }
    }

    /**
     * Builds one Cell per column, carrying the new row's position, and does not notify the
     * listener.
     */
    private void addOneItem(DataRow data) {
        datas.add(data);
        int position = datas.size() - 1;
        SparseArray<Cell> array = new SparseArray<Cell>();
        for (Column column : columns) {
            Cell cell = new Cell(this, position, column);
            array.put(column.getIndex(), cell);
        }
        cells.add(array);
    }

    /**
     * Later rows shift down by one, so their cells' positions are rewritten. Removing row 1 of 4
     * turns rows 2 and 3 into rows 1 and 2.
     */
    public DataRow remove(int index) {
        DataRow dataRow = datas.remove(index);
        cells.remove(index);
        for (int i = index; i < cells.size(); i++) {
            SparseArray<Cell> array = cells.get(i);
            for (int j = 0; j < array.size(); j++) {
                array.valueAt(j).setPosition(i);
            }
        }

        if (sizeChangeListen != null) {
            sizeChangeListen.onSizeChange(datas);
        }
        return dataRow;
    }

    public void addAll(ArrayList<DataRow> datas) {
        for (DataRow row : datas) {
            addOneItem(row);
        }
        if (sizeChangeListen != null) {
            sizeChangeListen.onSizeChange(this.datas);
        }
    }

    @Override
    public DataRow getDataRow(int position) {
        return get(position);
    }

    @Override
    public void updateDataRow(int position, DataRow row) {
        // Only the row object changes. Its cells stay as they are, and the listener is not told.
        datas.set(position, row);
    }

    @Override
    public Cell getCell(String field, int positon) {
        // Returns null past the last row. The field must be a known column, because its index is
        // unboxed from fieldIndexs.
        if (positon < cells.size()) {
            SparseArray<Cell> array = cells.get(positon);
            return array.get(fieldIndexs.get(field));
        }
        return null;
    }

    @Override
    public String getValue(String field, int position) {
        // A position past the end gives null instead of throwing.
        if (position >= datas.size()) {
            return null;
        }
        DataRow data = datas.get(position);
        return data.getValue(field);
    }

    @Override
    public void setValue(String field, int positon, String newValue) {
        if (positon >= datas.size()) {
            return;
        }
        DataRow data = datas.get(positon);
        if (data != null) {
            data.setValue(field, newValue);
        }
    }

    @Override
    public int getYNState(String field, int position) {
        Cell cell = getCell(field, position);
        if (cell == null) {
            return 0;
        }
        return cell.getYNState();
    }

    @Override
    public void setYNState(String field, int position, int ynSate) {
        Cell cell = getCell(field, position);
        if (cell != null) {
            cell.setYNState(ynSate);
        }
    }

    @Override
    public Cell getNextEditableCell(Cell currCell) {
        // The loop ends because each step moves forward, and getNextCell returns null once it runs
        // past the last row.
        Cell temp = currCell;
        while (true) {
            temp = getNextCell(temp);
            if (temp == null) {
                return null;
            }
            if (temp.isEditable()) {
                return temp;
            }
        }
    }

    /**
     * @param currCell 按照字段顺序，获取下列的单元格对象
     */
    private Cell getNextCell(Cell currCell) {
        // With 3 columns, a cell at row 0, column 2 moves to row 1, column 0. From the last column
        // of the last row the position equals cells.size(), which gives null.
        int position = currCell.getPosition();
        int colIndex = fieldIndexs.get(currCell.getField());
        if (colIndex >= columns.size() - 1) {
            position++;
            colIndex = 0;
        } else {
            colIndex++;
        }
        if (position > cells.size() - 1) {
            return null;
        } else {
            SparseArray<Cell> array = cells.get(position);
            return array.get(colIndex);
        }

    }

    /**
     * 清空所有结点子
     */
    public void reset() {
        // Columns, field indexes and the listener are kept, and no size change is reported.
        datas.clear();
        cells.clear();
    }
}
