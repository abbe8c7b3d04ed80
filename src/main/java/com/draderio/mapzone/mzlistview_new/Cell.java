/*
 * Value object that locates one table cell by row and column index, with row and column spans. The
 * spans start at 1 and nothing in this class assigns them again. Because every field is a
 * primitive, clone gives a fully independent copy.
 */
package com.draderio.mapzone.mzlistview_new;

/**
 * 表格中的一个单元格：所在行、列及跨行、跨列数
 */
public class Cell implements Cloneable {
    private int row;
    private int column;
    private int rowSpan = 1;
    private int columnSpan = 1;

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public Cell clone() {
        try {
            return (Cell) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached in practice, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
