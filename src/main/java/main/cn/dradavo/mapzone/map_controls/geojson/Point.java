/*
 * Point geometry holding one position, set once at construction and never checked for null.
 */
package main.cn.dradavo.mapzone.map_controls.geojson;

/**
 * GeoJSON 点
 */
public class Point extends Geometry {
    private final Position position;

    public Point(Position position) {
        this.position = position;
    }

    public Position getPosition() {
        return position;
    }
}
