/*
 * Line geometry held as an ordered list of positions. MultiPoint and Ring reuse it, and
 * getPositions exposes the live list.
 */
package main.cn.dradavo.mapzone.map_controls.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * GeoJSON 线：坐标序列
 */
public class LineString extends Geometry {
    private final List<Position> positions = new ArrayList<Position>();

    public void addPosition(Position position) {
        positions.add(position);
    }

    public List<Position> getPositions() {
        return positions;
    }
}
