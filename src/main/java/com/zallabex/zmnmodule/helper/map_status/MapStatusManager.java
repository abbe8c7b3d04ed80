/*
 * Holds the app's current location state in one lazily created shared instance: an address string,
 * a GPS longitude/latitude pair and a Baidu longitude/latitude pair. Each coordinate holds -1
 * until a setter writes it. The getters and setters read and write the fields with no checks.
 * getChinaRange builds a fresh WGS84 envelope from fixed bounds on every call.
 */
package com.zallabex.zmnmodule.helper.map_status;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class MapStatusManager {
    private static MapStatusManager mapStatusManager;

    //当前地址字符串
    private String currentAddressInfo;
    //当前的gpsx 经度
    private double gpsx = -1;
    //当前的gpsy 纬度
    private double gpsy = -1;

    //当前的百度经度 经度
    private double baiduLon = -1;
    //当前的百度纬度 纬度
    private double baiduLat = -1;

    private MapStatusManager() {

    }

    public static MapStatusManager getInstance() {
        // The outer null test skips locking once the instance exists; the inner test, run under
        // the class lock, stops two racing first callers from each creating an instance.
        if (mapStatusManager == null) {
            synchronized (MapStatusManager.class) {
                if (mapStatusManager == null) {
                    mapStatusManager = new MapStatusManager();
                }
            }
        }
        return mapStatusManager;
    }

    public String getCurrentAddressInfo() {
        return currentAddressInfo;
    }

    public void setCurrentAddressInfo(String currentAddressInfo) {
        this.currentAddressInfo = currentAddressInfo;
    }

    public double getGpsx() {
        return gpsx;
    }

    public void setGpsx(double gpsx) {
        this.gpsx = gpsx;
    }

    public double getGpsy() {
        return gpsy;
    }

    public void setGpsy(double gpsy) {
        this.gpsy = gpsy;
    }

    public double getBaiduLon() {
        return baiduLon;
    }

    public void setBaiduLon(double baiduLon) {
        this.baiduLon = baiduLon;
    }

    public double getBaiduLat() {
        return baiduLat;
    }

    public void setBaiduLat(double baiduLat) {
        this.baiduLat = baiduLat;
    }

    /**
     * 获取中国范围
     */
    public Envelope getChinaRange() {
        // A new envelope is built on every call, so a caller can change the returned one without
        // affecting later results.
        Envelope envelope = new Envelope(CoordinateSystem.createWGS84());
        //中国地图范围
        double minX = 73.635679;
        double minY = 4.021766;
        double maxX = 135.744953;
        double maxY = 53.684336;
        envelope.setXMin(minX);
        envelope.setYMin(minY);
        envelope.setXMax(maxX);
        envelope.setYMax(maxY);
        return envelope;
    }
}
