/*
 * A form cell bound to one field of one table at a row index; reads and writes go through its
 * container's data cache. Tags are parsed after their leading marker into table, field and
 * optional row. The copy constructor builds the same cell one row lower, which lets the form
 * append bottom rows. When a PositionHolder is attached, the holder's position replaces the stored
 * row index.
 */
package com.draderio.mapzone.uniform.core;

import android.util.Log;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.widget.listview.PositionHolder;

public class UniValueCell extends UniCell {
    private String tableName;
    private String field;
    private int rowIndex;
    private PositionHolder positionHolder;
    public UniValueCell(UniForm container, String tag) {
        super(container,tag);
        // For example, "#orders-qty-3" gives table orders, field qty and row index 3. With only
        // two pieces the row index stays 0 and the tag is logged; with fewer pieces, splits[1]
        // throws.
        String TABLE_TAG = tag.substring(1);
        String[] splits  = TABLE_TAG.split("-");
        tableName = splits[0];
        field = splits[1];
        if ( splits.length > 2 ) {
            rowIndex = Integer.parseInt(splits[2]);
        } else {
            Log.i( "TAG", "name=" + tag );
        }
    }
    public UniValueCell( UniValueCell sourceUniValueCell ) {
        // Both the name and the row index are one higher than the source, and row moves down by
        // one. The position holder is not carried over, so the copy uses its own row index.
        super( sourceUniValueCell.viewContainer, UniTagUtility.FIELD_TAG_FLAG + sourceUniValueCell.tableName + "-" + sourceUniValueCell.field + "-" + String.valueOf(sourceUniValueCell.rowIndex + 1));

        isNullCell = sourceUniValueCell.isNullCell;
        column = sourceUniValueCell.column;
        row = sourceUniValueCell.row + 1;
        columnSpan = sourceUniValueCell.columnSpan;
        rowSpan = sourceUniValueCell.rowSpan;
        cellFormat = sourceUniValueCell.cellFormat.copy();
        cellFeatures = sourceUniValueCell.cellFeatures.copy();

        tableName = sourceUniValueCell.tableName;
        field = sourceUniValueCell.field;
        rowIndex = sourceUniValueCell.rowIndex + 1;

    }

    public UniValueCell(IUniViewContainer listview, String tableName, PositionHolder positionHolder, String field) {

        // The row index field stays 0 and positions come from the holder, but the name is fixed
        // with the holder's position at construction time.
        super(listview, UniTagUtility.FIELD_TAG_FLAG + tableName + "-" + field + "-" + String.valueOf(positionHolder.getPosition()));
        this.tableName = tableName;
        this.positionHolder = positionHolder;
        this.field = field;
    }

    public UniValueCell(UniForm container, String name, int row, int column, int yyShift, int xxShift, int cellHeight,  int cellWidth, String tableName, String field, int rowIndex, UniCellFormat cellFormat) {
        super(container,name);

        isNullCell = false;
        this.column = column;
        this.row = row;
        this.columnSpan = xxShift;
        this.rowSpan = yyShift;
        this.cellFormat = cellFormat;
        this.tableName = tableName;
        this.field = field;
        this.rowIndex = rowIndex;

        cellFormat.setWidth(cellWidth);
        cellFormat.setHeight(cellHeight);
    }
    public String getTable() {
        return tableName;
    }
    public String getField() {
        return field;
    }
    public int getRowIndex() {
        // A list-view cell follows its holder's current position; form cells use the stored index.
        if (positionHolder != null) {
            return positionHolder.getPosition();
        }
        return rowIndex;
    }

    public UniForm getForm() {

        // Returns null when the cell sits in any container other than a UniForm.
        if (viewContainer instanceof UniForm) {
            return (UniForm) viewContainer;
        }
        return null;
    }

    public IUniViewContainer getContainer() {
        return viewContainer;
    }
    public int getPanelAction() {

        // The local variable named field hides the member, hence this.field. Returns -1 when the
        // table or the field is unknown to the DataManager.
        Table table =  DataManager.getInstance().getTableByName(tableName);
        if ( table != null ) {
            StructField field = table.getField(this.field);
            if ( field != null ) {
                return field.getPanelCommand();
            }
        }

        return -1;
    }

    public void setRowIndex(int index)
    {
        // The name still carries the old index, so lookups by tag will not find the new one, and
        // the value is ignored while a position holder is set.
        this.rowIndex = index;
    }
    public void setInputDictionaryFilter(String filter){
    }

    public DataRow getDataRow() {
        return getContainer().getDataRow(getTable(), getRowIndex());
    }
}
