/*
 * Rings are added through the list that getRings returns. Their order carries meaning, so the
 * outer ring must be added first.
 */
package main.cn.dradavo.mapzone.map_controls.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * GeoJSON 面：外环在前，其后为内环
 */
public class Polygon extends Geometry {
    private final List<Ring> rings = new ArrayList<Ring>();

    public List<Ring> getRings() {
        return rings;
    }
}
