/*
 * Copies the geometries of the map's current selection into new rows of a target table and gives
 * them to the undo/redo manager as a single CopyOperation.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.CopyOperation;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class CopytoCommand {
	private String toLayerName;
	private MapControl mapControl;

	public CopytoCommand(MapControl mapControl) {
		this.mapControl = mapControl;
	}

	/**
	 * setToLayerName must run first, because every new row is built for toLayerName; only geometry
	 * is carried over, and an empty selection still returns true.
	 */
	public boolean copyToFinished() {
		List<DataRow> list = mapControl.getGeoMap().getSelectDataRows();
		List<DataRow> newRows = new ArrayList<>();
		for (DataRow dataRow : list) {
			DataRow newRow = new DataRow(this.toLayerName);
			newRow.setGeometry(dataRow.getGeometry());
			newRows.add(newRow);
		}
		mapControl.getGeoMap().getUndoRedoManager()
				.doOperation(new CopyOperation(mapControl, newRows));
		return true;
	}

	public void setToLayerName(String toLayerName) {
		this.toLayerName = toLayerName;
	}
}
