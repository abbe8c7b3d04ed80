/*
 * Read-only access to a coordinate in latitude and longitude.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.api;

/**
 * 经纬度坐标
 */
public interface ILatLng {
    double getLatitude();

    double getLongitude();
}
