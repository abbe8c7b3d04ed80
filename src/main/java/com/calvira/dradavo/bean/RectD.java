/*
 * Holds a rectangle's four double bounds.
 */
package com.calvira.dradavo.bean;

/**
 * 双精度矩形范围
 */
public class RectD {

    private double xMin;
    private double yMin;
    private double xMax;
    private double yMax;

    /**
     * Stores the bounds as given, with no check that xMin is at most xMax or yMin at most yMax.
     */
    public void reset(double xMin, double yMin, double xMax, double yMax) {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }
}
