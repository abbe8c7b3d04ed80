/*
 * The three kinds of shape a sketch can produce: point, polyline and polygon.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

/**
 * 勾绘的图形类型
 */
public enum SketchGeometryType {
    SketchSimplePoint,
    SketchSimplePolyline,
    SketchSimplePolygon
}
