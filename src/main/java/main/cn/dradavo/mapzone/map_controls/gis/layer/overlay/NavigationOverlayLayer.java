/*
 * Draws a red straight line between a start point and an end point, with start and end markers
 * from a sketch symbol. updateLocation moves the start point as the position changes. On every
 * draw it also reads a target direction from MapzoneConfig. When that direction is set, it
 * projects a point 90 px from the start along it, maps that point back to map coordinates and
 * computes the planar azimuth from the start. The integer angle and a quadrant-bearing label are
 * written back into config. The constructor records the start and end pair in the Navigation
 * singleton, and close stops drawing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SketchSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.track.Navigation;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.AppUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 导航跟踪图层
 */
public class NavigationOverlayLayer extends VectorLayer {

    private GeoPoint startPoint, endPoint;
    private ArrayList<GeoPoint> points;
    private SketchSymbol sketchSymbol;
    private SimpleTextSymbol textSymbol;
    private long time;
    /**
     * Multiplied by density in setDensity; the compound assignment truncates, so density 1.5 turns
     * 20 into 30.
     */
    private int offset_x = 20;
    boolean isDraw = true;
    /**
     * canvas and mapViewTransform are stored from the latest draw, even when the layer then
     * returns without drawing.
     */
    private Canvas canvas;
    private MapViewTransform mapViewTransform;
    private Navigation navigation;
    private float density;
    private final Paint arrowAnglePaint;
    private final float radians;
    private final Paint navigationPaint;
    /**
     * Shared by all instances and overwritten from config on every draw; the default when the key
     * is absent is 1000. The azimuth step is skipped only when the value read equals 1000.
     */
    public static float mzdirection = 1000;

    public NavigationOverlayLayer(GeoPoint start, GeoPoint end, long time) {
        super();
        this.startPoint = start;
        this.endPoint = end;
        this.time = time;
        points = new ArrayList<GeoPoint>();
        points.add(start);
        points.add(end);
        textSymbol = new SimpleTextSymbol();
        sketchSymbol = SymbolUtils.createSketchSymbol();
        navigation = Navigation.getInstance();
        // The Navigation singleton only records the pair when both points exist.
        if (start != null && end != null)
            navigation.saveNavigation(start, end);

        //绘制角度线
        arrowAnglePaint = new Paint();
        arrowAnglePaint.setColor(Color.GREEN);
        arrowAnglePaint.setStyle(Paint.Style.STROKE);
        arrowAnglePaint.setStrokeWidth(4);
        arrowAnglePaint.setAntiAlias(true);
        // 135 degrees expressed in radians.
        radians = (float) Math.toRadians(360 / 8f * 3);
        //绘制主导航线
        navigationPaint = new Paint();
        navigationPaint.setColor(Color.RED);
        navigationPaint.setStyle(Paint.Style.STROKE);
        navigationPaint.setStrokeWidth(4);
        navigationPaint.setAntiAlias(true);
    }

    /**
     * 设置屏幕密度
     *
     * @param density
     */
    public void setDensity(float density) {
        this.density = density;
        offset_x *= density;
        textSymbol.setTextSize(8);
    }

    /**
     * 修改起点与终点
     *
     * @param startPoint
     * @param endPoint
     */
    public void setStartPointAndEndPoit(GeoPoint startPoint, GeoPoint endPoint) {
        points.clear();
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        points.add(startPoint);
        points.add(endPoint);
    }

    /**
     * 更新位置
     *
     * @param location
     */
    public void updateLocation(GeoPoint location) {
        startPoint = location;
        // Replaces index 0 of points, which the constructor and setStartPointAndEndPoit always
        // fill with two entries.
        points.set(0, location);
    }

    /**
     * 关闭导航
     */
    public void close() {
        navigation = null;
        isDraw = false;
    }

    public void draw(Canvas canvas, MapViewTransform mapViewTransform,
                     ICancel cancel) {
        this.mapViewTransform = mapViewTransform;
        this.canvas = canvas;
        if (!isDraw)
            return;
        if (startPoint == null || endPoint == null) {
            return;
        }
        PointF startScreenPoint = mapViewTransform.mapPoint2ScreenPoint(startPoint);
        PointF endScreenPoint = mapViewTransform.mapPoint2ScreenPoint(endPoint);

        canvas.drawLine(startScreenPoint.x, startScreenPoint.y, endScreenPoint.x, endScreenPoint.y, navigationPaint);
        sketchSymbol.drawStartAndEndNavagationPoint(startScreenPoint, endScreenPoint, canvas);

        // Independent projection of the start point; this PointF is the centre for the direction
        // ray.
        PointF startPointStart = mapViewTransform.mapPoint2ScreenPoint(startPoint);
        mzdirection = MapzoneConfig.getInstance().getFloatValue("mTargetDirection", 1000F);
        // 1000 is the default when the config key is absent; any other value triggers the azimuth
        // step.
        if (mzdirection != 1000) {
            // Turns a clockwise-from-screen-up heading into calIncludeAngle's angle, which is
            // measured from screen right. A heading of 90 becomes 0, giving a point 90 px to the
            // right of the start.
            mzdirection -= 90;
            PointF endPoint = calIncludeAngle(startPointStart, mzdirection, 90);
            GeoPoint geoPoint = mapViewTransform.screenPoint2MapPoint(endPoint);
            getAzimuthByPlaneCoordinate(startPoint, geoPoint);
        }

    }

