/*
 * Draws one bitmap marker on the map canvas at a stored map coordinate. It acts as a map layer
 * that cannot be selected, reports no coordinate system or envelope, and is not projectable.
 * Callers set X and Y and decode the icon through initLocationBiamap; draw converts the point to
 * screen space on each call and draws nothing until an icon exists.
 */
package com.zallabex.zmnmodule.utils.gis;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 在地图上画位置图标的图层
 **/
public class LocationDrawableLayer extends ILayer {


    private Paint paint = new Paint();
    /**
     * Coordinates are read as values in the view transform's own coordinate system, because draw
     * wraps them in a GeoPoint built with that system, so no reprojection happens.
     */
    private double locationX;
    private double locationY;
    private Bitmap locationIcon;


    public void setLocationX(double locationX) {
        this.locationX = locationX;
    }

    public void setLocationY(double locationY) {
        this.locationY = locationY;
    }

    @Override
    public void setIsSelectable(boolean selectable) {

    }

    @Override
    public boolean isSelectable() {
        return false;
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

    /**
     * If decoding fails the icon stays null, and draw then skips the marker.
     */
    public void initLocationBiamap(Resources resources, int checkedPlaceIconID) {
        locationIcon = BitmapFactory.decodeResource(resources, checkedPlaceIconID);
    }

    @Override
    public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel iCancel) {
        CoordinateSystem sourceCS = mapViewTransform.getCoordinateSystem();

        PointF screenPointF = mapViewTransform.mapPoint2ScreenPoint(new GeoPoint(sourceCS, locationX, locationY));
        //图标可能为空，先判空
        if (locationIcon != null) {
            // The offsets put the icon's bottom centre on the point. For example, a 40x60 icon at
            // screen (200, 300) is drawn from (180, 240); an odd width is halved with integer
            // division.
            canvas.drawBitmap(locationIcon, screenPointF.x - (locationIcon.getWidth() / 2), screenPointF.y - locationIcon.getHeight(), paint);
        }


    }


}
