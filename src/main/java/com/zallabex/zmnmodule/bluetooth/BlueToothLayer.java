/*
 * Map layer that draws one geographic point with the default point symbol, labelled in red
 * 15-pixel text with its x and y coordinates. The point is supplied through setGeoPoint and is
 * read on each draw call, so setGeoPoint has to be called before the layer is drawn. The layer
 * reports no envelope and no coordinate system, is not projectable, and is never selectable.
 */
package com.zallabex.zmnmodule.bluetooth;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 显示单个点及其坐标文字的Layer
 */
public class BlueToothLayer extends ILayer {

    private SimplePointSymbol pointSymbol;
    private GeoPoint geoPoint;
    private Paint paint;

    public BlueToothLayer() {
        // The cast relies on createDefaultPointSymbol returning a SimplePointSymbol.
        pointSymbol = (SimplePointSymbol) SymbolUtils.createDefaultPointSymbol();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(15f);
        paint.setColor(Color.RED);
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
    public CoordinateSystem getCoordinateSystem() {
        return null;
    }

    @Override
    public void draw(Canvas canvas, MapViewTransform transform, ICancel cancel) {

        pointSymbol.draw(geoPoint, canvas, transform);
        // The same point is converted to screen pixels so that the label sits next to the drawn
        // symbol.
        PointF screenPoint = transform.mapPoint2ScreenPoint(geoPoint);
        // The label is x and y joined by a full-width comma, with its baseline 5 pixels left of
        // and 5 pixels above the point's screen position.
        canvas.drawText(geoPoint.getX() + "，" + geoPoint.getY(), screenPoint.x - 5, screenPoint.y - 5, paint);

    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * Ignores the argument, so isSelectable keeps returning false.
     */
    @Override
    public void setIsSelectable(boolean isSelectable) {

    }


    /**
     * Stores the reference only; the new point appears on the next draw.
     */
    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }


}
