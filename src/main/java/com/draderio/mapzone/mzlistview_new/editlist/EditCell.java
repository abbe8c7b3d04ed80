/*
 * Adds an editing state code and the StructField that describes the cell's data to a row and
 * column position. BaseCellListen reads the state to decide whether a click opens an editor.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzlistview_new.Cell;

/**
 * 可编辑control cell
 */
public class EditCell extends Cell {
    /**
     * Holds one of the YNSTATE_ codes; the two-argument constructor sets NORMAL.
     */
    private int YNState;
    /**
     * 正常状态
     */
    public static final int YNSTATE_NORMAL = 0;
    /**
     * 只读状态
     */
    public static final int YNSTATE_READONLY = 1;
    /**
     * 不能为空
     */
    public static final int YNSTATE_NOTNULL = 2;
    /**
     * 警告写入
     */
    public static final int YNSTATE_WARNING_WRITE = 3;
    /**
     * 关联的属性结构
     */
    private StructField structField;

    public EditCell(int row, int column) {
        this(row, column, YNSTATE_NORMAL);
    }

    public EditCell(int row, int column, int YNState) {
        super(row, column);
        this.YNState = YNState;
    }

    public int getYNState() {
        return YNState;
    }

    public void setYNState(int YNState) {
        this.YNState = YNState;
    }
    public StructField getStructField() {
        return structField;
    }
    public void setStructField(StructField structField) {
        this.structField = structField;
    }
    /**
     * Gives an empty string while no field is attached.
     */
    public String getFieldName() {
        return structField != null ? structField.sFieldName : "";
    }

    /**
     * Compares row and column only, ignoring state and field; MzEditAdapter uses this to match the
     * focused cell. The argument is cast straight to EditCell.
     */
    @Override
    public boolean equals(Object o) {
        EditCell cell = (EditCell) o;
        return cell.getRow() == this.getRow() && cell.getColumn() == getColumn();
    }
}
