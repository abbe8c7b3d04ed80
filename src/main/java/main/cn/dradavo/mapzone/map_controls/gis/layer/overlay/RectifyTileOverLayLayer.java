/*
 * Draws up to two marker icons on the map, one at a "from" point and one at a "to" point, each
 * from its own drawable. Callers set or clear the points through the setters, and each draw
 * converts any non-null point to screen coordinates. The layer reports no coordinate system,
 * envelope or selectable objects.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Environment;

import com.mz_map_controlas.R;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class RectifyTileOverLayLayer extends VectorLayer {
    private Bitmap formBitmap;
    private Bitmap toBitmap;
    private GeoPoint rectifyTileFromPoint;
    private GeoPoint rectifyTileToPoint;

    public RectifyTileOverLayLayer(Context context) {
        Environment.getExternalStorageDirectory().getAbsolutePath();

        // Both icons are decoded once here and reused on every draw.
        formBitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.rectifytilefromphoto);
        toBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.rectifytiletophoto);
    }

    /**
     * Passing null hides that marker, because draw skips null points.
     */
    public void setRectifyTileFromPoint(GeoPoint rectifyTileFromPoint) {
        this.rectifyTileFromPoint = rectifyTileFromPoint;
    }

    public void setRectifyTileToPoint(GeoPoint rectifyTileToPoint) {
        this.rectifyTileToPoint = rectifyTileToPoint;
    }

    @Override
    public void draw(Canvas canvas, MapViewTransform viewTrans, ICancel cancel) {
        if (rectifyTileFromPoint != null) {
            PointF begin = viewTrans.mapPoint2ScreenPoint(rectifyTileFromPoint);
            // The icon is centred horizontally with its bottom edge on the point, so the point
            // marks the icon's lower tip.
            canvas.drawBitmap(formBitmap, begin.x - formBitmap.getWidth() / 2, begin.y - formBitmap.getHeight(), null);
        }
        if (rectifyTileToPoint != null) {
            PointF end = viewTrans.mapPoint2ScreenPoint(rectifyTileToPoint);
            canvas.drawBitmap(toBitmap, end.x - toBitmap.getWidth() / 2, end.y - toBitmap.getHeight(), null);
        }
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return null;
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }

    /**
     * Not projectable, and the selection overrides return null, so taps never select anything on
     * this layer.
     */
    @Override
    public boolean getProjectable() {
        return false;
    }

    @Override
    public List<MapSelectedObject> mapSelect(Envelope selectShape, SelectMode selectMode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope envelope) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF screenPoint) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF screenPoint) {
        return null;
    }
}
