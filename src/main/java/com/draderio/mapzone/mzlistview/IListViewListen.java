package com.draderio.mapzone.mzlistview;

import android.view.View;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataRow;

/**
 * 可编辑列表的业务监听
 */
public interface IListViewListen {
    /**
     * 点击单元格、弹出面板之前调用
     *
     * @return 1 不弹出面板；2 只设为当前编辑单元格，不弹出面板；其他值照常弹出
     */
    int beforeShowPanel(CellListen cellListen, View source, Cell cell);

    /**
     * 值修改之前调用
     *
     * @return true 时不修改
     */
    boolean beforeCellChange(Cell cell, String newValue);

    void afterCellChanged(Cell cell, String value);

    /**
     * 新增一行时调用
     *
     * @return 新的数据行，null 时由列表自行创建
     */
    DataRow getNewDataRow();

    /**
     * 数据变化后初始化各单元格的状态与值
     */
    void initStateAndValue(MzList mzList);

    void onClickTitleView(TextView titleView, Column column);

    /**
     * 删除一行时调用
     *
     * @return true 表示已自行删除
     */
    boolean onRemoveItem(int position, DataRow dataRow);
}
