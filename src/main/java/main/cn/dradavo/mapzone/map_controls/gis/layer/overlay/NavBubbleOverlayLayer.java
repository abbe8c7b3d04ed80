/*
 * Draws one navigation icon with its bottom centre on the latest point given to updatePoint. The
 * icon is decoded once at construction and downsampled so it is not much larger than a few
 * millimetres on screen. Nothing is drawn until a point arrives or after close, and the layer
 * offers no selection, extent or coordinate system.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.TypedValue;

import com.mz_map_controlas.R;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.PicturePointSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 导航气泡图层
 */

public class NavBubbleOverlayLayer extends VectorLayer {
    /**
     * 气泡高度
     */
    private float bubbleHeightInMM = 3;
    /**
     * 气泡宽度
     */
    private float bubbleWidthInMM = 2;
    /**
     * Wraps the decoded navBitmap; navBitmap itself is kept only so draw can compute the anchor
     * offset from its size.
     */
    private PicturePointSymbol bitmapSymbol;
    private Bitmap navBitmap;
    private GeoMap geoMap;
    private boolean isDraw = true;
    private GeoPoint geoPoint;

    public NavBubbleOverlayLayer(Context context, GeoMap geoMap) {
        super();
        this.geoMap = geoMap;
        // getNavBitmap also assigns navBitmap, which draw depends on being set before the first
        // frame.
        bitmapSymbol = new PicturePointSymbol(getNavBitmap(context));
    }

    /**
     * 更新到来的位置坐标
     *
     * @param geoPoint
     */
    public void updatePoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    /**
     * 关闭该图层
     */
    public void close() {
        geoPoint = null;
        // Clears the point and disables drawing; isDraw is never set back to true, so a later
        // updatePoint does not make the icon reappear.
        isDraw = false;
    }

    @Override
    public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel) {
        if (!isDraw)
            return;
        if (geoPoint == null)
            return;
        PointF pointF = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
        float viewX = navBitmap.getWidth() / 2;
        float viewY = navBitmap.getHeight();
        // Shifts the projected point left by half the icon width and up by its full height, so the
        // icon's bottom centre lands on the location.
        pointF.set(pointF.x - viewX, pointF.y - viewY);
        bitmapSymbol.draw(pointF, canvas);
    }

    /**
     * 获取导航的图标
     *
     * @param context
     */
    private Bitmap getNavBitmap(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode reads only the image dimensions into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        navBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.nav, options);
        // Millimetre sizes are converted to pixels for the current screen.
        float targetW = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, bubbleWidthInMM);
        float targetH = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, bubbleHeightInMM);
        int actualW = options.outWidth;
        int actualH = options.outHeight;
        int inSampleSize = 1;
        if (actualW > targetW || actualH > targetH) {
            int magnification = 2;
            int halfW = actualW / 2;
            int halfH = actualH / 2;
            // Doubles the sample size while both half-dimensions divided by it still exceed the
            // target. For a 200x300 image and a 24x36 px target the halves are 100 and 150; sizes
            // 2, 4 and 8 pass, then 100/8=12 fails, so inSampleSize is 8 and the result is about
            // 25x37.
            while ((halfW / inSampleSize) > targetW
                    && (halfH / inSampleSize) > targetH) {
                inSampleSize *= magnification;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Second decode loads real pixels at the chosen sample size and replaces the bounds-only
        // result in navBitmap.
        navBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.nav, options);
        return navBitmap;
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
    public List<MapSelectedObject> mapSelect(Envelope envelope,
                                             SelectMode selectMode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope env) {
        return null;
    }

}
