/*
 * Holds the state for splitting the first feature selected on the map. The constructor takes that
 * feature's row and keeps a snapshot of it with its geometry. Among the split pieces, the one
 * whose area (for polygons) or length (for lines) equals the largest becomes the original row's
 * new geometry. Every other piece becomes a new row with copied attributes, gathered in newRows.
 * The edit lifecycle hooks return fixed values, and afterEditFinished always reports success.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSelectSplitFeatureHandler implements IEditHandler {
	private IGeometry newGeometry;
	private String[] newObjectId;
	private FeatureLayer layer;
	private MapControl mapControl;
	private DataRow originalDataRow;
	private IGeometry geo;
	private List<DataRow> newRows;
	private DataRow oldDataRow;

	/**
	 * Requires at least one selected object on the map, and only the first is used. oldDataRow is
	 * a clone with its geometry set explicitly, so it keeps the row's attributes and geometry from
	 * before any split result is written to originalDataRow.
	 */
	public EditSelectSplitFeatureHandler(MapControl mapControl,FeatureLayer selectFeature) {
		this.layer = selectFeature;
		this.mapControl = mapControl;
		List<MapSelectedObject> mapSelectedObjects = mapControl.getGeoMap().getMapSelectedObjects();
		this.originalDataRow = mapSelectedObjects.get(0).getDataRow();
		this.oldDataRow = originalDataRow.cloneThis();
		this.oldDataRow.setGeometry(originalDataRow.getGeometry());
		this.geo= (IGeometry) originalDataRow.getGeometry();
		this.newRows = new ArrayList<>();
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
	public boolean beforeEditRedo() {
		return false;
	}

	@Override
	public boolean afterEditRedo() {
		return false;
	}

	@Override
	public boolean beforeEditCancel() {
		return false;
	}

	@Override
	public boolean afterEditCanceled() {
		return false;
	}

	@Override
	public boolean beforeEditFinish() {
		return false;
	}

	@Override
	public EditResultType afterEditFinished() {
		return EditResultType.EditSuccessfull;
	}



	/**
	 * 获取面数据中最大的面积
	 */
	private double getMaxArea(List<IGeometry>geoList){
		// Starts at 0, so an empty list, or one with no polygon pieces, yields 0. Both polygon
		// kinds are measured with ZoneType3; for pieces of 12.5 and 40 the result is 40.
		double maxArea = 0D;
		for (IGeometry geo : geoList) {
			if(geo instanceof GeoMultiPolygon) {
				GeoMultiPolygon geomultipolygon = (GeoMultiPolygon) geo;
				if(geomultipolygon.getAreaEx(ZoneType.ZoneType3)>maxArea)
					maxArea = geomultipolygon.getAreaEx(ZoneType.ZoneType3);
			}
			if(geo instanceof  GeoPolygon) {
				GeoPolygon geopolygon = (GeoPolygon) geo;
				if(geopolygon.getAreaEx(ZoneType.ZoneType3)>maxArea)
					maxArea = geopolygon.getAreaEx(ZoneType.ZoneType3);
			}
		}
		return maxArea;
	}

	/**
	 * Rebuilds geo and the snapshot from originalDataRow's current geometry, which is already the
	 * largest piece if a split result has been written to it, and drops the list of new rows.
	 */
	private void reset(){
		this.newRows = null;
		this.geo = (IGeometry) this.originalDataRow.getGeometry();
		this.oldDataRow = this.originalDataRow.cloneThis();
		this.oldDataRow.setGeometry(this.geo);
	}

	/**
	 * 构建DataRow对象   更新原DataRow对象   获取原DataRow的Geo
	 * @param maxGeoValue	周长或面积最大值
	 * @param geo			当前选择面的Geo
	 * @param currentValues	当前选择面的周长或面积
	 */
	private void createResultDataRow(double maxGeoValue,IGeometry geo,double currentValues) {
		// The comparison is exact on doubles, so maxGeoValue must come from the same measure of
		// the same pieces. With pieces of 40, 12.5 and 40, both 40 pieces are set on the original
		// row in turn, the later one stays, and only the 12.5 piece becomes a new row.
		if(currentValues == maxGeoValue){
			this.originalDataRow.setGeometry(geo);
			this.newGeometry = geo;
		} else {
			// Each smaller piece becomes a row in the same table, carrying the original attributes
			// without its two key fields.
			DataRow dataRow = new DataRow(this.originalDataRow.getTableName());
			JSONObject json = this.getOriginalJson();
			dataRow.setJSON(json);
			dataRow.setGeometry(geo);
			this.newRows.add(dataRow);
		}
	}

	/**
	 * Follows the same rule as createResultDataRow, with length in place of area as the measure of
	 * the pieces.
	 */
	private void createLineResultDataRow(double maxGeoValue,IGeometry geo,double currentValues) {
		if(currentValues == maxGeoValue){
			this.originalDataRow.setGeometry(geo);
			this.newGeometry = geo;
		} else {
			DataRow dataRow = new DataRow(this.originalDataRow.getTableName());
			JSONObject json = this.getOriginalJson();
			dataRow.setJSON(json);
			dataRow.setGeometry(geo);
			this.newRows.add(dataRow);
		}
	}

	// 复制原始图斑的json，并删掉其中的pk_uid、mzguid字段
	private JSONObject getOriginalJson() {
		JSONObject json = this.originalDataRow.getJSON();
		try {
			// Round-tripping through a string yields a separate object, so removing the keys
			// leaves the original row's JSON as it was. If parsing fails, the error is saved and
			// the object from getJSON is returned without the removals.
			json = new JSONObject(json.toString());
			json.remove("pk_uid");
			json.remove("mzguid");
		} catch (JSONException e) {
			MapControl.saveError(e);
		}
		return json;
	}

	/**
	 * 获取线数据中最大的长度
	 */
	private double getMaxLength(List<IGeometry>geoList) {
		// Starts at 0 like getMaxArea, and counts both single and multi lines, measured with
		// getLength.
		double maxLength = 0D;
		for (IGeometry geo : geoList) {
			if (geo instanceof GeoLine) {
				GeoLine geoLine = (GeoLine) geo;
				if(geoLine.getLength() > maxLength)
					maxLength = geoLine.getLength();
			}
			if (geo instanceof GeoMultiLine) {
				GeoMultiLine geoMultiLine = (GeoMultiLine) geo;
				if(geoMultiLine.getLength() > maxLength)
					maxLength = geoMultiLine.getLength();
			}
		}
		return maxLength;
	}

	private boolean beforeEditOperation(Table updateTable, List<DataRow> dataRows) {
		return false;
	}

	private void beforeSaveEditOption(Table updateTable, ArrayList<DataRow> newDataRows,
									  ArrayList<DataRow> changeDataRows, List<DataRow> deleteDataRows) {};
	private void afterSaveEditOption(Table updateTable, ArrayList<DataRow> newDataRows,
								 ArrayList<DataRow> changeDataRows) {};

	private void setNewObjectId(){
	};

}
