package main.cn.dradavo.mapzone.map_controls.geojson;

/**
 * GeoJSON 图形
 */
public abstract class Geometry {
}
