/*
 * Draws point markers held in WGS84 longitude/latitude as one shared bitmap each, with an optional
 * outlined text label, and resolves a map envelope or a screen tap to a single marker. draw
 * projects every marker through the view transform and caches the screen point on the marker. The
 * pixel hit test reads only that cached point, so a marker can be tapped by pixel only after it
 * has been drawn once. Both hit tests store the winner in clickMarker, pass a marker list and an
 * index to the MarkerSelected listener, and return a shared placeholder object, or null when
 * nothing matches. close drops the list, after which draw and both hit tests do nothing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.mz_map_controlas.R;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.MarkerSelected;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * Marker图层
 */

public class MarkersOverlayLayer extends VectorLayer implements IMapEventListener {
    private CoordinateSystem coordinateSystem = CoordinateSystem.createWGS84();
    private Context context;
    /**
     * Single WGS84 point shared by every instance; Marker.getScreenPoint overwrites its
     * coordinates before each projection instead of allocating a new point.
     */
    private static GeoPoint reuse = new GeoPoint(CoordinateSystem.createWGS84(), 0,
            0);
    /**
     * Returned by both hit tests only to signal a hit; the marker itself reaches callers through
     * the MarkerSelected listener.
     */
    private static MapSelectedObject EMPTY_SELECT_OBJECT = new MapSelectedObject(
            null, "");

    private Paint mPaint;
    private TextPaint textPaint;
    private final float density;
    private Bitmap mBitmap;
    private MarkerSelected markerSelected;
    private Marker clickMarker;
    /**
     * Half-width in pixels of the square tap box used by mapSelectOne(PointF); the constructor
     * sets it from screen density.
     */
    private double mClickRadius = 0;
    /**
     * Reused by getTextBounds for every label, so measuring text allocates nothing per frame.
     */
    private Rect rect=new Rect();
    public ArrayList<Marker> mMarkers;

    public MarkersOverlayLayer(Context context) {
        mMarkers = new ArrayList<Marker>();
        this.context = context;
        density = getDensity(context);
        // 12 dp doubled; at density 2 this is 48 px, so a tap matches markers whose cached screen
        // point lies within 48 px on each axis.
        mClickRadius = 12 * density * 2;
        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(0);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(16*density);
        textPaint.setColor(Color.BLACK);
        // One bitmap is decoded here and drawn for every marker; markers carry no icon of their
        // own.
        mBitmap = getBitmap(R.drawable.position_teammate_normal);

    }

    public void setMarkerSelected(MarkerSelected markerSelected) {
        this.markerSelected = markerSelected;
    }

    public void addMarker(Marker marker) {
        mMarkers.add(marker);
    }

    public Bitmap getBitmap(int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return bitmap;
    }

