/*
 * Immutable node entry: an integer sequence id and an x/y pair, fixed at construction. Nothing
 * checks that ids are unique or consecutive.
 */
package main.cn.dradavo.mapzone.map_controls.gis.bean;

/**
 * 节点列表中的一个节点：序号与坐标
 */
public class SelectNodeDescribeBean {
    private final int id;
    private final double x;
    private final double y;

    public SelectNodeDescribeBean(int id, double x, double y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
