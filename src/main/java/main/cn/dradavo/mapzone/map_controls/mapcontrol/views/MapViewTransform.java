/*
 * Converts between map coordinates and screen pixels for one map view. The state is the map
 * centre, screen centre, view size, map units per pixel (resolutionOnMapUnit), DPI and coordinate
 * system. Map y grows upward and screen y grows downward, so every y conversion flips its sign.
 * The scale denominator is derived from resolution through DPI and ground metres per map unit;
 * setMapScale inverts this, and the zoom methods clamp through scaleLimit. The clone methods,
 * matrixToOther and getScreenRect(MapViewTransform) relate two transforms when the map is
 * switched.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.calvira.dradavo.utils.DateTimeUtil;
import com.calvira.dradavo.utils.MZLog;

import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 地图坐标和屏幕坐标的转换
 */
public class MapViewTransform {

    /**
     * Public lock; within this class only zoomInAt synchronizes on it, and the other mutators do
     * not.
     */
    public Object lockObject = new Object();
    /**
     * 地图中心X
     */
    private volatile double mapCenterX = 0;
    /**
     * 地图中心Y
     */
    private volatile double mapCenterY = 0;
    /**
     * 屏幕宽
     */
    private double viewWidthInPixels = 400;

    /**
     * 屏幕高
     */
    private double viewHeightInPixels = 400;
    /**
     * 屏幕中心X
     */
    private double screenCenterX = viewWidthInPixels / 2;
    /**
     * 屏幕中心Y
     */
    private double screenCenterY = viewHeightInPixels / 2;
    /**
     * 地图尺度分辨率
     */
    private double resolutionOnMapUnit = 1;
    /**
     * 缓存查询缓冲大小(像素)
     */
    private static final float BUFFER_QUERYSIZE = 5;
    /**
     * 屏幕DPI
     */
    private float sceenViewDPI = 300;
    /**
     * 坐标系
     */
    private CoordinateSystem coordSystem;

    /**
     * Reusable projection target, rebuilt whenever the coordinate system is set.
     * mapPoint2ScreenPoint and setMapCenter(GeoPoint) overwrite it on each call.
     */
    private GeoPoint outGeoPoint;
    /**
     * Upper bound on the scale denominator, which is the most zoomed-out view allowed; scaleLimit
     * clamps to one below it.
     */
    private long SCALE_LIMIT = 200000000L;

    /**
     * Leaves the coordinate system and outGeoPoint null, the view at 400x400 and the resolution at
     * 1; clone() starts from this and then copies every field.
     */
    public MapViewTransform() {
    }

    /**
     * Screen centre is the view middle shifted by offset, e.g. width 800 with offset.x 10 gives
     * screenCenterX 410. Coordinate system and DPI are assigned before setMapScale because it
     * reads both and returns early when the coordinate system is null.
     */
    public MapViewTransform(CoordinateSystem coordinateSystem, double width, double height,
                            double resolution, PointF offset, int canvasDensityDPI) {
        viewWidthInPixels = width;
        viewHeightInPixels = height;
        screenCenterX = viewWidthInPixels / 2 + offset.x;
        screenCenterY = viewHeightInPixels / 2 + offset.y;
        coordSystem = coordinateSystem;
        outGeoPoint = new GeoPoint(coordinateSystem, 0, 0);
        sceenViewDPI = canvasDensityDPI;
        setMapScale(resolution);
    }

    @Override
    public String toString() {
        return "X:" + mapCenterX + ",Y:" + mapCenterY + ",分辨率：" + resolutionOnMapUnit;
    }

    @Override
    public MapViewTransform clone() {
        // Copies every field; outGeoPoint is cloned so the two transforms do not share a
        // projection buffer, while the coordinate system reference is shared.
        MapViewTransform mapViewTransform = new MapViewTransform();
        mapViewTransform.coordSystem = coordSystem;
        mapViewTransform.outGeoPoint = outGeoPoint.clone();
        mapViewTransform.mapCenterX = mapCenterX;
        mapViewTransform.mapCenterY = mapCenterY;
        mapViewTransform.viewWidthInPixels = viewWidthInPixels;
        mapViewTransform.viewHeightInPixels = viewHeightInPixels;
        mapViewTransform.screenCenterX = screenCenterX;
        mapViewTransform.screenCenterY = screenCenterY;
        mapViewTransform.resolutionOnMapUnit = resolutionOnMapUnit;
        mapViewTransform.sceenViewDPI = sceenViewDPI;
        return mapViewTransform;
    }

