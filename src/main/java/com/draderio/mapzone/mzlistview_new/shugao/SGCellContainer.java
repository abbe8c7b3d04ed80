/*
 * Builds the grid's editable cells and gives each one the field definition for its column: even
 * columns get the first entry of the field array and odd columns get the second.
 */
package com.draderio.mapzone.mzlistview_new.shugao;

import android.content.Context;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;

public class SGCellContainer extends ListCellContainer {

    private SGListListen sgListen;
    private StructField[] structFields;

    public SGCellContainer(Context context) {
        super(context);
    }

    public void setSgListen(SGListListen sgListen) {
        this.sgListen = sgListen;
    }

    public void setStructFields(StructField[] structFields) {
        this.structFields = structFields;
    }

    @Override
    public Cell createCell(int row, int col) {
        EditCell cell = new EditCell(row, col);
        // Columns come in pairs, so col 3 takes structFields[1]; setStructFields must have been
        // called before any cell is created.
        cell.setStructField(structFields[col % 2]);

        return cell;
    }

}
