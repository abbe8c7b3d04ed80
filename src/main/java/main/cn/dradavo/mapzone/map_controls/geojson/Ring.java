package main.cn.dradavo.mapzone.map_controls.geojson;

/**
 * GeoJSON 环：首尾相接的线
 */
public class Ring extends LineString {
}
