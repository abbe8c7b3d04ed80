/*
 * A mutable pair of double coordinates with a copying clone and an "x,y" text form.
 */
package main.java.com.mz_map_adjunct.util;

/**
 * A point with double coordinates (map or photo corner).
 */
public class PointD implements Cloneable {
    private double x;
    private double y;

    public PointD() {
    }

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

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

    public void setXY(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public PointD clone() {
        // A new point is built instead of calling super.clone, so no CloneNotSupportedException
        // has to be handled.
        return new PointD(x, y);
    }

    @Override
    public String toString() {
        // No space follows the comma; (1.5, 2) prints as "1.5,2.0".
        return x + "," + y;
    }
}
