package com.draderio.mapzone.mzlistview_new.jianchi2;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.mzlistview_new.Cell;

/**
 * 检尺数据变化的监听
 */
public interface IJCListen {
    /**
     * 单元格的值改变后调用
     */
    void afterCellValueChange(String field, String newValue, Cell content);

    /**
     * 新建检尺数据行时调用，可补充其字段值
     */
    void onCreateDataRow(DataRow newRow);
}
