/*
 * Records one snap hit: the layer it came from, the feature id, the snapped point and a part
 * index. It can tell whether two hits land on the same feature, and it can compare two coordinate
 * pairs within either a precise or a coarse tolerance.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

/**
 * 图层捕捉目标信息对象
 */
public class SnapInfo {
    public SnapInfo(ILayer layer, String id, GeoPoint snappedPoint, int snappedPartIndex) {
        this.layer = layer;
        this.id = id;
        this.snappedPoint = snappedPoint;
        this.snappedPartIndex = snappedPartIndex;
    }

    private ILayer layer;
    private String id;
    private GeoPoint snappedPoint;
    private int snappedPartIndex = -1;

    public int getSnapPartIndex() {
        return snappedPartIndex;
    }

    public ILayer getLayer() {
        return layer;
    }

    public String getId() {
        return id;
    }

    /**
     * Layers are compared by reference and ids with equals, so two hits are the same target only
     * when both come from the same layer instance. The id must be non-null.
     */
    public boolean isSameTarget(SnapInfo info) {
        if (layer == info.layer) { // 同一个图层
            if (id.equals(info.id)) { // 同一个目标
                return true;
            }
        }

        return false;
    }


    public GeoPoint getSnapPoint() {
        return snappedPoint;
    }

    /**
     * This measures the larger of the x and y gaps, not the straight-line distance. For example,
     * gaps of 0.004 and 0.005 give 0.005, which is equal in coarse mode (below 0.006) but not in
     * precise mode (below 1e-9).
     */
    public static boolean snapPointEqual(boolean snapPreferPrecise, double x1, double y1, double x2, double y2) {
        double min;

        if (snapPreferPrecise) {
            min = 1e-9;
        } else {
            min = 0.006;
        }

        return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2)) < min;
    }
}
