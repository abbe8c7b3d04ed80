package com.lorvetec.api.drone;

/**
 * A plane point: x is the longitude (or easting), y the latitude (or northing).
 */
public class Point2D {
    double x;
    double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
