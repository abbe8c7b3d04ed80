/*
 * Deletes a list of data rows as an undoable operation. doOperation and redo clear each row's
 * geometry and delete the row in the database. undo puts back the geometries from clones taken in
 * the constructor and saves the rows again, so the operation must be built while the rows still
 * hold their geometry. Each path then pans the map to the first row's geometry when it is off
 * screen, or refreshes the map, unless that geometry is null. Exceptions are handed to
 * MapControl.saveError instead of propagating.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class DeleteDataRowOperation implements IOperation {

    private List<DataRow> mRows;
    /**
     * Matches mRows by index: element i holds the geometry that row i had at construction.
     */
    private List<DataRow> cloneRows;

    private MapControl mapControl;

    public DeleteDataRowOperation(List<DataRow> rows, MapControl mapControl) {
        mRows = rows;
        this.cloneRows = creatCloneRows(rows);
        this.mapControl = mapControl;
    }

    private List<DataRow> creatCloneRows(List<DataRow> rows) {
        List<DataRow> cloneRows = new ArrayList<>();
        for (DataRow dr : rows) {
            IGeometry preGeometry = (IGeometry) dr.getGeometry();
            DataRow row = dr.cloneThis();
            row.setRowState(DataTypes.DataRowState.DataRowNew);
            row.setGeometry(preGeometry);
            cloneRows.add(row);
        }
        return cloneRows;
    }

    @Override
    public void undo() {
        try {
            List<String> ids = new ArrayList<>();
            int index = 0;
            for (DataRow dataRow : mRows) {
                // The restore relies on mRows and cloneRows keeping the same order and length.
                dataRow.setGeometry(cloneRows.get(index).getGeometry());
                dataRow.save();
                ids.add(dataRow.getId());
                index++;
            }
            // Every id is selected in the first row's table, so the rows are expected to share one
            // table; an empty list makes get(0) throw into the catch.
            mapControl.getGeoMap().mapSelect(DataManager.getInstance().getTable(mRows.get(0).getTableName()), ids);
            handleIfOutView((IGeometry) mRows.get(0).getGeometry());
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    @Override
    public void redo() {
        try {
            // The geometry is read here because the loop below sets it to null, and it is still
            // needed to position the map afterwards.
            IGeometry geometry = (IGeometry) mRows.get(0).getGeometry();
            for (DataRow dataRow : mRows) {
                dataRow.setRowState(DataTypes.DataRowState.DataRowSaved);
                dataRow.setGeometry(null);
                dataRow.deleteInDB();
            }
            handleIfOutView(geometry);
            mapControl.getGeoMap().onSelectionChanged();
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    @Override
    public void doOperation() {
        try {
            IGeometry geometry = (IGeometry) mRows.get(0).getGeometry();
            for (DataRow dataRow : mRows) {
                dataRow.setGeometry(null);
                dataRow.deleteInDB();
            }
            handleIfOutView(geometry);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    private void handleIfOutView(IGeometry geo) {
        if (geo == null) {
            return;
        }
        GeoMap geoMap = mapControl.getGeoMap();
        if (!geoMap.getViewBound().intersect(geo.getEnvelope())) {
            geoMap.moveTo(geo);
        } else {
            mapControl.getGeoMap().refreshAsync();
        }
    }
}
