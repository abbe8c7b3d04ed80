/*
 * Draws history track lines over the map with one shared polyline symbol in lineColor.
 * addHistoryTrackFile turns each point list into a source GeoLine in lstLine and a display copy in
 * lstDisplayLine at the same index. Each draw refreshes every display copy from its source, passes
 * it through GeometryUtils.extractPolyline at the current view resolution, and then draws all the
 * copies. The constructor also registers the layer with the map's GPS provider for location
 * callbacks.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;

import com.calvira.dradavo.Interface.MzLocationCallBack;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackStreamFile;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class TileXiaoBanScopeOverlayLayer extends VectorLayer implements MzLocationCallBack {
	public MapControl mapControl;
	
    /**
     * Source lines keep the full track points. lstDisplayLine must keep the same length and order,
     * because draw pairs the two lists by index.
     */
    List<GeoLine> lstLine = new ArrayList<>();
    //绘制用的
    List<GeoLine> lstDisplayLine = new ArrayList<>();

    ArrayList<GeoPoint> geoPoints = new ArrayList<>();
    List<GeoPoint> newGeoPoints = new ArrayList<>();
    //动态绘制轨迹线数据缓存数组，用于减少对象的重复 创建销毁
    double[] reuseMemoryPoints;
    int reuseMemoryPointsCount;
    // 轨迹的线宽
    private float lineWidth = 0.1f;
    /**
     * Copied from lineWidth when the object is built, so it stays 0.1 even if lineWidth changes
     * later.
     */
    private float borderWidth = lineWidth;
    // 可以修改轨迹的颜色
    private int lineColor = Color.argb(0xFF, 0xFF, 0x00, 0x00);
    private TrackManager track;

    private TrackStreamFile trackStreamFile;//任务轨迹文件
    public boolean isGNSSFix = true;

    //默认线符号对象
    private SimplePolylineSymbol polylineSymbol;

    @Override
    public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel iCancel) {

        // Refreshing the display lines first means the drawn geometry always starts from the
        // unchanged source points at the current resolution.
        setLstDisplayGeoLine(canvas, mapViewTransform, iCancel);
        polylineSymbol.setLineColor(lineColor);
        // lineWidth is in millimetres and is converted to pixels on every draw, so 0.1 mm scales
        // with the device's display.
        polylineSymbol.setFillWidth(SymbolUtils.complexToDimensionPixelSize(SymbolUtils.COMPLEX_UNIT_MM, lineWidth));//设置轨迹线的沟边宽
        drawLstDisplayGeoLine(canvas, mapViewTransform, iCancel);

    }

    public TileXiaoBanScopeOverlayLayer(MapControl mapControl) {
        this.mapControl = mapControl;
        // Registration happens in the constructor, so the map's GPS location provider must already
        // exist when this layer is created.
        mapControl.getGeoMap().getGpsLocationProvider().registerCallBack(this);
        //默认符号对象
        this.polylineSymbol = new SimplePolylineSymbol(lineWidth, lineColor, true, borderWidth, lineColor);
        trackStreamFile = new TrackStreamFile();
        track = TrackManager.getInstance();
    }

    public void addHistoryTrackFile(ArrayList<GeoPoint> points) {
        // Each call appends a new line and keeps the earlier ones, while geoPoints holds only the
        // latest list.
        this.geoPoints = points;
        addGeoLine(points);
    }

    private void addGeoLine(final List<GeoPoint> points) {

        this.reuseMemoryPoints = new double[points.size() * 2];
        // Point i / 2 fills slots i and i + 1. An empty list gives a zero-length array and a line
        // with no points.
        for (int i = 0; i < points.size() * 2; i += 2) {
            this.reuseMemoryPoints[i] = points.get(i / 2).getX();
            this.reuseMemoryPoints[i + 1] = points.get(i / 2).getY();
        }
        this.reuseMemoryPointsCount = points.size();
        // Both lines are always created in CGCS2000, whatever coordinate system the GeoPoints
        // carry.
        GeoLine gl = new GeoLine(CoordinateSystem.createCGCS2000());

        gl.replaceAllPoints(this.reuseMemoryPointsCount, this.reuseMemoryPoints);
        lstLine.add(gl);

        GeoLine gld = new GeoLine(CoordinateSystem.createCGCS2000());
        // The display line is seeded from gl's own point array and count, not from the input list.
        this.reuseMemoryPointsCount = gl.getPointCount();
        this.reuseMemoryPoints = gl.getPoints();
        gld.replaceAllPoints(this.reuseMemoryPointsCount, this.reuseMemoryPoints);
        lstDisplayLine.add(gld);

    }

    private void setLstDisplayGeoLine(Canvas canvas, MapViewTransform viewTransform, ICancel iCancel) {
        GeoLine gl;
        GeoLine gld;
        for (int i = 0; i < lstLine.size(); i++) {
            gl = lstLine.get(i);
            gld = lstDisplayLine.get(i);
            this.reuseMemoryPoints = gl.getPoints();
            this.reuseMemoryPointsCount = gl.getPointCount();
            gld.replaceAllPoints(this.reuseMemoryPointsCount, this.reuseMemoryPoints);
            // Any change that extractPolyline makes applies to gld only, and the next draw
            // overwrites gld from gl, so this loop never alters the source line.
            GeometryUtils.extractPolyline(gld, viewTransform.getResolution(), 2.5);
        }
    }

    private void drawLstDisplayGeoLine(Canvas canvas, MapViewTransform viewTransform, ICancel iCancel) {
        for (int i = 0; i < lstDisplayLine.size(); i++) {
            this.polylineSymbol.draw(lstDisplayLine.get(i), canvas, viewTransform);
        }
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return null;
    }

    @Override
    public boolean getProjectable() {
        return false;
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }

    @Override
    public List<MapSelectedObject> mapSelect(Envelope env, SelectMode mode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope env) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF point) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF point) {
        return null;
    }

    /**
     * 位置状态回调事件
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * 位置渠道可用时的回调事件
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * 位置渠道不可用时的回调事件
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * GPS位置变化回调事件
     */
    @Override
    public void locationChanged(Location location) {

    }

    /**
     * GP位置状态变化回调事件
     */
    @Override
    public void gpsStatusChanged(int event, int svcount) {

    }

    /**
     * GP信息语句变化回调事件
     */
    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {

    }

}
