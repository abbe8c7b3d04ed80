/*
 * Immutable ILatLng holding a latitude and a longitude in degrees.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.geometry;

import main.cn.dradavo.mapzone.map_controls.mapbox.api.ILatLng;

/**
 * 经纬度坐标（度）
 */
public class LatLng implements ILatLng {
    private final double latitude;
    private final double longitude;

    /**
     * Latitude comes first; swapping the arguments silently swaps the axes.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }
}
