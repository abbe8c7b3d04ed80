/*
 * Draws one photo stretched over its geographic bounds on the map, and keeps a track of points.
 * showPicture reads the photo's metadata on the calling thread. It then decodes and rotates the
 * image on a background pool and asks the map control to redraw. draw projects the metadata
 * envelope to screen pixels and paints a scaled copy of the image there. addPoint builds the
 * track, dropping zero coordinates and repeats of the previous point while still counting every
 * call. setMapControl must be called before showPicture, because the background task calls the map
 * control.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.geojson.util.XMPUtil;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.utilities.MapUtility;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;
import main.java.com.mz_map_adjunct.util.ImageUtil;
import main.java.com.mz_map_adjunct.util.ImgRect;
import main.java.com.mz_map_adjunct.util.RectD;

public class UAVPhotoOverlayLayer extends VectorLayer {
    private ArrayList<GeoPoint> geoPoints = new ArrayList<>();
    private GeoPoint lastPoint;
    private MapControl mapControl;
    private Context context;
    private RectD screenRect;

    private final Paint arrowAnglePaint;//画箭头角度的
    private Paint picturePaint;
    private PhotoOverlayLayer.Marker marker;
    private ImgRect envelope_new;
    private float direction = 0;
    private Bitmap aircraftOriginalBitmap;//原始飞机图标
    Matrix mMatrix = null;
    private final Matrix matrix;
    private Bitmap aircraftBitmap;//旋转后的飞机图标
    private Bitmap bitmap;
    private String imgPath = "";
    private XMPUtil.ImageInfo imgInfo;
    private boolean isDraw = false;
    /**
     * Counts every addPoint call, including points that were rejected; only clear resets it.
     */
    private int geoAllPointSize = 0;

    public UAVPhotoOverlayLayer(Context context) {
        this.context = context;
        screenRect = new RectD();

        arrowAnglePaint = new Paint();
        arrowAnglePaint.setColor(Color.GREEN);
        arrowAnglePaint.setStyle(Paint.Style.STROKE);
        arrowAnglePaint.setStrokeWidth(4);
        arrowAnglePaint.setAntiAlias(true);

        picturePaint = new Paint();
        picturePaint.setAntiAlias(false);
        mMatrix = new Matrix();
        // Twice the pixel size of 3 mm, so the aircraft bitmap is a square whose side is 6 mm on
        // screen.
        int size = SymbolUtils.complexToDimensionPixelSize(SymbolUtils.COMPLEX_UNIT_MM, 3) * 2;
        aircraftOriginalBitmap = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(aircraftOriginalBitmap);
        matrix = new Matrix();
    }

    public void setDraw(boolean draw) {
        isDraw = draw;
    }

    public synchronized void addPoint(GeoPoint point) {
        geoAllPointSize++;
        // The call is counted before this check, so a point with either coordinate exactly 0 still
        // raises getGeoAllPointsSize.
        if (point.getX() == 0 || point.getY() == 0) return;
        if (geoPoints.size() == 0) {
            lastPoint = point;
            geoPoints.add(point);
        } else {
            // Distance to the last accepted point; a distance of exactly 0 means a repeat, which
            // is dropped.
            double distance = distanceToLastPoint(point);
            if (distance != 0) {
                lastPoint = point;
                geoPoints.add(point);
            }
        }
    }

    /**
     * Returns 0 when no point has been accepted yet; addPoint only calls it once the list is
     * non-empty.
     */
    public double distanceToLastPoint(GeoPoint point) {
        if (lastPoint != null) {
            return MapUtility.geoPointDistance(point, lastPoint);
        }
        return 0;
    }

    /**
     * lastPoint is kept, but because the list is now empty, the next valid point is accepted
     * without a distance check.
     */
    public void clear() {
        geoAllPointSize = 0;
        geoPoints.clear();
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
    public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel icancel) {
        drawPicture(canvas, mapViewTransform);
    }

    private void drawPicture(Canvas canvas, MapViewTransform mapViewTransform) {
        // bitmap stays null until the background decode in showPicture finishes, and it also stays
        // null if decoding failed.
        if (isDraw && imgInfo != null && bitmap != null) {
            // The shared screenRect field is overwritten on each frame; it is not a fresh object.
            getScreenRect(mapViewTransform.clone(), imgInfo.getEnvelope(), screenRect);
            // The image is skipped when its projected size is under 10 px or over 5000 px in
            // either dimension. For example, an envelope projecting to 6000 by 4000 px is not
            // drawn, which caps the size of the scaled bitmap.
            if (screenRect.getWidth() < 10 || screenRect.getHeight() < 10) return;
            if (screenRect.getWidth() > 5000 || screenRect.getHeight() > 5000) return;
            Bitmap zoomBitmap = zoomImage(bitmap, screenRect.getWidth(), screenRect.getHeight());
            canvas.drawBitmap(zoomBitmap, (float) screenRect.getLeft(), (float) screenRect.getTop(), picturePaint);
            // A new scaled copy is made on every draw, so it is freed as soon as it has been
            // painted, unless the platform returned the source bitmap itself.
            if (zoomBitmap != bitmap) zoomBitmap.recycle();
        }
    }

    /**
     * Scales each axis independently to the target size. For example, 2000x1500 to 500x375 gives a
     * factor of 0.25 on both axes; unequal factors stretch the image.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

    /**
     * 根据地图视图与地理坐标矩形获取其在屏幕上对应的像素坐标矩形
     *
     * @param mapViewTransform 当前的地图视图
     * @param rect             要转化的地理坐标矩形
     * @param screenRect       计算后得到的像素坐标矩形（函数直接写入该对象）
     * @return 返回传入的像素坐标矩形引用
     */
    private RectD getScreenRect(MapViewTransform mapViewTransform, RectD rect, RectD screenRect) {
        // The envelope's corners are read as WGS84 coordinates. The top-left corner is projected
        // first, then the bottom-right, and the result is written into screenRect.
        GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createWGS84(), rect.getLeft(), rect.getTop());//控制点（左上）
        PointF pnt = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
        screenRect.setLeft(pnt.x);
        screenRect.setTop(pnt.y);
        geoPoint.setXY(rect.getRight(), rect.getBottom());
        pnt = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
        screenRect.setRight(pnt.x);
        screenRect.setBottom(pnt.y);

        screenRect.revise();

        return screenRect;
    }

    /**
     * angle is in degrees, measured from the +x axis. For example, angle 90 with radius 10 around
     * (0,0) gives (0,10), since cos is about 0 and sin is 1.
     */
    public PointF calIncludeAngle(PointF centerPoint, float angle, float radius) {

        double radian = (float) (angle / 360 * 2 * Math.PI);
        float y = (float) (radius * Math.sin(radian));
        float x = (float) (radius * Math.cos(radian));
        return new PointF(centerPoint.x + x, centerPoint.y + y);
    }

    public ArrayList<GeoPoint> getGeoPoints() {
        return geoPoints;
    }

    public void setGeoPoints(ArrayList<GeoPoint> geoPoints) {
        this.geoPoints = geoPoints;
    }

    public GeoPoint getLastPoint() {
        return lastPoint;
    }

    public void setLastPoint(GeoPoint lastPoint) {
        this.lastPoint = lastPoint;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
        // The rotation is rebuilt from scratch, so the angle is absolute, not added to the
        // previous one. Each call allocates a new rotated bitmap; any angle that is not a multiple
        // of 90 makes its bounds larger than the original.
        mMatrix.reset();
        mMatrix.setRotate(direction);
        aircraftBitmap = Bitmap.createBitmap(aircraftOriginalBitmap, 0, 0, aircraftOriginalBitmap.getWidth(), aircraftOriginalBitmap.getHeight(), mMatrix, true);
    }

    public String getImgPath() {
        return imgPath;
    }

    public void showPicture(String imgPath) {
        // A missing file returns with no change, leaving the previous picture and its state in
        // place.
        if (!new File(imgPath).exists()) return;
        this.imgPath = imgPath;
        isDraw = true;
        // imgInfo is replaced at once, while the old bitmap stays until the background task
        // assigns the new one.
        imgInfo = XMPUtil.getPictureInfo(imgPath);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the calling thread; refreshByCache then triggers a redraw that
                // picks up the new bitmap.
                bitmap = createDrawBitmap();
                mapControl.refreshByCache();
            }
        });

    }

    private Bitmap createDrawBitmap() {
        Bitmap bitmap = getBitmap(imgPath);
        if (bitmap == null) return null;
        // The image is rotated by the degree from the photo metadata. The unrotated decode is then
        // recycled, so only the rotated copy is kept.
        Bitmap BJImge = XMPUtil.rotationBitmap(bitmap, imgInfo.getPhotoDegree());
        bitmap.recycle();
        return BJImge;
    }

    public static Bitmap getBitmap(String filePath) {
        // This is a two-pass decode. The first pass reads only the bounds into options, which are
        // then passed to calSampleSize with a 2000 by 2000 target before the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = ImageUtil.calSampleSize(options, 2000, 2000);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public void setMapControl(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return null;
    }

    /**
     * The layer reports no labels and no selectable features, so every hit test and selection
     * returns null.
     */
    @Override
    public MapSelectedObject labelHitTest(PointF pnt) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF pnt) {
        return null;
    }

    @Override
    public List<MapSelectedObject> mapSelect(Envelope envelope_screen, SelectMode mode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope envelope_screen) {
        return null;
    }

    public int getGeoAllPointsSize() {
        return geoAllPointSize;
    }

    public void setCurrnetMarker(PhotoOverlayLayer.Marker currnetMarker) {
        this.marker = currnetMarker;
    }

}
