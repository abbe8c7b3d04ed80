/*
 * Contract shared by forms and lists that hold UniValueCells: get and set cell values, fetch a
 * DataRow by table name and row index, expose the list listener, and scroll or reset the view.
 */
package com.draderio.mapzone.uniform.core;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.widget.listview.UniListViewListener;

/**
 * 装载单元格的容器（表单或列表）：读写单元格的值，取数据行，滚动与复位
 */
public interface IUniViewContainer {
    void setValue(UniValueCell uniValueCell, String value);

    String getValue(UniValueCell uniValueCell);

    DataRow getDataRow(String tableName, int rowIndex);

    UniListViewListener getListViewListener();

    void startScroll(int dx, int dy, int offsetX, int offsetY);

    void resetPosition();
}
