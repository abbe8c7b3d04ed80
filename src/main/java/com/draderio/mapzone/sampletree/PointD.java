/*
 * Mutable double-precision 2-D point; setXY replaces both coordinates in one call.
 */
package com.draderio.mapzone.sampletree;

/**
 * 双精度的二维点（地图坐标或屏幕坐标）
 */
public class PointD {
    private double x;
    private double y;

    /**
     * Leaves the point at (0, 0).
     */
    public PointD() {
    }

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setXY(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
