package com.zallabex.zmnmodule.bean;

/**
 * One position of the live location upload: x (longitude), y (latitude), ts (time in ms), sent as
 * JSON.
 */
public class PositionBean {
    private double x;
    private double y;
    private long ts;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
