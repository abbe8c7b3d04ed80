package main.cn.dradavo.mapzone.map_controls.geojson;

/**
 * GeoJSON 多点
 */
public class MultiPoint extends LineString {
}
