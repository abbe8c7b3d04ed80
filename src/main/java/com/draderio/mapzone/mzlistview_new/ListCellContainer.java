/*
 * Keeps the grid's Cell objects as a list of row lists and resizes it in place. setRows adds or
 * drops whole rows, setCols adds or drops cells at the end of every existing row, and each then
 * records the new count. New cells come from createCell, which subclasses can override.
 */
package com.draderio.mapzone.mzlistview_new;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一层List实现的CellContainer
 *
 */
public abstract class ListCellContainer extends CellContainer {

    private List<List<Cell>> cells = new ArrayList<List<Cell>>();

    public ListCellContainer(Context context) {
		this(0,0);
        float d= context.getResources().getDisplayMetrics().density;
        // The default row height is 48dp converted to pixels, for example 96 at density 2.0.
        setDefaultHeight((int)(48*d));
	}
    public ListCellContainer(int gridRows, int gridCols) {
		super(gridRows,gridCols);
	}

    public void setRows(int gridRows) {
        int rows = getGridRows();
        if (rows == gridRows)
            return;
        if (rows > gridRows) {//行数变小了
            while (cells.size() > gridRows)
                cells.remove(cells.size() - 1);
        } else {//行数变大了
            // Each new row gets as many cells as the current column count. While that count is
            // still 0 the rows stay empty until setCols fills them.
            int cols = this.getGridCols();
            while (cells.size() < gridRows) {
                int rowIndex = cells.size();
                List<Cell> row = new ArrayList<Cell>();
                for (int colIndex = 0; colIndex < cols; colIndex++) {
                    row.add(createCell(rowIndex, colIndex));
                }
                cells.add(row);
			}
			
		}
        this.setGridRows(gridRows);
    }

    public void setCols(int gridCols) {
        int cols = getGridCols();
        if (cols == gridCols)
            return;
        if (cols > gridCols) {//列数变小了
            for (List<Cell> row : cells) {
                while (row.size() > gridCols) {
					row.remove(row.size()-1);
				}
			}
        } else {//列数变大了
            for (int rowIndex = 0; rowIndex < cells.size(); rowIndex++) {
                List<Cell> row = cells.get(rowIndex);
                while (row.size() < gridCols) {
                    // Using row.size() as the column index numbers each new cell after the last
                    // existing one.
                    row.add(createCell(rowIndex, row.size()));
                }

            }
        }
        this.setGridCols(gridCols);
    }

    public Cell createCell(int rowIndex, int colIndex) {
		return new Cell(rowIndex,colIndex);
	}

    public int getRows() {
        return getGridRows();
    }

    public int getCols() {
        return getGridCols();
    }

    public List<Cell> getRow(int rowIndex) {
        return cells.get(rowIndex);
    }

    @Override
    public Cell getCell(int row, int col) {
        // A row index outside the grid makes List.get throw instead of returning null.
        List<Cell> cellrow = cells.get(row);
        if (cellrow != null)
            return cellrow.get(col);
        return null;
    }
}
