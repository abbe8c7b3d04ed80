/*
 * A map layer that keeps its own list of geometries, each with a stored area or length. It paints
 * each one in a blue default style with a white measurement badge, and draws an orange selection
 * style over any bean marked as checked. A confirmed single tap, when no tool or the select tool
 * is active, turns a small square around the finger into a map envelope. Every bean whose geometry
 * intersects that envelope becomes checked, the rest are unchecked, and the map refreshes. Callers
 * add geometries with addiGeometrie, which rounds the measure to two decimals. They can also read
 * or delete the checked bean or clear the list, and the delete and clear methods refresh the main
 * map control.
 */
package com.zallabex.zmnmodule.bch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.FileUtils;

import com.zallabex.zmnmodule.bean.BCHFeatureBean;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.tool.SelectTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class BCHLayer extends ILayer implements IMapEventListener {
    /**
     * Shared by drawing, tap hit-testing and the add and remove methods. Beans are drawn in list
     * order, so later ones paint over earlier ones.
     */
    private List<BCHFeatureBean> BCHFeatureBeans = new ArrayList<BCHFeatureBean>();
    /**
     * Default styles are shades of blue. The selection styles below are orange and are drawn on
     * top of the defaults for checked beans.
     */
    private SimplePolylineSymbol lineSymbol = (SimplePolylineSymbol) createDefaultLineSymbol();
    private SimplePointSymbol pointSymbol = (SimplePointSymbol) createDefaultPointSymbol();
    private SimplePolygonSymbol polygonSymbol = (SimplePolygonSymbol) createDefaultPolygonSymbol();

    private SimplePolylineSymbol selectLineSymbol = (SimplePolylineSymbol) createSelectLineSymbol();
    private SimplePointSymbol selectPointSymbol = (SimplePointSymbol) createSelectPointSymbol();
    private SimplePolygonSymbol selectPolygonSymbol = (SimplePolygonSymbol) createSelectPolygonSymbol();
    private Context context;
    private Rect rect = new Rect();
    /**
     * Label paint shared by both text-drawing methods. Each method resets its colour and stroke
     * before drawing. Its size comes from getTextSize, so it is fixed at construction.
     */
    private TextPaint textPaint = null;

    public BCHLayer(Context context) {
        this.context = context;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(0);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(Color.BLACK);
    }

    /**
     * Returns false. Together with the null coordinate system and envelope below, the layer
     * supplies no projection or extent of its own.
     */
    @Override
    public boolean getProjectable() {
        return false;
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
    public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel iCancel) {
        // Each bean is drawn in two steps: first the default symbol and measurement label, then,
        // only if checked, the selection symbol over it. addiGeometrie sets no measure for points,
        // so a point's label shows whatever the bean already holds.
        for (BCHFeatureBean bean : BCHFeatureBeans) {
            IGeometry geometry = bean.getiGeometry();
            switch (geometry.getGeometryType()) {
                case GeometryTypeMultiPoint:
                case GeometryTypePoint:
                    pointSymbol.draw(geometry, canvas, mapViewTransform);
                    // Points and polygons are labelled in square metres, and lines in metres.
                    drawPointAreaText(mapViewTransform, canvas, geometry, bean.getiGeometryAreaOrLength() + "平方米");
                    break;
                case GeometryTypePolygon:
                case GeometryTypeMultiPolygon:
                    polygonSymbol.draw(geometry, canvas, mapViewTransform);
                    drawAreaOrLengthText(mapViewTransform, canvas, geometry, bean.getiGeometryAreaOrLength() + "平方米");
                    break;
                case GeometryTypePolyline:
                case GeometryTypeMultiPolyline:
                    lineSymbol.draw(geometry, canvas, mapViewTransform);
                    drawAreaOrLengthText(mapViewTransform, canvas, geometry, bean.getiGeometryAreaOrLength() + "米");
                    break;
                default:
                    break;
            }
            if (bean.isCheck()) {
                switch (geometry.getGeometryType()) {
                    case GeometryTypeMultiPoint:
                    case GeometryTypePoint:
                        selectPointSymbol.draw(geometry, canvas, mapViewTransform);
                        break;
                    case GeometryTypePolygon:
                    case GeometryTypeMultiPolygon:
                        selectPolygonSymbol.draw(geometry, canvas, mapViewTransform);
                        break;
                    case GeometryTypePolyline:
                    case GeometryTypeMultiPolyline:
                        selectLineSymbol.draw(geometry, canvas, mapViewTransform);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void drawAreaOrLengthText(MapViewTransform mapViewTransform, Canvas canvas, IGeometry geo, String areaText) {
        // The label is centred on the geometry's envelope centre. The white box reaches 20 px
        // beyond the text on each side. Example: text 100 x 20 at screen (500, 300) gives a box
        // from (430, 280) to (570, 340), with the text starting at x 450 on baseline y 320.
        // textWidth / 2 uses integer division.
        PointF pointF = mapViewTransform.mapPoint2ScreenPoint(geo.getEnvelope().getCentrePoint());
        // This plain Paint is used only to measure the text, with the same size as textPaint,
        // which does the actual drawing.
        Paint paint = new Paint();
        paint.setTextSize(getTextSize());
        Rect bound = new Rect();
        paint.getTextBounds(areaText, 0, areaText.length(), bound);
        int padding = 20;
        int textWidth = bound.width();
        int textHeight = bound.height();
        Paint bg = new Paint();
        bg.setTextSize(getTextSize());
        bg.setColor(Color.WHITE);
        bg.setStyle(Paint.Style.FILL);
        RectF rf = new RectF(
                pointF.x - padding - textWidth / 2,
                pointF.y - padding,
                pointF.x + textWidth / 2 + padding,
                pointF.y + padding + textHeight
        );
        canvas.drawRoundRect(rf, 8, 8, bg);
        float width = rf.width();
        float startX = pointF.x - textWidth / 2;
        float startY = pointF.y + textHeight;
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(0);
        canvas.drawText(areaText, startX, startY, textPaint);
    }

    private void drawPointAreaText(MapViewTransform mapViewTransform, Canvas canvas, IGeometry geo, String areaText) {
        // Anchors on the point itself, cast to GeoPoint, instead of on an envelope centre.
        PointF pointF = mapViewTransform.mapPoint2ScreenPoint((GeoPoint) geo);
        Paint paint = new Paint();
        paint.setTextSize(getTextSize());
        Rect bound = new Rect();
        paint.getTextBounds(areaText, 0, areaText.length(), bound);
        int padding = 20;
        int textWidth = bound.width();
        int textHeight = bound.height();
        Paint bg = new Paint();
        bg.setTextSize(getTextSize());
        bg.setColor(Color.WHITE);
        bg.setStyle(Paint.Style.FILL);
        // The box starts 30 px below the point, so the label sits under the marker. Its height is
        // the text height plus two paddings. Example: point y 300 and text height 20 give a box
        // from y 330 to 390 with baseline y 370.
        RectF rf = new RectF(
                pointF.x - padding - textWidth / 2,
                pointF.y + 30,
                pointF.x + textWidth / 2 + padding,
                pointF.y + 30 + textHeight + 2 * padding
        );
        canvas.drawRoundRect(rf, 8, 8, bg);
        float width = rf.width();
        float startX = pointF.x - textWidth / 2;
        float startY = pointF.y + 50 + textHeight;
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(0);
        canvas.drawText(areaText, startX, startY, textPaint);
    }

    /**
     * 16 scaled by the display density. Example: density 3 gives 48 px.
     */
    private float getTextSize() {
        return 16 * getDensity(context);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void setIsSelectable(boolean b) {

    }

    @Override
    public boolean onDown(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    /**
     * 单击
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent, MapControl mapControl) {
        //当前是选择模式 或者工具为空   选择模式选中

        if (mapControl.getCurrentTool() != null && !(mapControl.getCurrentTool() instanceof SelectTool)) {
            return false;
        }

        // The hit box reaches 1 mm of screen distance on each side of the tap, so it is a 2 mm
        // square converted to map coordinates.
        float length = SymbolUtils.applyDimension(SymbolUtils.COMPLEX_UNIT_MM, 1);
        Envelope spaceEnvelope = this.getFrameEvelope(new PointF(motionEvent.getX() - length, motionEvent.getY() - length),
                new PointF(motionEvent.getX() + length, motionEvent.getY() + length));
        for (int i = 0; i < BCHFeatureBeans.size(); i++) {
            // Every bean is unchecked before it is tested. A tap on empty space therefore clears
            // the selection, and a tap over overlapping shapes checks all of them.
            BCHFeatureBeans.get(i).setCheck(false);
            if (SpatialAnylize.IsIntersect(BCHFeatureBeans.get(i).getiGeometry(), spaceEnvelope)) {
                BCHFeatureBeans.get(i).setCheck(true);
            }
        }

        // The selection-change notice goes out whenever the list is non-empty, even when nothing
        // was hit. The map always refreshes.
        if (!BCHFeatureBeans.isEmpty()) {
            mapControl.getGeoMap().onSelectionChanged();
        }
        mapControl.refreshAll();
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    /**
     * Converts screen points through the application's main map control, not through the control
     * passed to the tap handler. Extending by both corners gives the same envelope whichever
     * corner comes first.
     */
    private Envelope getFrameEvelope(PointF startPoint, PointF endPoint) {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        GeoPoint startPoint1 = mapControl.getGeoMap().getTransform().screenPoint2MapPoint(startPoint);
        GeoPoint endPoint1 = mapControl.getGeoMap().getTransform().screenPoint2MapPoint(endPoint);
        Envelope envelope = new Envelope(mapControl.getGeoMap().getCoordinateSystem());
        envelope.extend(startPoint1.getX(), startPoint1.getY());
        envelope.extend(endPoint1.getX(), endPoint1.getY());
        return envelope;
    }

    /**
     * 添加图形
     */
    public void addiGeometrie(IGeometry iGeometry) {
        // Polygons store their area and lines their length, both from the Ex methods with
        // ZoneType3 and rounded through parseDoubleNumber. Any other type keeps the value the
        // BCHFeatureBean constructor leaves.
        BCHFeatureBean bean = new BCHFeatureBean(iGeometry);
        switch (iGeometry.getGeometryType()) {
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                GeoPolygon geoPolygon = (GeoPolygon) iGeometry;
                bean.setiGeometryAreaOrLength(parseDoubleNumber(
                        geoPolygon.getAreaEx(ZoneType.ZoneType3)));
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                GeoLine iGeometryLine = (GeoLine) iGeometry;
                bean.setiGeometryAreaOrLength(parseDoubleNumber(iGeometryLine.getLengthEx(ZoneType.ZoneType3)));
                break;
        }
        BCHFeatureBeans.add(bean);
    }

    public void addBCHFeatureBean(BCHFeatureBean bCHFeatureBean) {
        // Adds the bean as given, with no measuring, rounding or refresh.
        BCHFeatureBeans.add(bCHFeatureBean);
    }

    /**
     * 获得数据
     */
    public List<BCHFeatureBean> getIGeometrie() {
        // Returns the live list itself, so changes the caller makes show up in drawing and
        // hit-testing.
        return BCHFeatureBeans;
    }

    /**
     * 删除选中数据
     */
    public void deLiGeometrie() {
        // Scans from the end and removes only the first checked bean it finds, which is the last
        // checked bean in list order. The map refreshes even when nothing was checked.
        for (int i = BCHFeatureBeans.size() - 1; i >= 0; i--) {
            if (BCHFeatureBeans.get(i).isCheck()) {
                BCHFeatureBeans.remove(i);
                break;
            }
        }
        MapzoneApplication.getInstance().getMainMapControl().refreshAll();
    }

    public BCHFeatureBean getSelectGeometrie() {
        // Returns the first checked bean in list order, or null when none is checked.
        for (BCHFeatureBean iGeometry : BCHFeatureBeans) {
            if (iGeometry.isCheck()) {
                return iGeometry;
            }
        }
        return null;
    }

    public void clearAlliGeometrieAndRefresh() {
        BCHFeatureBeans.clear();
        MapzoneApplication.getInstance().getMainMapControl().refreshAll();
    }

    private ISymbol createDefaultPointSymbol() {
        SimplePointSymbol symbol = new SimplePointSymbol("circle", 2, 0.3f, Color.WHITE, true, Color.rgb(15, 136, 235));
        return symbol;
    }

    private ISymbol createDefaultLineSymbol() {
        return new SimplePolylineSymbol(0.3f, Color.argb(255, 15, 136, 235), true, 1f, Color.argb(255, 255, 255, 255));
    }

    private ISymbol createDefaultPolygonSymbol() {
        SimplePolygonSymbol symbol = new SimplePolygonSymbol(0.3f, Color.rgb(64, 169, 255), true, Color.argb(255, 0, 140, 255));
        symbol.setAlpha(77);
        return symbol;
    }

    private ISymbol createSelectPointSymbol() {
        SimplePointSymbol symbol = new SimplePointSymbol("circle", 2, 0.3f, Color.rgb(255, 168, 17), true, Color.rgb(255, 168, 17));//选中样式
        symbol.setFocus(true);
        return symbol;
    }

    private ISymbol createSelectLineSymbol() {
        return new SimplePolylineSymbol(0.8f, Color.rgb(255, 162, 0), true, 0.3f, Color.WHITE);
    }

    private ISymbol createSelectPolygonSymbol() {
        SimplePolygonSymbol symbol = new SimplePolygonSymbol(0.5f, Color.rgb(255, 184, 61), true, Color.rgb(255, 129, 17));
        symbol.setAlpha(77);
        return symbol;
    }

    /**
     * 得到手机的像素比例
     */
    private float getDensity(Context context) {
        // Reads the density from the default display through the context's WindowManager.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        // getRealMetrics is available from API 17. Older versions fall back to getMetrics.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }

        return dm.density;
    }

    /**
     * Formats the value with two decimal places through FileUtils, then parses the text back into
     * a double.
     */
    public double parseDoubleNumber(double value) {
        String s = FileUtils.doubleToString(value, 2, false);
        return FileUtils.parseStringToDouble(s);
    }
}
