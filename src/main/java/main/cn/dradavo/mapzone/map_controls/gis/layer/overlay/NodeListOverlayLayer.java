/*
 * Draws a list of node positions as red circles, each labelled with its id, and highlights at most
 * one chosen node with a second symbol. The caller hands in SelectNodeBean objects through
 * setSelectNodeBeen. Each bean carries a coordinate system and a list of describe beans holding x,
 * y and id. setSelectNodeIndexAndRefresh stores an index pair, which draw compares with its loop
 * counters, and centres the map on that node. Every selection and hit-test override returns null,
 * so the layer only paints.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeBean;
import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeDescribeBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 节点点绘制图层
 */

public class NodeListOverlayLayer extends VectorLayer {
    /**
     * The outer list is indexed by nodeBeanIndex and each inner describe-bean list by
     * nodeDescribeBeanIndex; the setter replaces the reference itself.
     */
    private List<SelectNodeBean> selectNodeBeen = new ArrayList<>();
    private SimplePointSymbol pointSymbol;
    private SimplePointSymbol selectPointSymbol;
    private TextPaint textPaint;
    private GeoMap geoMap;

    /**
     * -1 matches no loop counter in draw, so no node is highlighted until an index pair is set.
     */
    private int nodeBeanIndex = -1;
    private int nodeDescribeBeanIndex = -1;

    public NodeListOverlayLayer(GeoMap geoMap) {
        this.geoMap = geoMap;
        // Unselected nodes use the red symbol; the blue/yellow one is used only for the
        // highlighted node.
        pointSymbol = new SimplePointSymbol("circle", 0.3f, 0.3f, Color.RED, true, Color.RED);
        selectPointSymbol = new SimplePointSymbol("circle", 0.3f, 0.3f, Color.BLUE, true, Color.YELLOW);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(0);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setFakeBoldText(false);
        // TextPaint sizes are in pixels, so labels stay 30 px at any map scale.
        textPaint.setTextSize(30);
        textPaint.setColor(Color.BLACK);
    }

    /**
     * No layer-wide coordinate system or extent is reported; draw builds each point with the
     * coordinate system of its own bean.
     */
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
    public List<MapSelectedObject> mapSelect(Envelope region, SelectMode selectMode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope region) {
        return null;
    }

    @Override
    public void draw(Canvas canvas, MapViewTransform transform, ICancel iCancel) {
        // Reused for every label; getTextBounds overwrites it on each call.
        Rect text_bounds = new Rect();
        GeoPoint selectGeoPoint = null;

        for (int i = 0; i < selectNodeBeen.size(); i++) {
            SelectNodeBean selectNodeBean = selectNodeBeen.get(i);
            List<SelectNodeDescribeBean> nodeDescribeBeans = selectNodeBean.getDescribeBean();
            for (int j = 0; j < nodeDescribeBeans.size(); j++) {
                SelectNodeDescribeBean nodeDescribeBean = nodeDescribeBeans.get(j);
                GeoPoint geoPoint = new GeoPoint(selectNodeBean.getCoordinateSystem(), nodeDescribeBean.getX(), nodeDescribeBean.getY());
                // The matched node is held back and drawn after both loops, so its symbol lies on
                // top of all other circles and labels.
                if (i == nodeBeanIndex && j == nodeDescribeBeanIndex) {
                    selectGeoPoint = geoPoint;
                } else {
                    pointSymbol.draw(geoPoint, canvas, transform);
                }
                PointF screenPoint = transform.mapPoint2ScreenPoint(geoPoint);
                String text = nodeDescribeBean.getId() + "";
                textPaint.getTextBounds(text, 0, text.length(), text_bounds);
                // Shifts the label right and down by half its measured size using integer
                // division: bounds 40×20 put the text start at x+20 and the baseline at y+10.
                canvas.drawText(text, screenPoint.x + text_bounds.width() / 2, screenPoint.y + text_bounds.height() / 2, textPaint);
            }
        }

        // Stays null when no pair matched, as with the initial -1 values or indices beyond the
        // current list.
        if (selectGeoPoint != null) {
            selectPointSymbol.draw(selectGeoPoint, canvas, transform);
        }
    }

    public List<SelectNodeBean> getSelectNodeBeen() {
        return selectNodeBeen;
    }

    public void setSelectNodeBeen(List<SelectNodeBean> selectNodeBeen) {
        this.selectNodeBeen = selectNodeBeen;
    }

    /**
     * Both indices must be valid for the current list, or get throws; the fields are assigned
     * before the lookup, so a bad pair still changes what draw highlights.
     */
    public void setSelectNodeIndexAndRefresh(int nodeBeanIndex, int nodeDescribeBeanIndex) {
        this.nodeBeanIndex = nodeBeanIndex;
        this.nodeDescribeBeanIndex = nodeDescribeBeanIndex;

        SelectNodeDescribeBean nodeDescribeBean = selectNodeBeen.get(nodeBeanIndex).getDescribeBean().get(nodeDescribeBeanIndex);
        GeoPoint geoPoint = new GeoPoint(selectNodeBeen.get(nodeBeanIndex).getCoordinateSystem(), nodeDescribeBean.getX(), nodeDescribeBean.getY());
        geoMap.SetMapCenter(geoPoint);
    }
}