    private float getDensity(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics exists only from API level 17, so older devices read density from
        // getMetrics.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(outMetrics);
        } else {
            display.getMetrics(outMetrics);
        }
        return outMetrics.density;
    }

    public void draw(Canvas canvas, MapViewTransform mapViewTransform,
                     ICancel cancel) {
        // Also skips drawing after close, which sets the list to null.
        if (mMarkers != null && mMarkers.size() > 0) {
            try {
                for (Marker marker : mMarkers) {
                    PointF pointF = marker.getScreenPoint(mapViewTransform);
                    // Anchors the icon at its bottom centre: for a 40x60 bitmap at screen point
                    // (100,200) the top-left is (80,140), so the image's bottom edge touches the
                    // location.
                    canvas.drawBitmap(mBitmap, pointF.x - mBitmap.getWidth() / 2, pointF.y - mBitmap.getHeight(), mPaint);
                    String value = marker.drawTextValue;
                    // Markers with null or empty text draw only the icon.
                    if (TextUtils.isEmpty(value))
                        continue;
                    // Halo pass: the label is drawn first with a wide light stroke, then in black
                    // with zero stroke width, giving dark text with a pale outline. Stroke and
                    // colour are restored before the next marker.
                    textPaint.setStrokeWidth(10);
                    textPaint.setColor(Color.parseColor("#FFBBFF"));
                    textPaint.getTextBounds(value, 0, value.length(), rect);
                    float textWidth=rect.width();
                    float textHeight=rect.height();

                    //原始位置
                    {
                        // Uses the paint's default left alignment, so the text starts at the
                        // marker's x. The baseline sits one icon height plus half the text height
                        // below the location; a 60 px icon and 20 px text give a baseline 70 px
                        // down.
                        canvas.drawText(value, pointF.x, pointF.y+textHeight/2+mBitmap.getHeight(), textPaint);
                        textPaint.setColor(Color.BLACK);
                        textPaint.setStrokeWidth(0);
                        canvas.drawText(value, pointF.x, pointF.y+textHeight/2+ mBitmap.getHeight(), textPaint);

                    }

                }

            } catch (Exception e) {
                // Any exception ends drawing for the rest of this frame; markers after the failing
                // one are not drawn.
                e.printStackTrace();
            }

        }
    }

    public CoordinateSystem getCoordinateSystem() {
        return this.coordinateSystem;
    }


    /**
     * Envelope hit test on geographic coordinates. The envelope is first transformed into this
     * layer's WGS84 system, and marker locations are compared to its bounds inclusively.
     */
    public MapSelectedObject mapSelectOne(Envelope env) {
        if (this.mMarkers != null && this.mMarkers.size() > 0) {

            Envelope envelope = CoordinateSystem.transform(
                    env.getCoordinateSystem(), getCoordinateSystem(),
                    env);
            double x0 = envelope.getXMin(), x1 = envelope.getXMax();
            double y0 = envelope.getYMin(), y1 = envelope.getYMax();
            // Scans from the last added marker, which is painted on top, so the topmost marker
            // inside the box wins. The listener gets the full marker list and that marker's index.
            for (int i = this.mMarkers.size() - 1; i >= 0; i--) {

                Marker marker = mMarkers.get(i);
                double[] location = marker.location;
                double x = location[0], y = location[1];
                if (x >= x0 && x <= x1 && y >= y0 && y <= y1) {
                    clickMarker = mMarkers.get(i);
                    if (markerSelected != null) {
                        markerSelected.setSeleteMarker(mMarkers, i);
                    }
                    Log.i("Marker", clickMarker.location[0] + " , " + clickMarker.location[1]);
                    return EMPTY_SELECT_OBJECT;
                }
            }
        }
        return null;
    }

    /**
     * Hit test in screen pixels against each marker's screenPoint from the last draw. Every marker
     * that has not been drawn yet is skipped. Candidates are collected topmost
     * first.
     */
    public MapSelectedObject mapSelectOne(PointF point) {
        if (this.mMarkers != null && this.mMarkers.size() > 0) {
            // Candidates are matched with a square box, not a circle; the Euclidean step below
            // only picks among several candidates.
            double x0 = point.x - mClickRadius;
            double x1 = point.x + mClickRadius;
            double y0 = point.y - mClickRadius;
            double y1 = point.y + mClickRadius;
            int size = this.mMarkers.size();
            List<Marker> list = new ArrayList<Marker>();
            for (int i = size - 1; i >= 0; i--) {
                PointF pointF = mMarkers.get(i).screenPoint;
                if (pointF == null) {
                    continue;
                }
                double x = pointF.x, y = pointF.y;
                if (x >= x0 && x <= x1 && y >= y0 && y <= y1) {
                    list.add(mMarkers.get(i));
                }
            }
            if (list.size() == 0) {
                return null;
            } else if (list.size() == 1) {
                clickMarker = list.get(0);
                if (markerSelected != null) {
                    markerSelected.setSeleteMarker(list, 0);
                }
                return EMPTY_SELECT_OBJECT;
            } else {
                // Picks the candidate nearest the tap. A tap at (100,100) with candidates at
                // (110,100) (distance 10) and (100,95) (distance 5) selects the second. Ties keep
                // the earlier candidate, which is the topmost because the list was filled from the
                // top down.
                double initiaX = Double.MAX_VALUE;
                for (Marker marker : list) {
                    PointF pointF = marker.screenPoint;
                    float x = Math.abs(pointF.x - point.x);
                    float y = Math.abs(pointF.y - point.y);
                    Double distance = Math.sqrt(x * x + y * y);
                    if (distance < initiaX) {
                        initiaX = distance;
                        clickMarker = marker;
                    }
                }
                // Index is within the candidate list, which is also what the listener receives.
                int i = list.indexOf(clickMarker);
                if (markerSelected != null) {
                    markerSelected.setSeleteMarker(list, i);
                }
                return EMPTY_SELECT_OBJECT;
            }
        }
        return null;
    }

    public void close() {
        // Later addMarker or hit-test calls see a null list; draw and both hit tests guard against
        // it.
        mMarkers = null;
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }


    @Override
    public boolean getProjectable() {
        return true;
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

    //////////////touch事件///////////

    @Override
    public boolean onDoubleTap(MotionEvent e,
                               MapControl mapControl) {
        // Each gesture callback here returns false, reporting the gesture as unhandled; marker
        // picking goes through mapSelectOne instead.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1,
                           MotionEvent e2, float velocityX, float velocityY,
                           MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector,
                          MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector,
                               MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector detector,
                             MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1,
                            MotionEvent e2, float distanceX, float distanceY,
                            MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e,
                                        MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e,
                                 MapControl mapControl) {
        return false;
    }

    //Marker元素
    public static class Marker {
        //点线面的Id，用于点击解析
        public String id;
        /**
         * Null until the first getScreenPoint call, and then it holds the projection from the most
         * recent draw.
         */
        public PointF screenPoint;
        //位置信息为84系的经纬度
        public double[] location;
        //默认空的时候不绘制文本
        public String drawTextValue;

        public Marker(double x, double y, String drawTextId, String drawTextValue) {
            // Stored as {x, y}; the constructor's drawTextId becomes the id.
            this.location = new double[]{x, y};
            this.id = drawTextId;
            this.drawTextValue = drawTextValue;
        }

        public PointF getScreenPoint(MapViewTransform mapViewTransform) {
            // Writes into the shared static point and caches the returned screen point, which the
            // pixel hit test reads later.
            reuse.setXY(this.location[0], this.location[1]);
            this.screenPoint = mapViewTransform.mapPoint2ScreenPoint(reuse);
            return this.screenPoint;
        }
    }
}
