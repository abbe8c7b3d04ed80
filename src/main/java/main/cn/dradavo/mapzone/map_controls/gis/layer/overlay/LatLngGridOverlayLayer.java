/*
 * Draws a latitude/longitude grid every 10 degrees on each draw call. It draws 37 meridians, from
 * −180 to 180, each spanning latitudes −80 to 80, and then 17 parallels, from −80 to 80, each
 * spanning the full longitude range. Two WGS84 points are reused for all endpoints. Each line is
 * the straight screen segment between its two projected endpoints. The layer reports no extent or
 * coordinate system and is never selectable.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class LatLngGridOverlayLayer extends ILayer
{
    @Override
    public void draw(Canvas canvas, MapViewTransform transform, ICancel breaker)
    {
        Paint paint = new Paint();
        paint.setARGB(255, 255, 0, 0);
        paint.setStrokeWidth(1);

        // 经纬线的两个端点，循环中复用
        GeoPoint p1 = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
        GeoPoint p2 = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);

        PointF sp1 = new PointF(0, 0);
        PointF sp2 = new PointF(0, 0);
        double lng = -180;
        double lat = -80;
        // 经度 绘制经线 以10为单位 步进1进行循环
        for (int i = -180; i <= 180; i++) {
            if (i % 10 == 0) {
                if (i>0) {
                    paint.setARGB(255, 255, 255, 0);
                }else{
                    paint.setARGB(255, 255, 255, 0);
                }

                // The width of 2 stays on the paint, so the parallels drawn later also use it.
                paint.setStrokeWidth(2);
                lng = i;

                // 纬线范围-80～80
                lat = 80;
                p1.setX(lng);
                p1.setY(lat);
                lat = -80;
                p2.setX(lng);
                p2.setY(lat);

                DrawLine(canvas, paint, p1, p2, sp1, sp2, transform);
            }
        }

        // 纬度
        for (int i = -80; i <= 80; i++) {

            // Parallels use the same yellow at half opacity (alpha 128).
            if (i % 10 == 0) {
                if (i>0) {
                    paint.setARGB(128, 255, 255, 0);
                }else{
                    paint.setARGB(128, 255, 255, 0);
                }

                // 经度范围 -180~180
                lng = -180;
                p1.setX(lng);
                lat = i;
                p1.setY(lat);
                lng = 180;
                p2.setX(lng);
                lat = i;
                p2.setY(lat);

                DrawLine(canvas, paint, p1, p2, sp1, sp2, transform);
            }
        }
    }

    /**
     * Converts both endpoints to screen coordinates and draws one straight segment, so the line
     * follows no curve between them.
     */
    private void DrawLine(Canvas canvas, Paint paint,GeoPoint p1,GeoPoint p2,
                          PointF sp1,PointF sp2,MapViewTransform transform)
    {
        // 地图坐标换算为屏幕坐标
        PointF point = transform.mapPoint2ScreenPoint(p1);
        sp1.x = point.x ;
        sp1.y = point.y ;

        point = transform.mapPoint2ScreenPoint(p2);
        sp2.x = point.x ;
        sp2.y = point.y ;

        canvas.drawLine(sp1.x, sp1.y, sp2.x, sp2.y, paint);
    }

    @Override
    public Envelope getEnvelope()
    {
        return null;
    }

    @Override
    public CoordinateSystem getCoordinateSystem()
    {
        return null;
    }

    @Override
    public boolean getProjectable()
    {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * Ignores the value, so isSelectable always stays false.
     */
    @Override
    public void setIsSelectable(boolean value) {

    }

}
