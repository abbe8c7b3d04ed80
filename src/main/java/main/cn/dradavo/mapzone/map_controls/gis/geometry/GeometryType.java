/*
 * Unknown is declared first, so its ordinal is 0. Reordering the constants would shift every
 * ordinal.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

/**
 * 图形对象类型
 */
public enum GeometryType {
	GeometryTypeUnknown,
	GeometryTypePoint,
	GeometryTypeMultiPoint,
	GeometryTypePolyline,
	GeometryTypeMultiPolyline,
	GeometryTypePolygon,
	GeometryTypeMultiPolygon
}
