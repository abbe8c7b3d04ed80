/*
 * Callbacks through which the form data tells its view to refresh changed cell states, a single
 * cell's value, all cell states, or an extended bottom.
 */
package com.draderio.mapzone.uniform.view;

import com.draderio.mapzone.uniform.core.UniCell;

import java.util.ArrayList;

/**
 * 表单数据变化时通知界面刷新
 */
public interface IUniFormListener {
    /**
     * 某行中这些单元格的状态变化了
     */
    void onCellStateChanged(ArrayList<String> cellNames, int rowIndex);

    /**
     * 表单底部扩展了
     */
    void onBottomExtended();

    void onCellValueChanged(UniCell cell);

    void onAllCellStateChanged();
}
