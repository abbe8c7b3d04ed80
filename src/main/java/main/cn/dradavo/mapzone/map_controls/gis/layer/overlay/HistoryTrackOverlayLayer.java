/*
 * Draws saved GPS tracks as red polylines over the map, and can shift them by the live GPS offset.
 * addHistoryTrackFile loads a file's points, builds a pair of lines from them and keeps the
 * unshifted points in lstGeoPoints. Each location callback calls resetHistoryTrackPointsOnGNSSFix,
 * which rebuilds every pair from those stored points, shifted or not, when auto-fixing starts or
 * stops. Lines are held in two lists matched by index: lstLine keeps full detail and
 * lstDisplayLine is re-thinned from it on every draw before painting.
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
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackStreamFile;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class HistoryTrackOverlayLayer extends VectorLayer implements MzLocationCallBack {
    public MapControl mapControl;
    // 需要实时显示的轨迹GeoLine
    public List<GeoLine> lstLine = new ArrayList<>();
    public List<GeoLine> lstDisplayLine = new ArrayList<GeoLine>();

    // 复用的double点数组
    double[] reuseMemoryPoints;
    /**
     * Point count for reuseMemoryPoints; the array holds x,y pairs, so its length is twice this
     * count.
     */
    int reuseMemoryPointsCount;
    private TrackStreamFile trackStreamFile;
    private TrackManager track;
    public ArrayList<GeoPoint> geoPoints = new ArrayList<>();
    // Original points of every loaded file, in load order.
    private List<ArrayList<GeoPoint>> lstGeoPoints = new ArrayList<>();
    /**
     * Scratch list that getGeoPointByGPSAutoFix clears and refills on each call, so its contents
     * last only until the next call.
     */
    public List<GeoPoint> newGeoPoints = new ArrayList<>();

    public SimplePolylineSymbol polylineSymbol;
    private float borderWidth = 0.1f;
    private float lineWidth = borderWidth;
    private int lineColor = Color.argb(255,255,0,0);
    /**
     * True while the drawn lines use unshifted points; false while they carry the GPS offset.
     */
    public boolean isGNSSFix = true;

    /**
     * Registers for location callbacks first, so every fix from then on can switch the offset
     * mode.
     */
    public HistoryTrackOverlayLayer(MapControl mapControl) {
        this.mapControl = mapControl;
        mapControl.getGeoMap().getGpsLocationProvider().registerCallBack(this);

        polylineSymbol = new SimplePolylineSymbol(lineWidth,
                lineColor, true, borderWidth, lineColor);
        trackStreamFile = new TrackStreamFile();
        track = TrackManager.getInstance();
    }

    public void addHistoryTrackFile(String filePath){
        // Replaces geoPoints, which getGeoPointByGPSAutoFix reads, with the new file's points.
        geoPoints = (ArrayList) track.queryTrackPoints(filePath);
        addGeoLine(isGNSSFix ? geoPoints : getGeoPointByGPSAutoFix());
        lstGeoPoints.add(geoPoints);
    }

    public void resetHistoryTrackPointsOnGNSSFix(){
        // Runs only when auto-fixing has started and the lines are still unshifted; it rebuilds
        // every track with the offset applied.
        if (isGNSSFix && GpsLocationProvider.isInGPSAutoFixing()){
            reuseMemoryPointsCount = 0;
            lstLine.clear();
            lstDisplayLine.clear();
            if (reuseMemoryPoints != null && reuseMemoryPoints.length > 0) {
                reuseMemoryPoints = null;
            }
            // getGeoPointByGPSAutoFix reads the geoPoints field, so each stored list is assigned
            // to it in turn and the previous value is restored afterwards.
            ArrayList<GeoPoint> lastGeoPoints = geoPoints;
            for (ArrayList<GeoPoint> points : lstGeoPoints) {
                geoPoints = points;
                addGeoLine(getGeoPointByGPSAutoFix());
            }
            geoPoints = lastGeoPoints;
            isGNSSFix = false;
            mapControl.refreshByCache();
        }
        // Runs only when auto-fixing has stopped while the lines are shifted; it rebuilds them
        // from the raw stored points.
        if (!GpsLocationProvider.isInGPSAutoFixing() && !isGNSSFix){
            reuseMemoryPointsCount = 0;
            lstLine.clear();
            lstDisplayLine.clear();
            if (reuseMemoryPoints != null && reuseMemoryPoints.length > 0) {
                reuseMemoryPoints = null;
            }
            for (ArrayList<GeoPoint> points : lstGeoPoints) {
                addGeoLine(points);
            }
            isGNSSFix = true;
            mapControl.refreshByCache();
        }
    }

    /**
     * 添加新的轨迹点
     *
     * @param points geopoint
     */
    public void addGeoLine(List<GeoPoint> points) {
        // 将点集写入double点数组
        reuseMemoryPoints = new double[points.size() * 2];
        for (int i = 0; i < points.size() * 2; i += 2) {
            reuseMemoryPoints[i] = points.get(i / 2).getX();
            reuseMemoryPoints[i + 1] = points.get(i / 2).getY();
        }

        reuseMemoryPointsCount = points.size();

        // 轨迹线生成
        GeoLine paralleGeoLine = new GeoLine(CoordinateSystem.createWGS84());

        paralleGeoLine.replaceAllPoints(reuseMemoryPointsCount, reuseMemoryPoints);

        lstLine.add(paralleGeoLine);

        // The display copy starts with every point and is thinned later in setLstDisplayGeoLine.
        GeoLine disPlayGeoLine = new GeoLine(CoordinateSystem
                .createWGS84());

        reuseMemoryPointsCount = paralleGeoLine.getPointCount();
        reuseMemoryPoints = paralleGeoLine.getPoints();

        // disPlayGeoLine为对paralleGeoLine实时抽稀后用来显示的线要素对象
        disPlayGeoLine.replaceAllPoints(reuseMemoryPointsCount, reuseMemoryPoints);
        lstDisplayLine.add(disPlayGeoLine);
    }

    /**
     * Takes points that are already packed as x,y pairs, so the count is half the array length; an
     * odd last value is not counted.
     */
    public void addGeoLine(double[] oldPoints) {
        reuseMemoryPointsCount = oldPoints.length / 2;

        // 轨迹线生成
        GeoLine paralleGeoLine = new GeoLine(CoordinateSystem.createWGS84());

        paralleGeoLine.replaceAllPoints(reuseMemoryPointsCount, oldPoints);

        lstLine.add(paralleGeoLine);

        GeoLine disPlayGeoLine = new GeoLine(CoordinateSystem.createWGS84());

        reuseMemoryPointsCount = paralleGeoLine.getPointCount();
        reuseMemoryPoints = paralleGeoLine.getPoints();

        // disPlayGeoLine为对paralleGeoLine实时抽稀后用来显示的线要素对象
        disPlayGeoLine.replaceAllPoints(reuseMemoryPointsCount, reuseMemoryPoints);
        lstDisplayLine.add(disPlayGeoLine);
    }

    /**
     * 添加GeoLine
     *
     * @param geoLine
     */
    public void addGeoLine(GeoLine geoLine) {
        lstDisplayLine.add(geoLine);
    }

    /**
     * Thinning runs first so the lines fit the current zoom; the colour and the width converted
     * from millimetres to pixels are applied again here, so the setters take effect on the next
     * draw.
     */
    @Override
    public void draw(Canvas canvas, MapViewTransform transform, ICancel ctoken) {
        // 抽稀
        setLstDisplayGeoLine(canvas, transform, ctoken);
        polylineSymbol.setLineColor(lineColor);
        // The unit is millimetres, so lineWidth is in millimetres; the default is 0.1 mm.
        polylineSymbol.setFillWidth(SymbolUtils.complexToDimensionPixelSize(SymbolUtils.COMPLEX_UNIT_MM, lineWidth));
        drawLstDisplayGeoLine(canvas, transform,ctoken);
    }

    /**
     * 抽稀
     */
    private void setLstDisplayGeoLine(Canvas canvas, MapViewTransform transform, ICancel ctoken) {
        for (int i = 0; i < lstLine.size(); i++) {
            GeoLine parallelLine = lstLine.get(i);

            GeoLine displayLine = lstDisplayLine.get(i);

            reuseMemoryPoints = parallelLine.getPoints();
            reuseMemoryPointsCount = parallelLine.getPointCount();

            displayLine.replaceAllPoints(reuseMemoryPointsCount, reuseMemoryPoints);
            GeometryUtils.extractPolyline(displayLine, transform.getResolution(), 2.5);
        }
    }

    /**
     * 绘制抽稀后需要显示的线
     */
    public void drawLstDisplayGeoLine(Canvas canvas, MapViewTransform transform, ICancel ctoken) {
        for (int i = 0; i < lstDisplayLine.size(); i++) {
            polylineSymbol.draw(lstDisplayLine.get(i), canvas, transform);
        }
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Every location update checks whether auto-fixing has started or stopped.
     */
    @Override
    public void locationChanged(Location location) {
        resetHistoryTrackPointsOnGNSSFix();
    }

    /**
     * Returns deep copies of geoPoints shifted by the provider's longitude and latitude offsets,
     * so the stored originals stay unchanged. A null or empty list is returned as is.
     */
    private List<GeoPoint> getGeoPointByGPSAutoFix() {
        if (geoPoints == null || geoPoints.size() == 0){
            return geoPoints;
        }
        cloneGeoPoints();
        for (GeoPoint point:newGeoPoints) {
            point.setX(point.getX() + GpsLocationProvider.gpsOffsetLng);
            point.setY(point.getY() + GpsLocationProvider.gpsOffsetLat);
        }
        return newGeoPoints;
    }

    private void cloneGeoPoints(){
        newGeoPoints.clear();
        for (GeoPoint ponint: geoPoints) {
            newGeoPoints.add(ponint.clone());
        }
    }

    public ArrayList<GeoPoint> getGeoPoints() {
        return geoPoints;
    }

    /**
     * Reports no extent, coordinate system or selectable objects, so the layer is only drawn.
     */
    @Override
    public Envelope getEnvelope() {
        return null;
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
    public List<MapSelectedObject> mapSelect(Envelope fullExtent, SelectMode selectMode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope displayExtent) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF touchPoint) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF touchPoint) {
        return null;
    }

    /**
     * Location callbacks other than locationChanged need no action here.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void gpsStatusChanged(int gpsStatus, int satelliteCount) {
    }

    @Override
    public void gpsStatusNmeaChanged(long utcTime, String nmea) {
    }
}
