/*
 * Template description of one map layer: a DTTable plus a geometry type and a coordinate system.
 * toJson writes the name, the alias, a layer type label, the SRID as a string, and the field array
 * from DTTable.fieldsToJson. getSrid and toJson both read the coordinate system, so it must be set
 * by the constructor or by setCoordinateSystem before either is called.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTLayer extends DTTable {
    private GeometryType geometryType;
    private CoordinateSystem coordinateSystem;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("图层名称", getName());
        jsonObject.put("图层别名", getAliasName());
        jsonObject.put("图层类型", getLayerType());
        // The SRID is stored as text, so 4490 becomes "4490".
        jsonObject.put("坐标系统", String.valueOf(coordinateSystem.getSrid()));
        JSONArray fieldsObject = fieldsToJson();
        jsonObject.put("字段", fieldsObject);
        return jsonObject;
    }

    public DTLayer(String name, String aliasName, CoordinateSystem cs, GeometryType geometryType) {
        super(name, aliasName);
        this.coordinateSystem = cs;
        this.geometryType = geometryType;
    }

    public GeometryType getGeometryType() {
        return geometryType;
    }

    /**
     * Single and multi variants share one label. Any other geometry type returns an empty string.
     */
    public String getLayerType() {
        String layerType = "";
        switch (geometryType) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                layerType = "点图层";
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                layerType = "线图层";
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                layerType = "面图层";
                break;
        }
        return layerType;
    }

    public int getSrid() {
        return coordinateSystem.getSrid();
    }

    public void setCoordinateSystem(CoordinateSystem cs) {
        this.coordinateSystem = cs;
    }
}
