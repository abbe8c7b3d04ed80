/*
 * Deletes every row in the map's current selection through one DeleteDataRowOperation on the
 * undo/redo manager, and returns true once that operation has been handed over.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.DeleteDataRowOperation;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class DeleteCommand {
	private MapControl mapControl;

	public DeleteCommand(MapControl mapControl) {
		this.mapControl = mapControl;
	}

	public boolean deleteFinished() {
		// The selection list itself goes to the operation; nothing is copied or filtered first.
		List<DataRow> list = mapControl.getGeoMap().getSelectDataRows();
		mapControl
				.getGeoMap()
				.getUndoRedoManager()
				.doOperation(new DeleteDataRowOperation(list, mapControl));
		return true;
	}
}
