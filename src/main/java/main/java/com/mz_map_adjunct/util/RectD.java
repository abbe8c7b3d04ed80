package main.java.com.mz_map_adjunct.util;

/**
 * A rectangle with double edges: left, right, top, bottom, in the order the constructor and
 * reset take them. revise() puts the smaller value in left and top.
 */
public class RectD {
    private double left;
    private double right;
    private double top;
    private double bottom;

    public RectD() {
    }

    public RectD(double left, double right, double top, double bottom) {
        reset(left, right, top, bottom);
    }

    public void reset(double left, double right, double top, double bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * Orders the edges so that left &lt;= right and top &lt;= bottom.
     */
    public void revise() {
        if (left > right) {
            double t = left;
            left = right;
            right = t;
        }
        if (top > bottom) {
            double t = top;
            top = bottom;
            bottom = t;
        }
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public double getWidth() {
        return Math.abs(right - left);
    }

    public double getHeight() {
        return Math.abs(bottom - top);
    }
}