    /**
     * Same copy as clone(), but written into an existing target instead of a new instance.
     */
    public void clone(MapViewTransform mapViewTransform) {
        mapViewTransform.coordSystem = coordSystem;
        mapViewTransform.outGeoPoint = outGeoPoint.clone();
        mapViewTransform.mapCenterX = mapCenterX;
        mapViewTransform.mapCenterY = mapCenterY;
        mapViewTransform.viewWidthInPixels = viewWidthInPixels;
        mapViewTransform.viewHeightInPixels = viewHeightInPixels;
        mapViewTransform.screenCenterX = screenCenterX;
        mapViewTransform.screenCenterY = screenCenterY;
        mapViewTransform.resolutionOnMapUnit = resolutionOnMapUnit;
        mapViewTransform.sceenViewDPI = sceenViewDPI;
    }

    /**
     * Like clone(MapViewTransform) but skips the map centre, so the target takes this view's
     * geometry and resolution and keeps its own centre.
     */
    public void clone2(MapViewTransform mapViewTransform) {
        mapViewTransform.coordSystem = coordSystem;
        mapViewTransform.outGeoPoint = outGeoPoint.clone();
        mapViewTransform.viewWidthInPixels = viewWidthInPixels;
        mapViewTransform.viewHeightInPixels = viewHeightInPixels;
        mapViewTransform.screenCenterX = screenCenterX;
        mapViewTransform.screenCenterY = screenCenterY;
        mapViewTransform.resolutionOnMapUnit = resolutionOnMapUnit;
        mapViewTransform.sceenViewDPI = sceenViewDPI;
    }

    /**
     * 获取坐标系
     *
     * @return 获取MapViewTransform对象的坐标系
     */
    public CoordinateSystem getCoordinateSystem() {
        return coordSystem;
    }

    /**
     * 设置坐标系
     *
     * @param coordinateSystem coordSystem 坐标系对象
     */
    public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
        coordSystem = coordinateSystem;
        // The logging block collects the current call stack, thread and time. Any exception it
        // raises is caught, so outGeoPoint is still rebuilt afterwards.
        try {

            StackTraceElement[] trace = new Throwable().getStackTrace();
            StringBuilder stringBuilder = new StringBuilder();
            if (trace != null) {
                for (int i = 0; i < trace.length; i++) {
                    stringBuilder.append(trace[i].getClassName()).append(".").
                            append(trace[i].getMethodName()).append("(").append(trace[i].
                                    getFileName()).append(":").append(trace[i].getLineNumber() + ")").append("\n");
                }
            }
            String traceString = stringBuilder.toString();

            MZLog.MZStabilityLog("setCoordinateSystemt: coordSystem = " + coordinateSystem);
            if (coordinateSystem != null) {
                MZLog.MZStabilityLog("setCoordinateSystemt: coordSystem = " + coordinateSystem.getSrid());
                MZLog.MZStabilityLog("setCoordinateSystemt: coordSystem = " + coordinateSystem.getName());
            }
            MZLog.MZStabilityLog("time :  " + DateTimeUtil.getCurrentDateTime() + "   " +  System.currentTimeMillis());
            MZLog.MZStabilityLog("当前线程：" + Thread.currentThread().getName());
            MZLog.MZStabilityLog("堆栈信息：" + traceString);
        } catch (Exception e) {
            MZLog.MZStabilityLog(Log.getStackTraceString(e));
            MZLog.MZStabilityLog("setCoordinateSystem->" + e.getMessage());
        }

