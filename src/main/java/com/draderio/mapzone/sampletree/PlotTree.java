/*
 * Mutable record for one sample tree on the plot map: a fixed id, map coordinates that setXY can
 * move, the id of the anchor it belongs to, and the DataRow holding its attributes. The anchor id
 * and row stay null until they are set.
 */
package com.draderio.mapzone.sampletree;

import com.draderio.mapzone.data.core.DataRow;

/**
 * 样地图上的一株样木：编号、地图坐标、所属定位点、对应的数据行
 */
public class PlotTree {
    private final int id;
    private double x;
    private double y;
    private String anchorId;
    private DataRow dataRow;

    public PlotTree(int id, double x, double y) {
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

    public void setXY(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public DataRow getDataRow() {
        return dataRow;
    }

    public void setDataRow(DataRow dataRow) {
        this.dataRow = dataRow;
    }
}
