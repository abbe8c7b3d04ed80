/*
 * Lets a host add its own action view to list rows and receive clicks on it with the row's
 * position and DataRow.
 */
package com.draderio.mapzone.widget.customlistview;

import android.view.View;

import com.draderio.mapzone.data.core.DataRow;

/**
 * 列表项的自定义操作区：提供操作区视图，处理其点击
 */
public interface CustomListViewListener {
    /**
     * @return 加到每一项操作区的视图，null 时不加
     */
    View getShowActionLayout();

    void onShowActionClick(View v, int position, DataRow row);
}
