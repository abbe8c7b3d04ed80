/*
 * Callbacks a list view offers its cells and editors: value and width changes, moving to the next
 * editable cell, refreshing cells, and reading or writing cell data as strings.
 */
package com.draderio.mapzone.mzlistview_new;

import android.widget.TextView;

import com.draderio.mapzone.mzlistview_new.editlist.EditCell;

public interface IListView {
    void onCellValueChange(EditCell cell);

    void onEditNextCell(EditCell current);

    void onPanelSizeChange(int width, int height);

    void onWidthChange(int changedCol);

    void refresh(Cell cell);

    String getData(Cell currEditCell);

    void setData(Cell currEditCell, String data);

    void clearFocusView();

    TextView getCellView(Cell cell);

    void setCurrentEditView(TextView currEditView, Cell cell);
}
