/*
 * Defines the data access a list view needs from its container: DataRows by position, per-cell
 * values and YN states keyed by field name and row position, and the next editable Cell.
 */
package com.draderio.mapzone.mzlistview;

import com.draderio.mapzone.data.core.DataRow;

/**
 * 列表单元格的数据容器：按行取数据、读写单元格的值与是否可填状态
 */
public interface IContainer {
    DataRow getDataRow(int position);

    void updateDataRow(int position, DataRow row);

    Cell getCell(String field, int position);

    String getValue(String field, int position);

    void setValue(String field, int position, String newValue);

    int getYNState(String field, int position);

    void setYNState(String field, int position, int ynState);

    /**
     * 按字段顺序取下一个可编辑的单元格，没有时为 null
     */
    Cell getNextEditableCell(Cell currCell);
}
