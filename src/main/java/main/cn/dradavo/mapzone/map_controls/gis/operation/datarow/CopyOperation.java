/*
 * Saves a list of already built rows as one undoable step and keeps the map selection in step with
 * them. doOperation and redo save each row, then select them all by id in the first row's table
 * and refresh the map. undo clears the selection, deletes the rows and refreshes. Every method
 * logs failures through MapControl.saveError instead of throwing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class CopyOperation implements IOperation {
    MapControl mapControl;
    List<DataRow> dataRows;

    public CopyOperation(MapControl mapControl, List<DataRow> dataRows) {
        this.mapControl = mapControl;
        this.dataRows = dataRows;
    }

    @Override
    public void undo() {
        try {
            // The selection is cleared before deleting, so it holds none of the removed rows.
            mapControl.getGeoMap().clearSelections();
            for (DataRow row : this.dataRows) {
                row.deleteInDB();
            }
            mapControl.getGeoMap().refreshAsync();
        } catch (Exception e) {
            MapControl.saveError(e);
        }

    }

    @Override
    public void redo() {
        try {
            List<String> list = new ArrayList<>();
            for (DataRow row : this.dataRows) {
                row.save();
                // The ids collected after each save are the ones the selection below uses.
                list.add(row.getId());
            }

            mapControl.getGeoMap().clearSelections();
            mapControl.getGeoMap()
                    .mapSelect(DataManager.getInstance().getTable(this.dataRows.get(0).getTableName()), list);
            mapControl.getGeoMap().refreshAsync();
        } catch (Exception e) {
            MapControl.saveError(e);
        }

    }

    @Override
    public void doOperation() {
        try {
            List<String> list = new ArrayList<>();
            for (DataRow row : this.dataRows) {
                row.save();
                list.add(row.getId());
            }

            mapControl.getGeoMap().clearSelections();
            mapControl.getGeoMap()
                    .mapSelect(DataManager.getInstance().getTable(this.dataRows.get(0).getTableName()), list);
            mapControl.getGeoMap().refreshAsync();
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

}
