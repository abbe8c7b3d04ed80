/*
 * Draws the current-location icon over a MapControl. Location fixes arrive through a callback
 * registered with a GpsLocationProvider, are shifted by the provider's offsets during auto-fixing,
 * and are stored as a WGS84 GeoPoint. Each draw projects that point to the screen and draws an
 * accuracy circle and a rotated icon, whose colour and angle come from MapzoneConfig. Nothing is
 * drawn until setMapControl has been called and a point exists. Compass changes only trigger a
 * redraw; the angle itself is read from config.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.mz_map_controlas.R;
import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.location.Compass;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.sensor.DSensorEvent;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

/** GPS辅助定位显示 */
public class GPSLocationView extends View implements Compass.CompassListener {
    /**
     * Icon edge in density-independent units. initBitmap multiplies it by the display density, so
     * 28 at density 2 gives 56-pixel icons.
     */
    public static int ICON_SIZE = 28;
    private Compass compass;
    private float direction;
    private GeoPoint geoPoint;
    /**
     * Fixes supply longitude and latitude, so the stored point uses WGS84.
     */
    private CoordinateSystem coordSystem = CoordinateSystem.createWGS84();
    private Bitmap mDirectionArrowBitmap;
    private Matrix mMatrix = null;
    private Bitmap redIcon;
    private Bitmap yellowIcon;
    private Bitmap greenIcon;
    private Location mLocation;
    private GpsLocationProvider mMyLocationProvider;
    /**
     * Half the green icon's size, used to centre the icon. All three icons are size by size, so
     * the same halves fit each one.
     */
    private int half_width_bitmap;// 图标大小的一半
    private int half_height_bitmap;// 图标大小的一半
    private Context mContext;
    private Paint paint;// 精度圆画笔
    private Paint paintGPSAutoFixed;
    /**
     * Display size rather than view size; isOnScreen tests against it.
     */
    private int widthPixels;
    private int heightPixels;
    private PointF pointF;
    private String provider;
    private MapControl mapControl;

    private Paint bitmapPaint;
    public void setDirectionArrowBitmap(Bitmap mDirectionArrowBitmap) {
        this.mDirectionArrowBitmap = mDirectionArrowBitmap;
    }

    public void setMapControl(MapControl mapControl) {
        this.mapControl = mapControl;
        // This also registers the view with the map control.
        mapControl.setLocationView(this);

    }

