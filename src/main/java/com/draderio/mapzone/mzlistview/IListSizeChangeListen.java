/*
 * Callback that receives the full row list after the list's row count changes.
 */
package com.draderio.mapzone.mzlistview;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

/**
 * 列表行数变化
 */
public interface IListSizeChangeListen {
    void onSizeChange(ArrayList<DataRow> datas);
}
