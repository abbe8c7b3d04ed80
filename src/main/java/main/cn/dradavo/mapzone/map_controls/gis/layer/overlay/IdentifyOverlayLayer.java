/*
 * Marks the object the user identified on the map. When there is at least one pick object, draw
 * takes only the first: it places a navigation pin bitmap at the object's point, then draws the
 * object's geometry in the selection style. The pin is decoded once in the constructor and
 * downscaled toward a 2 × 3 mm size. Callers fill the pick list with setIdentifyObject or
 * setIdentifyObjects and empty it with clear.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.TypedValue;

import com.mz_map_controlas.R;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.map.LayerPickObject;
import main.cn.dradavo.mapzone.map_controls.gis.map.LocationPickObject;
import main.cn.dradavo.mapzone.map_controls.gis.map.PickObject;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.IdentifySymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.PicturePointSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class IdentifyOverlayLayer extends VectorLayer {
    // 【地图辅助图层相关成员】
    private IdentifySymbol identifySymbol;
    private List<PickObject> mapHitObjects = new ArrayList<PickObject>();
    private PicturePointSymbol bitmapSymbol;
    private Bitmap navBitmap;
    private float bubbleWidthInMM = 2;
    private float bubbleHeightInMM = 3;
    private Context mContext;

    public IdentifyOverlayLayer(Context context) {
        mContext = context;
        identifySymbol = new IdentifySymbol();
        bitmapSymbol = new PicturePointSymbol(getNavBitmap(context));
    }

    /**
     * A layer pick supplies its touch point and a location pick supplies its location; with any
     * other pick type no pin is drawn, though the selected geometry still is.
     */
    @Override
    public void draw(Canvas canvas, MapViewTransform transform, ICancel ctoken) {
        // 如果没有点击到地图对象，则不用绘制
        if (mapHitObjects.size() == 0) {
            return;
        }

        PickObject po = mapHitObjects.get(0);

        // 绘制气泡
        // 获取图层对应的地理坐标
        GeoPoint geoPoint = null;
        if (po instanceof LayerPickObject) {
            geoPoint = ((LayerPickObject) po).getMotionPoint();
        }
        if (po instanceof LocationPickObject) {
            geoPoint = ((LocationPickObject) po).getLocation();
        }
        // 如果获取地理坐标不为空，在地图上绘制气泡
        if (geoPoint != null) {
            PointF screenPoint = transform.mapPoint2ScreenPoint(geoPoint);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap bitmap = navBitmap;
            // Moves the pin so its bottom centre rests on the point. For example, a 40 × 60 bitmap
            // at screen point (100, 200) is drawn from (80, 140). The width is halved in integer
            // arithmetic.
            float bitmapCenterX = bitmap.getWidth() / 2;
            float bitmapCenterY = bitmap.getHeight();
            screenPoint.set(screenPoint.x - bitmapCenterX, screenPoint.y - bitmapCenterY);
            bitmapSymbol.draw(screenPoint, canvas);
        }

        // 绘制气泡背后的选中图形
        GeometryDrawable gd = po.getGeometryDrawable();
        if (gd != null) {
            gd.drawSelect(identifySymbol, canvas, transform);
        }
    }

    public void clear() {
        mapHitObjects.clear();
    }

    /**
     * Stores the given list itself, not a copy, so clear() and setIdentifyObject later change that
     * same list.
     */
    public void setIdentifyObjects(List<PickObject> poList) {
        this.mapHitObjects = poList;
    }

    public void setIdentifyObject(PickObject po) {
        mapHitObjects.clear();
        mapHitObjects.add(po);
    }

    /**
     * Decodes the pin in two passes; the first reads only the image size, and the second decodes
     * with a power-of-two sample rate. It also sets navBitmap, which draw relies on.
     */
    private Bitmap getNavBitmap(Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 将BitmapFactory.Options的inJustDecodeBounds参数设置为true并读取
        opts.inJustDecodeBounds = true;
        navBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav,
                opts);
        // 获取坐标点符号可用的尺寸
        float symbolWidth = SymbolUtils.complexToDimensionPixelSize(
                TypedValue.COMPLEX_UNIT_MM, bubbleWidthInMM);
        float symbolHeight = SymbolUtils.complexToDimensionPixelSize(
                TypedValue.COMPLEX_UNIT_MM, bubbleHeightInMM);
        // 计算inSampleSize采样率大小。
        int scale = 1;
        // Starting from half the image size, the scale doubles while both halved sides, divided by
        // the scale, exceed the target. For a 200 × 300 image and a 20 × 30 px target: 100/150 go
        // to 2, 50/75 to 4, 25/37 to 8, and then 12 is not above 20, so the scale is 8.
        if (opts.outWidth > symbolWidth || opts.outHeight > symbolHeight) {
            int widthScale = opts.outWidth / 2;
            int heightScale = opts.outHeight / 2;
            while ((widthScale / scale > symbolWidth) && (heightScale / scale > symbolHeight)) {
                scale *= 2;
            }
        }
        // 使用inSampleSize值，设置inJustDecodeBounds为false重新读入图片
        opts.inSampleSize = scale;
        opts.inJustDecodeBounds = false;
        navBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav,
                opts);
        return navBitmap;
    }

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
}
