/*
 * Stores a grid's size along with its per-row heights and per-column widths, and derives a Cell's
 * pixel size from them, summing across column spans. A row or column without a positive stored
 * size falls back to the default, which the two-argument constructor sets to -1. Subclasses supply
 * the Cell objects through getCell.
 */
package com.draderio.mapzone.mzlistview_new;

import android.util.SparseIntArray;

/**
 * Cell容器
 *
 */
public abstract class CellContainer {
    private int gridRows;
    private int gridCols;
    private SparseIntArray rowHeights = new SparseIntArray();
    private SparseIntArray colWidths = new SparseIntArray();
    private int defaultHeight;
    private int defaultWidth;

    public CellContainer(int gridRows, int gridCols) {
        this(gridRows, gridCols, -1, -1);
	}

    public CellContainer(int gridRows, int gridCols, int defaultHeight, int defaultWidth) {
        setGridRows(gridRows);
        setGridCols(gridCols);
        this.defaultHeight = defaultHeight;
        this.defaultWidth = defaultWidth;
    }

    /**
     * This constructor keeps the given arrays and leaves both defaults at 0 until their setters
     * are called.
     */
    public CellContainer(int gridRows, int gridCols, SparseIntArray rowHeights, SparseIntArray colWidths) {
        this.gridRows = gridRows;
        this.gridCols = gridCols;
        this.rowHeights = rowHeights;
        this.colWidths = colWidths;
    }

    public abstract Cell getCell(int row, int col);

    public void setColumnWidth(int col, int width) {
        colWidths.put(col, width);
    }

    public void setDefaultHeight(int defaultHeight) {
		this.defaultHeight = defaultHeight;
	}

	public void setDefaultWidth(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}

    protected void setGridRows(int gridRows) {
        if (this.gridRows == gridRows) return;
        this.gridRows = gridRows;
    }

    public int getGridRows() {
        return gridRows;
	}

    public int getGridCols() {
        return gridCols;
	}

    protected void setGridCols(int gridCols) {
        if (this.gridCols == gridCols) return;
        this.gridCols = gridCols;
    }

    public int getRowHeight(int rowIndex) {
        // Example: with row 2 stored as 60, row 2 gives 60, while an unset row or a row stored as
        // 0 gives defaultHeight.
        int h = rowHeights.get(rowIndex, -1);
        if (h <= 0) h = defaultHeight;
        return h;
    }

    public int getColumnWidth(int colIndex) {
        int w = colWidths.get(colIndex, -1);
        if (w <= 0) w = defaultWidth;
        return w;
    }

    /**
     * 获取Cell的高度，最多按一行计算
     */
    public int getCellHeight(Cell cell) {
        int row = cell.getRow();
        int rowspan = cell.getRowSpan();
        // The span is capped at one row, so a cell with rowspan 3 gets only its own row's height,
        // and a rowspan of 0 or less gives 0.
        rowspan = Math.min(1, rowspan);
        int sumHeight = 0;
        for (int i = 0; i < rowspan; i++) {
            int currRow = row + i;
            int h = getRowHeight(currRow);
            sumHeight += h;
        }
        return sumHeight;
    }

    /**
     * 获取Cell的宽度，如果是合并单元格，则返回合并后的宽度
     */
    public int getCellWidth(Cell cell) {
        int col = cell.getColumn();
        int colspan = cell.getColumnSpan();
        int sumWidth = 0;
        // Example: a cell at column 1 with colspan 2, where column 1 is stored as 100 and column 2
        // is unset with a default of 80, gives 180.
        for (int i = 0; i < colspan; i++) {
            int currCol = col + i;
            int w = getColumnWidth(currCol);
            sumWidth += w;
        }
        return sumWidth;
    }

	public int getDefaultHeight() {
		return defaultHeight;
	}

	public int getDefaultWidth() {
		return defaultWidth;
	}

}
