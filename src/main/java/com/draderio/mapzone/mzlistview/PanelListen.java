/*
 * Links an input panel to the list cell being edited. initData records the cell's view and Cell
 * and hands the field, its value rule, container and row to the base listener; typed values then
 * go through checkAndSaveData, which checks them, lets the list listener veto, shows the display
 * text and saves. Panel size changes go to the list so the cell stays visible, and next moves on
 * by clicking the next editable cell's view.
 */
package com.draderio.mapzone.mzlistview;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.valuerule.ValueRule;
import com.draderio.mapzone.mzform.valuerule.ValueRuleManager;
import com.draderio.mapzone.mzform.view.CellPanelListen;

public class PanelListen extends CellPanelListen {

    private IListView mzListView;
    private IListViewListen listViewListen;
    /**
     * cellView and cell come from initData, which must run before text changes, saving,
     * isLastInput or next, since those use them.
     */
    private TextView cellView;// 当前编辑单元格
    private Cell cell;

    public PanelListen(Context context, IListView mzListView) {
        super(context);
        this.mzListView = mzListView;
    }

    public void setListViewListen(IListViewListen listen) {
        this.listViewListen = listen;
    }

    @Override
    public void onPanelSizeChange(int length, int height) {
        mzListView.onPanelSizeChange(length, height);
    }

    /**
     * An empty display text falls back to the raw value; the value is checked and trimmed. Always
     * returns false.
     */
    @Override
    public boolean onTextChange(String beforeText, String showText) {
        // 界面上的值改变，修改文本框的显示值，但实际值不变
        checkAndSaveData(beforeText, TextUtils.isEmpty(showText) ? beforeText : showText, true);
        return false;
    }

    @Override
    public TextView getCellView() {
        return cellView;
    }

    /**
     * With isTrim, check code -1 stops here and returns true, and code 1 cuts the value through
     * forcedInterceptionValue. beforeCellChange returning true cancels before the view changes.
     * Otherwise the display text is shown, the value saved, and a non-null save result goes to
     * afterCellChanged.
     */
    @Override
    public boolean checkAndSaveData(String value, String showValue, boolean isTrim) {
        String inputValue = value;
        if (isTrim) {
            int resultCode = checkValue(inputValue, showValue);
            if (resultCode == -1) {
                return true;
            }
            // 强制截取值
            if (resultCode == 1) {
                inputValue = forcedInterceptionValue(inputValue);
            }
        }
        // 修改之前的事件
        if (listViewListen != null && listViewListen.beforeCellChange(cell, inputValue)) {
            return true;
        }

        // 将显示值显示到界面上
        cellView.setText(showValue);
        String saveResult = saveData(inputValue, showValue);
        // 修改之后的事件
        if (saveResult != null) {
            if (listViewListen != null) {
                listViewListen.afterCellChanged(cell, saveResult);
            }
        }
        return false;
    }

    @Override
    public boolean isLastInput() {
        // True when the cell's container has no editable cell after this one.
        return cell.getListContainer().getNextEditableCell(cell) == null;// 至于是不是最后一行，不需要操作
    }

    @Override
    public void next() {
        // Nothing happens without a next cell; otherwise its view's own click handling takes over.
        TextView nextView = getNextEditCellView(cellView);
        if (nextView != null) {
            nextView.performClick();
        }
    }

    @Override
    public int getFieldMaxLength() {
        // structField comes from the base class.
        return structField.iMaxLen;
    }

    /**
     * @param cellView 当前单元格
     * @return 下一个可编辑单元格
     * @Title: getNextEditCellView
     * @Description: 获取下一个可编辑单元格
     */
    private TextView getNextEditCellView(TextView cellView) {
        Cell nextCell = (Cell) cellView.getTag();
        // 从当前单元格所在的容器中获取下一个可编辑单元格
        nextCell = nextCell.getListContainer().getNextEditableCell(nextCell);
        TextView nextView = null;
        if (nextCell != null) {
            nextView = mzListView.getCellView(nextCell.getPosition(), nextCell.getField());
        }
        return nextView;
    }


    /**
     * @param tv             传入的textview
     * @param cell           cellview 所对应的cell
     * @param structField    对应的structField
     * @Title: initData
     * @Description:弹出面板前初始化数据，
     */
    public void initData(TextView tv, Cell cell, StructField structField) {
        this.cellView = tv;// 单元格对应的view值
        this.cell = cell;// 对应的单元格
        // The rule is looked up by the field's table and field name.
        ValueRule valueRule = ValueRuleManager.getInstance().getRule(structField.dbTableName,
                structField.sFieldName);
        super.initData(structField, cell.getListContainer(), cell.getPosition(), valueRule);

    }

    /**
     * A null view is ignored; the recorded Cell is left unchanged.
     */
    public void updateEditCellView(TextView tv) {
        if (tv != null) {
            this.cellView = tv;
        }
    }

    /**
     * @return 是否拦截面板的关闭事件
     * @Title: beforePanelClose
     * @Description: 面板关闭前执行方法
     */
    @Override
    public boolean beforePanelClose(IBasePanel panel, String time) {
        return false;
    }

}
