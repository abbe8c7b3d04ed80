/*
 * A cell that holds no data. The full constructor sets the column span from xxShift and the row
 * span from yyShift, and writes the given width and height into the supplied format.
 */
package com.draderio.mapzone.uniform.core;

public class UniLabelCell extends UniCell {
    public UniLabelCell(UniForm form, String tag) {
        super(form, tag);
    }

    public UniLabelCell(UniForm form, String name, int row, int column, int yyShift, int xxShift, int cellHeight, int cellWidth, UniCellFormat cellFormat) {
        super(form, name);
        isNullCell = false;
        this.column = column;
        this.row = row;
        this.columnSpan = xxShift;
        this.rowSpan = yyShift;
        this.cellFormat = cellFormat;

        cellFormat.setWidth(cellWidth);
        cellFormat.setHeight(cellHeight);
    }
}