    /**
     * Converts degrees to radians and offsets the centre by (r·cos, r·sin). Canvas y grows
     * downward, so larger angles turn clockwise on screen: angle -90 with radius 90 gives a point
     * 90 px straight above the centre.
     */
    public PointF calIncludeAngle(PointF center, float angle, float radius) {
        double pi = Math.PI;
        float radians = (float) (angle / 360f * 2 * pi);
        float y = (float) (radius * Math.sin(radians));
        float x = (float) (radius * Math.cos(radians));
        return new PointF(center.x + x, center.y + y);
    }

    /**
     * 通过平面坐标计算2个点的夹角，结果保存到配置中
     *
     * @param start
     * @param gpsPoint
     */
    private void getAzimuthByPlaneCoordinate(GeoPoint start, GeoPoint gpsPoint) {
        // Both points are projected into the 3-degree zone plane system chosen from gpsPoint's X.
        // start is then shifted to the origin, so (dx, dy) runs from start to gpsPoint.
        MZLog.MZStabilityLog("");
        if (start != null && gpsPoint != null) {
            double x, y;
            CoordinateSystem planeCs = (CoordinateSystem.getPlaneCoordinaSystem(gpsPoint.getCoordinateSystem(),
                    gpsPoint.getX(), ZoneType.ZoneType3, false));
            GeoPoint endPlanePoint = new GeoPoint(planeCs, 0, 0);
            CoordinateSystem.projectPoint(gpsPoint, endPlanePoint);
            GeoPoint startPlanePoint = new GeoPoint(planeCs, 0, 0);
            CoordinateSystem.projectPoint(start, startPlanePoint);
            x = startPlanePoint.getX();
            y = startPlanePoint.getY();
            double x2 = endPlanePoint.getX();
            double y2 = endPlanePoint.getY();

            // (x1,y1)为起点目标点；(x2,y2)为终点的目标点
            double x1 = 0, y1 = 0;
            // Translates both points by -start, so (dx, dy) is the vector from start to gpsPoint
            // in plane units.
            x2 = x2 + (x1 - x);
            y2 = y2 + (y1 - y);
            double angle = 0.0f;
            double dx = x2 - x1;
            double dy = y2 - y1;

            if (dx != 0) {
                // 计算斜率，得到弧度，再转成角度值
                int quadrant = (dx < 0) ? 1 : 2;
                // atan()返回的是以弧度表示的数值
                angle = (quadrant + Math.atan(dy / dx) / Math.PI) * 180 + 360;
                // 取模
                angle = angle % 360;
            } else {
                // Vertical vector: up is 90 and down is 270; a zero vector gives 0.
                angle = dy > 0 ? 90 : (dy < 0 ? 270 : 0);
            }
            // Stores the counterclockwise angle, truncated to an integer, before it is converted
            // to a bearing below.
            MapzoneConfig.getInstance().putString("MATCHINGANGLE", (int) angle + "");
            // Converts it to a clockwise angle from +y: 45 stays 45, 135 becomes 315.
            angle = (90 - angle + 360) % 360;
            StringBuffer name = new StringBuffer();

            // Each branch appends a quadrant prefix and the deviation from the nearest north or
            // south axis; 315 falls to the last branch and appends 45.0.
            if (angle > 0 && angle <= 90) {
                name.append("北偏东");
                name.append(angle);
            } else if (angle > 90 && angle <= 180) {
                name.append("南偏东");
                name.append(180 - angle);
            } else if (angle > 180 && angle <= 270) {
                name.append("南偏西");
                name.append(angle - 180);
            } else {
                name.append("北偏西");
                name.append(360 - angle);
            }
            // Keeps one digit after the decimal point: a deviation of 33.333… is cut to "33.3"
            // before the degree suffix is added. With no point, the whole text is kept.
            int pointIndex = name.lastIndexOf(".");
            if (pointIndex == -1) {
                pointIndex = name.length();
            } else {
                pointIndex += 2;
            }
            String displayLable = name.substring(0, pointIndex) + "度";
            MapzoneConfig.getInstance().putString("MATCHINGDIRECTION", displayLable);
        }
    }

    /**
     * 导航起点与终点的距离
     *
     * @return
     */
    private String distanceCurrentToNavTarget() {
        if (startPoint != null && endPoint != null) {
            //计算距离
            double distance = distance(startPoint, endPoint);
            // Up to 1000 the distance is formatted in metres with 1 as the digit argument; above
            // that it is formatted in kilometres with 2.
            if (distance <= 1000) {
                return AppUtils.doubleToString(distance, 1, false)
                        + "米";
            } else {
                return AppUtils.doubleToString(distance / 1000, 2, false)
                        + "公里";

            }
        }
        //默认距离
        return "0米";
    }

    private double distance(GeoPoint source, GeoPoint target) {
        // Both points are converted to their geographic form before the distance is measured, so
        // points in different systems can be compared.
        GeoPoint providerGeopoint = GeometryUtils
                .getPointWithGeographicCoordinateSystem(source);
        GeoPoint end = GeometryUtils
                .getPointWithGeographicCoordinateSystem(target);

        return GeometryUtils.distanceTo(providerGeopoint, end);
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return null;
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }

    @Override
    public boolean getProjectable() {
        return false;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF point) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF point) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope env) {
        return null;
    }


    @Override
    public List<MapSelectedObject> mapSelect(Envelope env,
                                             SelectMode selectMode) {
        return null;
    }
}
