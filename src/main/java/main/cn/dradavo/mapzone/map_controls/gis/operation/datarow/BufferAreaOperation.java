/*
 * Saves a batch of new rows into a feature layer's table as one undoable add. Auto-fill and the
 * add-type edit interceptors run around the save. doOperation fills the fields, lets the
 * interceptors run and swaps in any rows they return, then saves, notifies the interceptors and
 * brings the first row into view selected. undo deletes the saved rows and redo saves them again,
 * both working on the list that doOperation left. So doOperation must run first, and the list must
 * hold at least one row.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class BufferAreaOperation implements IOperation {

    /**
     * Rows to add; after doOperation this points at whatever was actually saved, which undo and
     * redo then act on.
     */
    private ArrayList<DataRow> rows;
    private OperationGroup belongGroup;
    private FeatureLayer featureLayer;
    private MapControl mapControl;

    public BufferAreaOperation(ArrayList<DataRow> rows, OperationGroup belongGroup, FeatureLayer featureLayer, MapControl mapControl) {
        this.rows = rows;
        this.belongGroup = belongGroup;
        this.featureLayer = featureLayer;
        this.mapControl = mapControl;
    }

    @Override
    public void undo() {
        // Any exception is logged through MapControl.saveError rather than thrown, so undo never
        // passes a failure to its caller.
        try {
            for (int i = 0; i < this.rows.size(); i++) {
                this.rows.get(i).deleteInDB();
            }
            // Passing false leaves the selection cleared, since the rows were just deleted.
            handleIfOutView(this.rows.get(0), false);
        } catch (Exception err) {
            MapControl.saveError(err);
        }

    }

    @Override
    public void redo() {
        try {
            if (this.rows != null) {
                for (DataRow row : this.rows) {
                    row.save();
                }
                handleIfOutView(this.rows.get(0), true);
            }
        } catch (Exception err) {
            MapControl.saveError(err);
        }
    }

    @Override
    public void doOperation() {
        ArrayList<DataRow> resultRows = new ArrayList<>();
        beforeSaveEditOption(this.featureLayer.getTable(), this.rows, resultRows);
        // Interceptors may put replacement rows into resultRows. If they add none, the original
        // rows are kept: two rows in and an empty result saves those two, while one returned row
        // means only that one is saved.
        rows = resultRows.size() == 0 ? rows : resultRows;
        for (DataRow row : this.rows) {
            row.save();
        }
        afterSaveEditOption(this.featureLayer.getTable(), this.rows, new ArrayList<DataRow>());
        handleIfOutView(this.rows.get(0), true);
    }

    /**
     * Returns without touching the selection when the row has no geometry. Otherwise it clears the
     * selection, selects the row if asked, then pans to the geometry when its envelope lies
     * outside the current view, or just refreshes when it is already visible.
     */
    private void handleIfOutView(DataRow row, boolean selectedMode) {
        IGeometry geometry = (IGeometry) row.getGeometry();
        if (geometry == null) {
            return;
        }
        this.mapControl.getGeoMap().clearSelections();
        if (selectedMode) {
            this.featureLayer.select(row.getId());
            this.mapControl.getGeoMap().onSelectionChanged();
        }
        if (!this.mapControl.getGeoMap().getViewBound().intersect(geometry.getEnvelope())) {
            this.mapControl.getGeoMap().moveTo(geometry);
        } else {
            this.mapControl.getGeoMap().refreshAsync();
        }
    }

    public boolean beforeEditOperation(Table table, ArrayList<DataRow> rows) {
        return EditInterceptorManager.getInstance().beforeEditOperation(table, rows, EditInterceptorBase.EditInterceptorType.InterceptorAdd);
    }

    public boolean beforeEditOperation2(Table table, ArrayList<DataRow> rows) {
        // Hands the same list to the interceptor manager as both row arguments.
        return EditInterceptorManager.getInstance().beforeEditOperation2(table, rows, rows, EditInterceptorBase.EditInterceptorType.InterceptorAdd);
    }

    public void beforeSaveEditOption(Table table, ArrayList<DataRow> rows, ArrayList<DataRow> rowsBeforeAdd) {

        // Type 0 makes CommonAutoFillField run every step, including auto-increase numbering.
        CommonAutoFillField.autoFillField(mapControl, table, rows, 0);
        EditInterceptorManager.getInstance().beforeSaveEditOption(table, rows, rowsBeforeAdd, this.belongGroup, EditInterceptorBase.EditInterceptorType.InterceptorAdd, null);
    }

    public void afterSaveEditOption(Table table, ArrayList<DataRow> rows, ArrayList<DataRow> rowsIgnored) {
        EditInterceptorManager.getInstance().afterSaveEditOption(table, rows, rowsIgnored, this.belongGroup, EditInterceptorBase.EditInterceptorType.InterceptorAdd);
    }

}