    public GPSLocationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GPSLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMatrix = new Matrix();
        float w = 0.3f;
        // 单位为毫米
        float strokeWidth = SymbolUtils.applyDimension(SymbolUtils.COMPLEX_UNIT_MM, w);
        this.mContext = this.getContext();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.GREEN);

        paintGPSAutoFixed = new Paint();
        paintGPSAutoFixed.setStyle(Paint.Style.STROKE);
        paintGPSAutoFixed.setStrokeWidth(strokeWidth);
        paintGPSAutoFixed.setColor(Color.YELLOW);

        bitmapPaint = new Paint();
        bitmapPaint.setAlpha(255);


        // The compass comes from Compass.getInstance and is registered here and again on attach;
        // its updates arrive in onCompassChanged.
        this.compass = Compass.getInstance(this.mContext);
        this.compass.registerCompassListen(this);
        initBitmap();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        // At construction no provider is set yet, so this registers nothing;
        // setmMyLocationProvider does the registration.
        startLocation();
    }

    private void initBitmap() {
        int size = (int) (ICON_SIZE * mContext.getResources().getDisplayMetrics().density);

        // 实例化时会创建3个Bitmap
        redIcon = getBitmap(mContext, R.drawable.gps_location_red, size);
        yellowIcon = getBitmap(mContext, R.drawable.gps_location_yellow, size);
        greenIcon = getBitmap(mContext, R.drawable.gps_location_green, size);

        mDirectionArrowBitmap = greenIcon;

        half_width_bitmap = mDirectionArrowBitmap.getWidth() / 2;
        half_height_bitmap = mDirectionArrowBitmap.getHeight() / 2;
    }

    private Bitmap getBitmap(Context mContext, int id, int size) {
        Bitmap initBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A null source rect draws the whole decoded image scaled into size by size, whatever its
        // original dimensions.
        canvas.drawBitmap(initBitmap, null, new Rect(0, 0, size, size), null);
        // 不作为画布，可以回收掉
        initBitmap.recycle();
        return bitmap;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        compass.registerCompassListen(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The compass is shared and outlives the screen, so a detached view is no longer told.
        compass.unRegisterCompassListen(this);
        super.onDetachedFromWindow();
    }

    public void setmMyLocationProvider(GpsLocationProvider mMyLocationProvider) {
        this.mMyLocationProvider = mMyLocationProvider;
        // From here on, the provider's fixes reach locationListen and so updateLocation.
        mMyLocationProvider.registerCallBack(locationListen);
    }

    public GpsLocationProvider getmMyLocationProvider() {
        return mMyLocationProvider;
    }


    public void startLocation() {
        if (this.mMyLocationProvider != null) {
            this.mMyLocationProvider.registerCallBack(locationListen);
        }
    }

    /**
     * Unregisters and drops the point, so draw returns early until a new point is set.
     */
    private void stopLocation() {
        if (this.mMyLocationProvider != null) {
            this.mMyLocationProvider.unRegisterCallBack(locationListen);
        }
        geoPoint = null;
        pointF = null;
    }


    public void unRegisterCallBackLocation() {

        if (this.mMyLocationProvider != null) {
            this.mMyLocationProvider.unRegisterCallBack(locationListen);
        }
    }

    MzLocationCallBack locationListen = new MzLocationCallBack() {

        // Each fix is copied before use, so later changes to the provider's object do not affect
        // the drawn point.
        @Override
        public void locationChanged(Location location) {
            // 当位置变化，设置当前的定位坐标
            updateLocation(new Location(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void gpsStatusChanged(int event, int count) {

        }

        @Override
        public void gpsStatusNmeaChanged(long timestamp, String nmea) {

        }
    };

    int num = 1;

    /**
     * 判断定位点是否在屏幕内
     *
     * @param pointF 屏幕坐标
     * @return 是否在屏幕内
     */

    private boolean isOnScreen(PointF pointF) {

        // Edges count as on screen: a point whose x equals widthPixels is still drawn.
        if (pointF.x < 0 || pointF.y < 0 || pointF.x > widthPixels || pointF.y > heightPixels) {
            return false;
        }
        return true;
    }


    @Override
    public void draw(Canvas canvas) {
        if (mapControl == null) {
            return;
        }
        if (geoPoint == null) {
            return;
        }

        // The point is projected on every draw, so the icon follows pans and zooms without a new
        // fix.
        pointF = mapControl.mapPoint2ScreenPoint(geoPoint);

        if (!isOnScreen(pointF)) {
            return;
        }
        canvas.save();

        // Shifting by half the icon puts the icon's centre, and the circle's centre below, at the
        // location.
        canvas.translate(pointF.x - half_width_bitmap, pointF.y - half_height_bitmap);

        Paint currentPaint;
        if (GpsLocationProvider.isInGPSAutoFixing()) {
            currentPaint = paintGPSAutoFixed;
        } else {
            currentPaint = paint;
        }
        // 绘制定位精度圆
        if (mLocation != null) {
            // The radius is accuracy divided by map resolution, e.g. an accuracy of 10 at
            // resolution 0.5 gives 20 pixels. The circle is skipped while mLocation is null, as
            // when the point came only from setGeoPoint.
            canvas.drawCircle(half_width_bitmap, half_height_bitmap,
                    (float) (mLocation.getAccuracy() / mapControl.getGeoMap().getTransform().getResolution()), currentPaint);
        }
        // The icon is chosen on each draw, so a colour change in config shows on the next redraw.
        // This also replaces any bitmap set through setDirectionArrowBitmap.
        mDirectionArrowBitmap = getIcon();
        float angle = MapzoneConfig.getInstance().getFloatValue("mTargetDirection", 0);
        mMatrix.reset();
        // Rotation pivots on (width/2, width/2), which is the centre of these square icons. The
        // angle is the stored config value, not the compass direction field.
        mMatrix.postRotate(angle, mDirectionArrowBitmap.getWidth() / 2, mDirectionArrowBitmap.getWidth() / 2);
        mMatrix.postTranslate(0, 0);
        canvas.drawBitmap(mDirectionArrowBitmap, mMatrix, bitmapPaint);
        canvas.restore();
    }

    private Bitmap getIcon() {
        int defaultColor = MapzoneConfig.getInstance().getShowGnssIconColor();
        // Any colour other than red or yellow falls back to the green icon.
        switch (defaultColor) {
            case Color.RED:
                return redIcon;
            case Color.YELLOW:
                return yellowIcon;
            case Color.GREEN:
                return greenIcon;
            default:
                return greenIcon;
        }
    }

    /**
     * 求出与XY轴夹角为某一角度位移的坐标
     *
     * @param center 圆心
     * @param angle  角度
     * @param bian   边长
     * @return 位移后的坐标
     */

    public PointF calIncludeAngle(PointF center, float angle, float bian) {
        PointF fPoint = new PointF();
        // 角度是以X轴正半轴作角度起点
        float y = (float) (bian * Math.sin((angle / 360) * 2 * Math.PI));
        float x = (float) (bian * Math.cos((angle / 360) * 2 * Math.PI));
        fPoint.x = center.x + x;
        fPoint.y = center.y + y;
        return fPoint;
    }


    /**
     * 更新位置，调用此方法,位置显示才能发生改变
     */
    public void updateLocation(Location location) {
        if (location == null) {
            return;
        }
        mLocation = new Location(location);
        // 这里更新了GPS的位置数据
        if (GpsLocationProvider.isInGPSAutoFixing()) {
            // In auto-fix mode the provider's offsets are added to latitude and longitude on the
            // copy, so the incoming object stays unchanged.
            mLocation.setLatitude(location.getLatitude() + GpsLocationProvider.gpsOffsetLat);
            mLocation.setLongitude(location.getLongitude() + GpsLocationProvider.gpsOffsetLng);
        }
        // The point is created once and then updated in place, so a caller holding it from
        // getGeoPoint sees the new coordinates.
        if (geoPoint == null) {
            geoPoint = new GeoPoint(coordSystem, mLocation.getLongitude(), mLocation.getLatitude());
        }
        geoPoint.setX(mLocation.getLongitude());
        geoPoint.setY(mLocation.getLatitude());
        // invalidate schedules a redraw, which projects the new point.
        this.invalidate();
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }


    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    @Override
    public void onCompassChanged(float direction, DSensorEvent dSensorEvent) {
        // Changes under 3 degrees are dropped. For example, going from 10 to 12 does nothing, but
        // going to 13.5 stores the new value and redraws.
        if (Math.abs(direction - this.direction) < 3) {
            return;
        } else {
            this.direction = direction;
        }
        this.invalidate();
    }

    @Override
    public void onCompassStart() {
    }

    @Override
    public void onCompassClose() {
    }
}
