/*
 * Immutable rectangle given by its minimum and maximum coordinates. The constructor does not check
 * that each min is below its max, so values are stored exactly as passed.
 */
package com.draderio.mapzone.data.core;

/**
 * 查询范围（矩形）
 */
public class GISBox {
    private double xMin;
    private double yMin;
    private double xMax;
    private double yMax;

    public GISBox(double xMin, double yMin, double xMax, double yMax) {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    public double getxMin() {
        return xMin;
    }

    public double getyMin() {
        return yMin;
    }

    public double getxMax() {
        return xMax;
    }

    public double getyMax() {
        return yMax;
    }
}
