/*
 * Describes a feature picked on a map layer by its record id and touch point. Each call fetches
 * the description and geometry fresh by querying the layer's table for the row whose PK_UID equals
 * the id, then uses the first row. Non-feature layers give an empty description and no geometry.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;

public class LayerPickObject extends PickObject {

	private ILayer layer;
	private String id;
	private GeoPoint touchPoint;
	public LayerPickObject(ILayer layer, String id, GeoPoint touchPoint) {
		this.layer = layer;
		this.id = id;
		this.touchPoint = touchPoint;
	}

	@Override
	public Object getContainer() {
		return layer;
	}

	@Override
	public String getContainerName() {
		// A pick without a layer reports an empty name.
		return layer != null ? layer.getName() : "";
	}

	@Override
	public String getDescription() {
		if (layer instanceof FeatureLayer) {
			FeatureLayer featureLayer = (FeatureLayer) layer;
			Table table = featureLayer.getTable();
			if (table == null) return "数据异常";
			// The id goes unquoted into the filter, so it is expected to be the numeric key as
			// text.
			RecordSet rs = table.Query("*", "PK_UID = " + id);
			if (rs.get(0) == null) return "数据异常";
			IFeatureClass featureClass = featureLayer.getFeatureClass();
			Table featureClassTable = null;
			if (featureClass == null) {
				featureClassTable = null;
			} else {
				// The struct comes from the table DataManager holds under the feature class name,
				// not from the layer's own table. A missing class, table or struct returns the
				// fixed error string.
				featureClassTable = DataManager.getInstance().getTable(featureLayer.getFeatureClass().getName());
			}
			Struct struct = featureClassTable != null ? featureClassTable.getStructInfo() : null;
			if (struct != null) {
				return struct.getDescription(rs.get(0));
			} else return "数据异常";
		} else return "";
	}

	@Override
	public GeoPoint getLocation() {
		IGeometry geometry = getGeometry();
		// Returns the centre of the geometry's bounding envelope, which need not lie on the
		// geometry itself.
		if (geometry != null) return geometry.getEnvelope().getCentrePoint();
		return null;
	}

	@Override
	public IGeometry getGeometry() {
		// Null for non-feature layers, when the layer has no table, or when no record matches the id.
		if (layer instanceof FeatureLayer) {
			FeatureLayer featureLayer = (FeatureLayer) layer;
			Table table = featureLayer.getTable();
			if (table == null) return null;
			RecordSet rs = table.Query("*", "PK_UID = " + id);
			if (rs.get(0) == null) return null;
			return (IGeometry) rs.get(0).getGeometry();
		}

		return null;
	}

	@Override
	public GeometryDrawable getGeometryDrawable() {
		// The layer is cast to FeatureLayer, so this suits picks on feature layers; the cached
		// drawable is looked up by the record id.
		return ((FeatureLayer) layer).getGeometryDrawablesCache().get(getID());
	}

	public String getID() {
		return id;
	}

	public GeoPoint getMotionPoint() {
		return touchPoint;
	}
	
}
