/*
 * Multi-polygon held as a live list of polygons, filled through the list that getPolygons returns.
 */
package main.cn.dradavo.mapzone.map_controls.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * GeoJSON 多面
 */
public class MultiPolygon extends Geometry {
    private final List<Polygon> polygons = new ArrayList<Polygon>();

    public List<Polygon> getPolygons() {
        return polygons;
    }
}
