/*
 * Keeps the database and the map in step with a merge of rows. doOperation writes nothing to the
 * database; it only clears the selection and then shows and selects the merged rows. undo deletes
 * the merged rows and saves the original rows again as new rows, and redo deletes the originals
 * and saves the merged rows. Each path finishes in handleIfOutView, which pans or refreshes the
 * map and selects the given ids when the geometry has an envelope. Exceptions go to
 * MapControl.saveError.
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

public class MergeOperation implements IOperation {

    private MapControl mapControl;
    private String mergeId;
    private List<DataRow> preRows = new ArrayList<>();
    private List<DataRow> newDataRows = new ArrayList<>();

    public MergeOperation(MapControl mapControl, List<DataRow> preRows, List<DataRow> newDataRows) {
        this.mapControl = mapControl;
        this.preRows = preRows;
        this.newDataRows = newDataRows;
        // newDataRows needs at least one row, since its first id is read here.
        this.mergeId = newDataRows.get(0).getId();
    }

    @Override
    public void undo() {
        try {

            for (DataRow dr : newDataRows) {
                dr.deleteInDB();
            }
            List<String> ids = new ArrayList<>();
            // Taken from the first original row so the map can be positioned once the originals
            // are back.
            IGeometry geometry = (IGeometry) preRows.get(0).getGeometry();
            for (DataRow dr : preRows) {
                // Each original is marked new so that save stores it as a new row again.
                dr.setRowState(DataTypes.DataRowState.DataRowNew);
                dr.save();
                ids.add(dr.getId());
            }
            handleIfOutView(ids, geometry);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    @Override
    public void redo() {
        try {
            for (DataRow dr : preRows) {
                dr.deleteInDB();
            }
            List<String> ids = new ArrayList<>();
            for (DataRow dr : newDataRows) {
                dr.save();
                ids.add(dr.getId());
            }
            handleIfOutView(ids, (IGeometry) newDataRows.get(0).getGeometry());

        } catch (Exception e) {
            MapControl.saveError(e);
        }

    }

    @Override
    public void doOperation() {
        try {
            // Cleared first so that only the merged ids end up selected.
            mapControl.getGeoMap().clearSelections();
            List<String> ids = new ArrayList<>();
            for (DataRow dr : newDataRows) {
                ids.add(dr.getId());
            }
            handleIfOutView(ids, (IGeometry) newDataRows.get(0).getGeometry());
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    private void handleIfOutView(List<String> ids, IGeometry geometry) {
        if (geometry == null) {
            return;
        }
        if (geometry != null
                && geometry.getEnvelope() != null) {
            GeoMap geoMap = mapControl.getGeoMap();
            if (!geoMap.getViewBound().intersect(geometry.getEnvelope())) {
                geoMap.moveTo(geometry);
            } else {
                mapControl.getGeoMap().refreshAsync();
            }
            // Ids are selected in the first merged row's table even when undo passes the original
            // rows' ids, so both sets need to share that table; a null geometry or envelope skips
            // the selection.
            mapControl.getGeoMap().mapSelect(DataManager.getInstance().getTable(newDataRows.get(0).getTableName()), ids);
        }
    }
}
