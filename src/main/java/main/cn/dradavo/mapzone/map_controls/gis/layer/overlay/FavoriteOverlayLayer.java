/*
 * Vector layer that adds nothing to the map: draw leaves the canvas untouched, and every
 * selection, label hit-test and envelope query returns null, as does the coordinate system. The
 * one non-empty answer is getProjectable, which returns true.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 类描述： 收藏要素符号层.
 */
public class FavoriteOverlayLayer extends VectorLayer {

    @Override
    public List<MapSelectedObject> mapSelect(Envelope env, SelectMode selectMode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope env) {
        return null;
    }

    @Override
    public Envelope getEnvelope() {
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
     * Empty body, so adding this layer to a map paints nothing.
     */
    @Override
    public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel) {

    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return null;
    }

    @Override
    public boolean getProjectable() {
        return true;
    }
}
