/*
 * Immutable coordinate pair. The constructor takes latitude before longitude, which is the reverse
 * of GeoJSON's longitude-first array order.
 */
package main.cn.dradavo.mapzone.map_controls.geojson;

/**
 * GeoJSON 坐标：纬度、经度
 */
public class Position {
    private final double latitude;
    private final double longitude;

    public Position(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
