/*
 * Two units a coordinate can use: angular degrees or linear meters.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

/**
 * 坐标单位
 */
public enum CoordinateUnit {
    Degree,
    Meter
}
