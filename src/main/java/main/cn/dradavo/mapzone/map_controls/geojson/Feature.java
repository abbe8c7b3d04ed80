/*
 * Wraps a single GeoJSON geometry, fixed at construction and possibly null, with no properties.
 */
package main.cn.dradavo.mapzone.map_controls.geojson;

/**
 * GeoJSON 要素
 */
public class Feature {
    private final Geometry geometry;

    public Feature(Geometry geometry) {
        this.geometry = geometry;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
