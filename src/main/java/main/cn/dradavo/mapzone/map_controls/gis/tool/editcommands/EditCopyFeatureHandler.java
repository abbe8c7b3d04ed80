/*
 * Handler form of the copy-to edit: when the edit finishes it copies each selected row's geometry
 * into a new row of toLayerName and runs one undoable CopyOperation. Every other hook returns
 * false and does nothing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.CopyOperation;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class EditCopyFeatureHandler implements IEditHandler {
	private String toLayerName;
	private MapControl mapControl;

	public EditCopyFeatureHandler(MapControl mapControl) {
		this.mapControl = mapControl;
	}

	public void setToLayerName(String toLayerName) {
		this.toLayerName = toLayerName;
	}

	@Override
	public boolean beforeEditCancel() {
		return false;
	}

	@Override
	public boolean beforeEditFinish() {
		return false;
	}

	@Override
	public EditResultType afterEditFinished() {
		// toLayerName must be set before finishing, and the selection is read now rather than when
		// the handler was made. Source attributes are not copied, and this path returns
		// EditSuccessfull even for an empty selection.
		List<DataRow> list = mapControl.getGeoMap().getSelectDataRows();
		List<DataRow> newRows = new ArrayList<>();
		for (DataRow dataRow : list) {
			DataRow newRow = new DataRow(this.toLayerName);
			newRow.setGeometry(dataRow.getGeometry());
			newRows.add(newRow);
		}
		mapControl.getGeoMap().getUndoRedoManager()
				.doOperation(new CopyOperation(mapControl, newRows));
		return EditResultType.EditSuccessfull;
	}

	@Override
	public boolean afterEditCanceled() {
		return false;
	}

	@Override
	public boolean beforeEditRedo() {
		return false;
	}

	@Override
	public boolean beforeEditUndo() {
		return false;
	}

	@Override
	public boolean afterEditUndo() {
		return false;
	}

	@Override
	public boolean afterEditRedo() {
		return false;
	}
}
