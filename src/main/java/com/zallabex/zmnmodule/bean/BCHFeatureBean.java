/*
 * Wraps one geometry with a checked flag that starts false and an area-or-length value that starts
 * at 0.0.
 */
package com.zallabex.zmnmodule.bean;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

public class BCHFeatureBean {
    private IGeometry iGeometry;
    private boolean isCheck = false;
    /**
     * Holds only what the setter stores; nothing here computes it from the geometry.
     */
    private double iGeometryAreaOrLength;
    public BCHFeatureBean(IGeometry iGeometry) {
        this.iGeometry = iGeometry;
    }

    public IGeometry getiGeometry() {
        return iGeometry;
    }

    public void setiGeometry(IGeometry iGeometry) {
        this.iGeometry = iGeometry;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public double getiGeometryAreaOrLength() {
        return iGeometryAreaOrLength;
    }

    public void setiGeometryAreaOrLength(double iGeometryAreaOrLength) {
        this.iGeometryAreaOrLength = iGeometryAreaOrLength;
    }
}
