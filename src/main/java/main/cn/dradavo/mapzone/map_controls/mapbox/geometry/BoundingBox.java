/*
 * Immutable box given by its four edges. The constructor order is north, east, south, west.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.geometry;

/**
 * 经纬度范围：北、东、南、西
 */
public class BoundingBox {
    private final double north;
    private final double east;
    private final double south;
    private final double west;

    public BoundingBox(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }
}
