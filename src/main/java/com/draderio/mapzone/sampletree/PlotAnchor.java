/*
 * Immutable anchor point of the sample-plot map, holding a string id and map x and y coordinates
 * that are set once in the constructor.
 */
package com.draderio.mapzone.sampletree;

/**
 * 样地图上的定位点（原点）：编号与地图坐标
 */
public class PlotAnchor {
    private final String id;
    private final double x;
    private final double y;

    public PlotAnchor(String id, double x, double y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public String getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
