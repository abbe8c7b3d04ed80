/*
 * A point with double x and y, set together by setXY.
 */
package com.calvira.dradavo.bean;

/**
 * 双精度坐标点
 */
public class PointD {

    private double x;
    private double y;

    public void setXY(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
