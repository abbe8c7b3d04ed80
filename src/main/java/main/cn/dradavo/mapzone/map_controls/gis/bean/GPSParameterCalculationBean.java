/*
 * Mutable pair of matched points, one source and one target, forming one sample for a parameter
 * calculation. Both points stay null until their setters are called.
 */
package main.cn.dradavo.mapzone.map_controls.gis.bean;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

/**
 * 参数计算的一对同名点：源坐标点与目标坐标点
 */
public class GPSParameterCalculationBean {
    private GeoPoint formGeoPoints;
    private GeoPoint toGeoPoints;

    public GeoPoint getFormGeoPoints() {
        return formGeoPoints;
    }

    public void setFormGeoPoints(GeoPoint formGeoPoints) {
        this.formGeoPoints = formGeoPoints;
    }

    public GeoPoint getToGeoPoints() {
        return toGeoPoints;
    }

    public void setToGeoPoints(GeoPoint toGeoPoints) {
        this.toGeoPoints = toGeoPoints;
    }
}
