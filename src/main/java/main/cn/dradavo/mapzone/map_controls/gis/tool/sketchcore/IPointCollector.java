/*
 * Source of sketch points: listeners register for points, ask for a single GPS or typed XY point,
 * or open and close a continuous GPS stream; it also gives the map centre and GPS availability.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

/**
 * 点采集器：把地图手势、GPS与手输坐标转成点交给接收者
 */
public interface IPointCollector {
    void addListener(IPointCollectorListener listener);

    void removeListener(IPointCollectorListener listener);

    void requestGPSPoint(IPointCollectorListener listener);

    void requestXYInputPoint(IPointCollectorListener listener);

    GeoPoint getMapCenterPoint();

    boolean isGPSAvailable();

    void openGPSStreamPoint(IPointCollectorListener listener);

    void closeGPSStreanPoint(IPointCollectorListener listener);
}
