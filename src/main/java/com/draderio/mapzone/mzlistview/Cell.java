/*
 * Represents one table cell tied to a column and a row position. Values are read and written
 * through the shared container, keyed by the column's field and the cell's position. Schema
 * lookups go through the data manager's table for the column's table name. The cell can carry its
 * own YN state, which overrides the column's; -1 means unset and falls back to the column.
 */
package com.draderio.mapzone.mzlistview;

import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

/**
 * @ClassName: Cell
 * @Description: 组成表格的单元的对象, 负责与底层的 数据和面板交互进行显示和编辑工作
 */
public class Cell {
    public static final int YNSTATE_NORMAL = 0;
    public static final int YNSTATE_READONLY = 1;
    public static final int YNSTATE_NOTNULL = 2;
    public static final int YNSTATE_WARNING_WRITE = 3;// 提示后可编辑
    /**
     * -1 marks "not set on this cell", so getYNState returns the column's state instead.
     */
    private int YNState = -1;
    private Column column;
    private int position;// 当前cell所在的位置
    private IContainer listContainer;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private TextView nextView;

    public Cell(IContainer listContainer, int position, Column column) {
        this.listContainer = listContainer;
        this.position = position;
        this.column = column;
    }

    public void setYNState(int yNState) {
        YNState = yNState;
    }

    public String getField() {
        return column.getField();
    }

    public String getTableName() {
        return column.getTableName();
    }

    public Table getTable() {
        return DataManager.getInstance().getTable(column.getTableName());
    }

    /**
     * The table is looked up on every call, so no schema is held by the cell itself.
     */
    public StructField getStructField() {
        return getTable().getStructField(column.getField());
    }

    /**
     * Changing the position redirects later getValue and setValue calls to a different row of the
     * container.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 未单独设置时使用所在列的YN属性
     */
    public int getYNState() {
        // Example: the column is READONLY (1) and the cell is unset (-1), so this returns 1; after
        // setYNState(3) it returns 3.
        return YNState == -1 ? column.getYNState() : YNState;
    }

    public boolean isDictionary() {
        return column.isDictionary();
    }

    public Column getColumn() {
        return column;
    }

    public TextView getNextView() {
        return nextView;
    }

    public void setNextView(TextView nextView) {
        this.nextView = nextView;
    }

    public int getPosition() {
        return position;
    }

    public void setValue(String value) {
        listContainer.setValue(column.getField(), position, value);
    }

    public String getValue() {
        return listContainer.getValue(column.getField(), position);
    }

    public IContainer getListContainer() {
        return listContainer;
    }

    public boolean isEditable() {
        // Only NORMAL and NOTNULL count as editable; READONLY, WARNING_WRITE and any other value
        // give false.
        int ynState = getYNState();
        return ynState == YNSTATE_NORMAL || ynState == YNSTATE_NOTNULL;
    }

}