        // The projection target must carry the new system so that later projectPoint calls convert
        // into it.
        outGeoPoint = new GeoPoint(coordinateSystem, 0, 0);
    }

    /**
     * Recentres the screen at the exact middle of the view, which drops any offset given to the
     * constructor.
     */
    public final void setViewSize(double width, double height) {
        viewWidthInPixels = width;
        viewHeightInPixels = height;
        screenCenterX = viewWidthInPixels / 2;
        screenCenterY = viewHeightInPixels / 2;
    }

    public final double getMapCenterX() {
        return mapCenterX;
    }

    public final double getMapCenterY() {
        return mapCenterY;
    }

    /**
     * Takes raw values in the current coordinate system's units, with no projection.
     */
    public final void setMapCenter(double x, double y) {
        mapCenterX = x;
        mapCenterY = y;
    }

    /**
     * The centre is set before the scale because setMapScale reads the latitude from the centre
     * for geographic and Web Mercator systems.
     */
    public final void fullExtent(double resolution, double mapCenter_X, double mapCenter_Y) {
        mapCenterX = mapCenter_X;
        mapCenterY = mapCenter_Y;
        setMapScale(resolution);
    }

    /**
     * Halving map units per pixel doubles on-screen size. scaleLimit only caps zooming out, so
     * zooming in has no lower bound here.
     */
    public final void zoomIn() {
        resolutionOnMapUnit = resolutionOnMapUnit / 2;
        scaleLimit();
    }

    /**
     * 放大一倍
     *
     * @param p p
     */
    public final void zoomInAt(PointF p) {
        // Keeps the map point under p fixed on screen. Example: screen centre (200,200), p
        // (300,200), resolution 2, mapCenterX 0. The point under p is 200, which becomes the new
        // centre; resolution becomes 1; move(100,0) sets mapCenterX to 100, and map x 200 again
        // draws at 200+(200-100)/1 = 300.
        synchronized (lockObject) {
            setMapCenter(screenPoint2MapPoint(p));
            resolutionOnMapUnit = resolutionOnMapUnit / 2;
            PointF centerP = getScreenCenter();
            move(p.x - centerP.x, p.y - centerP.y);
        }
    }

    public final void zoomOut() {
        // Doubling resolution halves on-screen size; the clamp afterwards stops the scale from
        // passing SCALE_LIMIT.
        resolutionOnMapUnit = resolutionOnMapUnit * 2;

        scaleLimit();

    }

    /**
     * The argument is a scale denominator, not a factor; it goes through setMapScale.
     */
    public final void zoom(double scale) {
        setMapScale(scale);
        scaleLimit();
    }

    /**
     * A positive span moves the centre left in map units, so the content shifts right, matching
     * move's x handling.
     */
    public final void MoveHorizontal(float span) {
        mapCenterX -= span * resolutionOnMapUnit;
    }

    /**
     * A positive (downward) screen span raises the centre's map y, so the content follows the
     * finger down.
     */
    public final void MoveVertical(float span) {
        mapCenterY += span * resolutionOnMapUnit;
    }

    /**
     * Input is interleaved x,y pairs. The loop runs length/2 times, so an odd trailing element
     * stays 0 in the output.
     */
    public final float[] mapPoints2ScreenPoints(double[] mapPoints) {
        float[] screenPoints = new float[mapPoints.length];
        for (int i = 0; i < screenPoints.length / 2; i++) {
            // Each offset is rounded to the nearest pixel, e.g. 2.6 gives 3 and -2.6 gives -3.
            double x = screenCenterX
                    + Math.round((mapPoints[2 * i] - mapCenterX) / resolutionOnMapUnit);
            double y = screenCenterY
                    - Math.round((mapPoints[2 * i + 1] - mapCenterY) / resolutionOnMapUnit);
            screenPoints[2 * i] = (float) x;
            screenPoints[2 * i + 1] = (float) y;
        }
        return screenPoints;
    }

    /**
     * Points in another system are projected into outGeoPoint first. Example: centre (0,0),
     * resolution 2, screen centre (200,200): map point (100,50) gives x 200+50 = 250 and y 200-25
     * = 175.
     */
    public final PointF mapPoint2ScreenPoint(GeoPoint geoPoint) {
        if (!geoPoint.getCoordinateSystem().equals(this.coordSystem)) {
            CoordinateSystem.projectPoint(geoPoint, outGeoPoint);
        } else {
            outGeoPoint.setX(geoPoint.getX());
            outGeoPoint.setY(geoPoint.getY());
        }
        double x = screenCenterX
                + Math.round((outGeoPoint.getX() - mapCenterX) / resolutionOnMapUnit);
        double y = screenCenterY
                - Math.round((outGeoPoint.getY() - mapCenterY) / resolutionOnMapUnit);
        return new PointF((float) x, (float) y);
    }

    public final GeoPoint screenPoint2MapPoint(PointF screenPoint) {
        // Exact inverse of the forward formula, but without rounding, so a round trip can move a
        // point by up to half a pixel's worth of map units.
        double x = mapCenterX + (screenPoint.x - screenCenterX) * resolutionOnMapUnit;
        double y = mapCenterY - (screenPoint.y - screenCenterY) * resolutionOnMapUnit;
        return new GeoPoint(coordSystem, x, y);
    }

    public final GeoPoint screenPoint2MapPoint(float x, float y) {
        double mx = mapCenterX + (x - screenCenterX) * resolutionOnMapUnit;
        double my = mapCenterY - (y - screenCenterY) * resolutionOnMapUnit;
        return new GeoPoint(coordSystem, mx, my);
    }

    /**
     * 创建查询实体
     *
     * @return 查询实体
     */
    public QueryFilter createQueryFilter() {

        // Uses the buffered, clipped visible extent and the ground resolution from getResolution,
        // not map units per pixel.
        Envelope queryEnvelope = createShowEnvelope();

        return new QueryFilter("", "", queryEnvelope, getResolution());
    }


    /***
     * 获取需要显示图层的范围
     *
     * @return 返回值：需要显示图层的范围
     */
    public Envelope createShowEnvelope() {
        // Screen (-5,-5) is the top-left pixel, so its map point has the smallest x but the
        // largest y; that is why yMin comes from rightTop and yMax from leftBottom. Example:
        // 400x400 view, centre (0,0), resolution 1 gives x and y both in [-205, 205] before
        // clipping to the coordinate system's extent.
        PointF leftBottom = new PointF(-BUFFER_QUERYSIZE, -BUFFER_QUERYSIZE);
        PointF rightTop = new PointF(BUFFER_QUERYSIZE + (float) viewWidthInPixels,
                BUFFER_QUERYSIZE + (float) viewHeightInPixels);
        GeoPoint gpLeftBottom = this.screenPoint2MapPoint(leftBottom);
        GeoPoint gpRightTop = this.screenPoint2MapPoint(rightTop);
        double queryXMin = Math.max(gpLeftBottom.getX(), this.coordSystem.getXMin());
        double queryXMax = Math.min(gpRightTop.getX(), this.coordSystem.getXMax());
        double queryYMin = Math.max(gpRightTop.getY(), this.coordSystem.getYMin());
        double queryYMax = Math.min(gpLeftBottom.getY(), this.coordSystem.getYMax());
        return new Envelope(this.coordSystem, queryXMin, queryXMax, queryYMin, queryYMax);

    }

    /**
     * Measures half the view size from the map centre, ignoring any screen centre offset, and
     * narrows the result through float.
     */
    private GeoPoint getViewLBMapPoint() {
        double startX = (float) (mapCenterX - viewWidthInPixels / 2 * resolutionOnMapUnit);
        double startY = (float) (mapCenterY - viewHeightInPixels / 2 * resolutionOnMapUnit);

        return new GeoPoint(coordSystem, startX, startY);
    }

    private GeoPoint getViewRTMapPoint() {
        double endX = (float) (mapCenterX + viewWidthInPixels / 2 * resolutionOnMapUnit);
        double endY = (float) (mapCenterY + viewHeightInPixels / 2 * resolutionOnMapUnit);

        return new GeoPoint(coordSystem, endX, endY);
    }

    /**
     * Unlike createShowEnvelope, this has no pixel buffer and no clipping to the coordinate
     * system's extent; the min/max calls order y explicitly.
     */
    public Envelope getViewBound() {
        GeoPoint mPointL = getViewLBMapPoint();
        GeoPoint mPointR = getViewRTMapPoint();
        return new Envelope(coordSystem, mPointL.getX(), mPointR.getX(), Math.min(mPointL.getY(), mPointR.getY()),
                Math.max(mPointL.getY(), mPointR.getY()));
    }

    /**
     * A view-sized rectangle centred on the screen centre: (0,0,w,h) after setViewSize, shifted by
     * the offset when built with one.
     */
    public Rect getViewRect() {
        int left = (int) (screenCenterX - viewWidthInPixels / 2);
        int top = (int) (screenCenterY - viewHeightInPixels / 2);
        return new Rect(left, top, (int) viewWidthInPixels + left, (int) viewHeightInPixels + top);
    }

    /**
     * Takes a pixel drag delta: dragging right by spanX moves the centre left by spanX*resolution,
     * so the content follows the finger.
     */
    public void move(float spanX, float spanY) {
        mapCenterX -= spanX * resolutionOnMapUnit;
        mapCenterY += spanY * resolutionOnMapUnit;
    }

    /**
     * 获取MapViewTransform对象的地图单位距离分辨率
     *
     * @return 获取MapViewTransform对象的地图单位距离分辨率
     */
    public double getResolution() {
        // With no coordinate system the result is 0, which makes getMapScale return 0 as well.
        if (coordSystem == null) {
            return 0;
        }
        double resolution;
        // Returns ground metres per pixel. For geographic systems, degrees per pixel are
        // multiplied by metres per degree of longitude at the centre latitude (about 111319.5 at
        // the equator). For Web Mercator, units are scaled by cos(latitude): at 60 degrees, a
        // resolution of 2 gives 1 metre per pixel.
        if (coordSystem.isGeographicCoordinateSystem()) {
            double[] latlng = new double[2];
            CoordinateSystem.Mercator2lonLat(this.mapCenterX, this.mapCenterY, latlng);
            double coslat = Math.cos(latlng[1] * Math.PI / 180);
            double earthLength = coslat * 2 * Math.PI * RADIUS_EARTH_METERS;
            resolution = resolutionOnMapUnit * (earthLength / 360);
        } else if (coordSystem.isWebMercator()) {
            double[] latlng = new double[2];
            CoordinateSystem.Mercator2lonLat(this.mapCenterX, this.mapCenterY, latlng);
            double coslat = Math.cos(latlng[1] * Math.PI / 180);
            resolution = coslat * resolutionOnMapUnit;
        } else {
            resolution = resolutionOnMapUnit;
        }
        return resolution;
    }

    private static final double RADIUS_EARTH_METERS = 6378137;

    /**
     * 取得当前地图尺度比例尺
     *
     * @return 当前地图尺度比例尺
     */
    public double getMapScale() {

        double scale;
        double inch = 1;
        double mperinch = 0.0254 * inch;
        // Pixels per metre of screen (DPI / 0.0254) times ground metres per pixel. Example: 300
        // DPI is about 11811 px/m, so 1 m per pixel gives a scale of about 1:11811.
        scale = sceenViewDPI / mperinch * getResolution();
        return scale;
    }

    /**
     * 设置当前地图尺度比例尺
     *
     * @param scale 尺度比例尺
     */
    public final void setMapScale(double scale) {

        // Inverts getMapScale to ground metres per pixel, then to map units with the same latitude
        // factors. With a null coordinate system the resolution is left unchanged. scaleLimit may
        // call back into this method with SCALE_LIMIT - 1.
        if (coordSystem == null) {
            return;
        }

        double inch = 1;
        double mperinch = 0.0254 * inch;
        double resolution = scale / (sceenViewDPI / mperinch);

        if (coordSystem.isGeographicCoordinateSystem()) {
            double[] latlng = new double[2];
            CoordinateSystem.Mercator2lonLat(this.mapCenterX, this.mapCenterY, latlng);
            double coslat = Math.cos(latlng[1] * Math.PI / 180);
            double earthLength = coslat * 2 * Math.PI * RADIUS_EARTH_METERS;
            resolutionOnMapUnit = resolution / (earthLength / 360);
        } else if (coordSystem.isWebMercator()) {
            double[] latlng = new double[2];
            CoordinateSystem.Mercator2lonLat(this.mapCenterX, this.mapCenterY, latlng);
            double coslat = Math.cos(latlng[1] * Math.PI / 180);
            resolutionOnMapUnit = resolution / coslat;
        } else {
            resolutionOnMapUnit = resolution;
        }
        scaleLimit();
    }

    /**
     * 获得地图单位距离分辨率
     *
     * @return 分辨率
     */
    public double getResolutionInMapUnit() {
        return resolutionOnMapUnit;
    }

    /**
     * 设置地图dpi
     *
     * @param dpi dpi
     */
    public void setDensityDPI(float dpi) {
        // Resolution is not recomputed, so the map keeps its zoom while the reported scale changes
        // in proportion to the DPI.
        sceenViewDPI = dpi;
    }

    public double getScreenCenterX() {
        return screenCenterX;
    }

    public double getScreenCenterY() {
        return screenCenterY;
    }

    public PointF getScreenCenter() {
        return new PointF((float) screenCenterX, (float) screenCenterY);
    }

    /**
     * 修改地图中心点
     *
     * @param geoPoint 新的地图中心点
     */
    public void setMapCenter(GeoPoint geoPoint) {
        try {

            // Projects into the current coordinate system through outGeoPoint. If projection
            // throws, the stack is logged and the centre keeps its old value.
            CoordinateSystem.projectPoint(geoPoint, outGeoPoint);
            setMapCenter(outGeoPoint.getX(), outGeoPoint.getY());
        } catch (Exception e) {

            showStrackMessage();

            MZLog.MZStabilityLog("setMapCenter->" + e.getMessage());
            e.printStackTrace();
        }
    }


    public void showStrackMessage() {
        // Writes the current call stack, one frame per line, to MZLog.i.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        if (trace != null) {
            for (int i = 0; i < trace.length; i++) {
                stringBuilder.append(trace[i].getClassName()).append(".").
                        append(trace[i].getMethodName()).append("(").append(trace[i].
                                getFileName()).append(":").append(trace[i].getLineNumber() + ")").append("\n");
            }
        }
        MZLog.i("堆栈信息："+ stringBuilder.toString());
    }

    /**
     * 地图切换使用,地图是需要缩放的
     *
     * @param mapViewTransform mapViewTransform
     * @return 偏移
     */
    public Matrix matrixToOther(MapViewTransform mapViewTransform) {

        // Scale is the ratio of resolutions; translation is the offset between the two centres in
        // the other transform's pixels, with y negated for the downward screen axis. Example: this
        // resolution 2, other resolution 1, centres 10 map units apart in x gives scale 2 and x
        // 10.
        double sx = resolutionOnMapUnit / mapViewTransform.resolutionOnMapUnit;
        double x = (mapCenterX - mapViewTransform.mapCenterX)
                / mapViewTransform.resolutionOnMapUnit;
        double y = (mapViewTransform.mapCenterY - mapCenterY)
                / mapViewTransform.resolutionOnMapUnit;

        Matrix matrix = new Matrix();
        matrix.setScale((float) sx, (float) sx);
        matrix.postTranslate((float) x, (float) y);
        return matrix;
    }

    public GeoPoint getCenterPoint() {
        return new GeoPoint(coordSystem, mapCenterX, mapCenterY);
    }

    public void zoomWithFactor(double factor) {
        // A factor above 1 zooms out, e.g. 1.5 makes each pixel cover 50% more map; the clamp then
        // applies.
        resolutionOnMapUnit = resolutionOnMapUnit * factor;
        scaleLimit();
    }

    public void scaleLimit() {
        // Only the upper bound is enforced; when it is exceeded, the scale is reset through
        // setMapScale to just under the limit.
        if (SCALE_LIMIT < getMapScale()) {
            setMapScale(SCALE_LIMIT - 1);
        }
    }

    public long getSCALE_LIMIT() {
        return SCALE_LIMIT;
    }

    private Rect screenRect = new Rect();

    /**
     * Size comes from twice the screen centre, so it equals the view size only without an offset.
     * The same Rect instance is returned and overwritten on each call.
     */
    public Rect getScreenRect() {
        screenRect.left = 0;
        screenRect.top = 0;
        screenRect.right = (int) (screenCenterX * 2);
        screenRect.bottom = (int) (screenCenterY * 2);
        return screenRect;
    }

    private Rect screeenSkewRect = new Rect();

    /**
     * 地图切换的时候的适用
     *
     * @param mapTransform MapViewTransform
     * @return 偏移的cavas
     */
    public Rect getScreenRect(MapViewTransform mapTransform) {
        // Places the other transform's full screen in this transform's pixels. Its top-left pixel
        // (0,0) is converted to a map point and then to this screen, and its size is scaled by the
        // resolution ratio: other resolution 2 against this 1 makes a 400 px wide view cover 800
        // px here. The returned Rect is reused across calls.
        double sx = mapTransform.getResolutionInMapUnit() / resolutionOnMapUnit;
        int width = (int) (mapTransform.getScreenCenterX() * 2 * sx);
        int height = (int) (mapTransform.getScreenCenterY() * 2 * sx);
        PointF pointF = mapPoint2ScreenPoint(mapTransform.screenPoint2MapPoint(0, 0));
        screeenSkewRect.left = (int) (pointF.x);
        screeenSkewRect.top = (int) (pointF.y);
        screeenSkewRect.right = (int) (pointF.x) + width;
        screeenSkewRect.bottom = (int) (pointF.y) + height;
        return screeenSkewRect;
    }


}
