/*
 * Merges the map's selected rows into one. It checks that there are at least two and that all come
 * from one table, unions their geometries, writes the union into the row whose id equals mergeid,
 * and deletes the rest from the database. Clones of the rows, taken before any change, are handed
 * with the updated row to a MergeOperation given to the undo/redo manager.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.MergeOperation;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 合并功能  直接操作数据库进行数据合并
 */
public class MergeCommand {
	
	private MapControl mapControl;

	/**
	 * Id of the row that keeps the merged geometry; it must be set through the constructor or
	 * setMergeid before mergeFinished, or the merge is refused.
	 */
	private String mergeid;

	public MergeCommand(MapControl mapControl) {
		this.mapControl = mapControl;
	}

	public MergeCommand(MapControl mapControl, String mergeid) {
		this.mapControl = mapControl;
		this.mergeid = mergeid;
	}

	public boolean mergeFinished() {
		// 获取所有选择DataRow
		List<DataRow> dataRows = mapControl.getGeoMap().getSelectDataRows();
		if (dataRows == null) {
			return false;
		}
		// Cloned before any geometry is changed, so the operation built below holds the rows as
		// they were before the merge.
		List<DataRow> dataRow = cloneRows(dataRows);
		IGeometry newGeo = null;
		if (dataRows.size() < 2) {
			return false;
		}
		String tbName = dataRows.get(0).getTableName();
		for (DataRow dataRow_z : dataRows) {
			if (!dataRow_z.getTableName().equals(tbName)) {
				return false;
			}
		}

		// Folds the geometries in selection order: for rows A, B and C the result is
		// Union(Union(A, B), C).
		for (int i = 0; i < dataRows.size(); i++) {
			if (i == 0) {
				newGeo = (IGeometry) dataRows.get(0).getGeometry();
			} else {
				// 合并通过原始数据
				newGeo = SpatialAnylize.Union(newGeo, (IGeometry) dataRows.get(i).getGeometry());
			}
		}
		boolean hasMergeRow = false;
		for (DataRow row : dataRows) {
			if (row.getId().equals(mergeid)) {
				hasMergeRow = true;
			}
		}
		if (!hasMergeRow) {
			return false;
		}
		for (int j = 0; j < dataRows.size(); j++) {
			// Only the row whose id equals mergeid keeps the union and is saved. Every other row
			// is deleted. If mergeid is null or matches no row, nothing is written and false is
			// returned.
			if (dataRows.get(j).getId().equals(mergeid)) {
				dataRows.get(j).setGeometry(newGeo);
				dataRows.get(j).save();
				List<DataRow> updateRow = new ArrayList<>();
				updateRow.add(dataRows.get(j));
				mapControl.getGeoMap().getUndoRedoManager().doOperation(new MergeOperation(mapControl, dataRow, updateRow));
			} else {
				dataRows.get(j).setGeometry(null);
				dataRows.get(j).deleteInDB();
			}
		}
		return true;
	}

	private List<DataRow> cloneRows(List<DataRow> dataRows) {
		List<DataRow> cloneRows = new ArrayList<DataRow>();
		for (DataRow dataRow : dataRows) {
			DataRow cdataRow = dataRow.cloneThis();
			cdataRow.setGeometry(dataRow.getGeometry());
			cloneRows.add(cdataRow);
		}
		return cloneRows;
	}

	public void setMergeid(String mergeid) {
		this.mergeid = mergeid;
	}

}
