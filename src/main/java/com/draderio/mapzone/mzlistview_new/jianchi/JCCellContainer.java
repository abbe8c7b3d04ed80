/*
 * Creates list cells for the tally grid: each cell is an EditCell bound to the field given through
 * setStrainsField, whatever its row or column. If the setter is never called, that field is null.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.content.Context;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;

public class JCCellContainer extends ListCellContainer {

	public JCCellContainer(Context context) {
		super(context);
	}

	private StructField strainsField;

	public void setStrainsField(StructField strainsField) {
		this.strainsField = strainsField;
	}

	@Override
	public Cell createCell(int row, int col) {
		EditCell cell = new EditCell(row, col);
		cell.setStructField(strainsField);
		return cell;
	}

}
