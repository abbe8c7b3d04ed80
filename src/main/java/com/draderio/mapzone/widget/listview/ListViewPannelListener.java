/*
 * Called after a cell's value was edited, with the field name, its new value and the row.
 */
package com.draderio.mapzone.widget.listview;

import com.draderio.mapzone.data.core.DataRow;

/**
 * 列表中单元格的值经输入面板修改后的回调
 */
public interface ListViewPannelListener {
    void afterTextViewChanged(String field, String value, DataRow dataRow);
}
