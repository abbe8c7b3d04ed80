package com.draderio.mapzone.mzlistview_new;

import android.view.View;

/**
 * ListView的监听器，可以用来扩展现有的ListView
 *
 */

public interface IListViewListen {
    /**
     * 当点击Cell时调用，此时Cell还不能编辑
     *
     * @param cell 当前Cell
     * @param view 当前控件
     */
    void onClickUnEditableCell(Cell cell, View view);

    /**
     * 在值修改之前调用并允许用户修改要保设定的值
     *
     * @param cell  当前Cell
     * @param value 当前值
     * @return 是否允许变更
     */
    boolean beforeCellChange(Cell cell, String value);

    /**
     * 在值修改后调用
     *
     * @param cell  当前Cell
     * @param value 当前值
     */
    boolean afterCellChanged(Cell cell, String value);

    /**
     * 点击标题调用
     */
    void onClickTitle(View view, int col);

    /**
     * 在弹出面板之前触发
     *
     * @return 返回修改后的高度
     */
    int beforeShowPanel(View v, Cell cell);

}
