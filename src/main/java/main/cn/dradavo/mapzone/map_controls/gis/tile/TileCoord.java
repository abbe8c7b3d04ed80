/*
 * A tile's extent in map units as four public, mutable doubles; getTileScreenRect reads its
 * left-bottom and right-top corners.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**
 * 一张瓦片的地图坐标范围（top 为 y 的小值，bottom 为 y 的大值）
 */
public class TileCoord {
    public double left;
    public double right;
    public double top;
    public double bottom;

    public TileCoord(double left, double right, double top, double bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
