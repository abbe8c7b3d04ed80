/*
 * Receives collected points, one method per source: finger down, tap, free-hand drag, a single or
 * streamed GPS fix, and typed coordinates. Only the free-hand call passes a PointF delta instead
 * of a GeoPoint.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import android.graphics.PointF;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

/**
 * 点采集的接收者：手指按下、点击、拖动，GPS单点与连续点，手输坐标
 */
public interface IPointCollectorListener {
    void onDown(GeoPoint mapPoint);

    void onScreenTouchPointInput(GeoPoint geoPoint);

    void onScreenFreeHandDeltaInput(PointF ptDelta);

    void onGPSPointInput(GeoPoint geoPoint);

    void onGPSStreamPointInput(GeoPoint geoPoint);

    void onXYPointInput(GeoPoint geoPoint);
}
