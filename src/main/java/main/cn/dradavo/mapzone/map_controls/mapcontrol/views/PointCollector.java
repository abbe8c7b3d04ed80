/*
 * Passes map touch gestures and GPS fixes to registered point-collecting listeners. Gesture
 * callbacks from the map control convert screen coordinates to map points and send them to each
 * registered listener. The GPS provider is started and subscribed in the constructor, and it feeds
 * locationChanged, which keeps the latest fix. That fix is shifted by configured offsets and
 * transformed from WGS84 into the map's coordinate system. It then answers one-off GPS requests
 * and, while streaming is open, is pushed to a single stream listener on each update. Manual
 * coordinate entry goes through a popup whose confirm button checks, transforms and delivers the
 * typed point.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mz_map_controlas.R;
import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.navigation.PopupWindows;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.IPointCollector;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.IPointCollectorListener;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;

public class PointCollector implements IPointCollector, IMapEventListener, MzLocationCallBack {

    private MapControl mapControl;
    private Context mContext;
    /**
     * Used as a set: each listener maps to itself, so registering the same listener twice keeps
     * one entry and each gesture reaches it once. Dispatch order follows HashMap hashing, not
     * registration order.
     */
    private Map<IPointCollectorListener, IPointCollectorListener> listeners = new HashMap();
    GpsLocationProvider gpsLocationProvider;
    /**
     * Copy of the most recent non-null fix. It stays null until the first fix arrives; until then
     * requestGPSPoint shows a toast and isGPSAvailable returns false.
     */
    private Location currentLocation;
    /**
     * Set by openGPSStreamPoint and cleared by closeGPSStreanPoint; locationChanged pushes stream
     * points only while it is true.
     */
    boolean isStartGpsStreamPoint = false;
    /**
     * The single stream target. A later openGPSStreamPoint replaces it rather than adding a second
     * one.
     */
    IPointCollectorListener iPointCollectorListener;
    boolean isUpdateUi = true;

    public PointCollector(MapControl mc) {
        mapControl = mc;
        mContext = mc.getContext();
        // The provider is obtained through getInstance for this context and started before this
        // collector registers, so fixes can reach locationChanged once construction ends.
        gpsLocationProvider = GpsLocationProvider.getInstance(mContext);
        gpsLocationProvider.startLocationProvider();
        gpsLocationProvider.registerCallBack(this);
    }

    @Override
    public void addListener(IPointCollectorListener listener) {
        // The containsKey check makes a repeated registration a no-op.
        if (!listeners.containsKey(listener)) {
            listeners.put(listener, listener);
        }
    }

    @Override
    public void removeListener(IPointCollectorListener listener) {
        if (listeners.containsKey(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * enabled starts true and is checked by onDown and onMove but not by onSingleTapConfirmed;
     * inMoveing is true between onMoveBegin and onMoveEnd.
     */
    private boolean enabled = true;
    private boolean inMoveing = false;

    /**
     * 手指落下时触发
     */
    public boolean onDown(MotionEvent e, MapControl mapControl) {

        if (!enabled)
            return false;

        // Each listener receives the press position converted from screen pixels to a map point;
        // the conversion runs inside the loop, once per listener.
        Iterator it = listeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            IPointCollectorListener collector = (IPointCollectorListener) pairs.getValue();
            GeoPoint geoPoint = mapControl.ScreenPoint2MapPoint(e.getX(), e.getY());
            collector.onDown(geoPoint);
        }

        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e, MapControl mapControl) {

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl) {

        // Each listener receives the tap as a map point through onScreenTouchPointInput.
        // onSingleTapUp and onDoubleTap do nothing, so this is the only tap callback that produces
        // an input point.
        Iterator it = listeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            IPointCollectorListener collector = (IPointCollectorListener) pairs.getValue();
            GeoPoint geoPoint = mapControl.ScreenPoint2MapPoint(e.getX(), e.getY());
            collector.onScreenTouchPointInput(geoPoint);
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
        inMoveing = true;
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
        inMoveing = false;
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {

        if (!enabled)
            return false;

        Iterator it = listeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            IPointCollectorListener collector = (IPointCollectorListener) pairs.getValue();

            // The detector's current focus is passed on in screen pixels, unconverted, unlike
            // onDown and the tap handler, which both convert to map points.
            PointF point = detector.getmCurrFocusInternal();

            collector.onScreenFreeHandDeltaInput(point);
        }
        return false;
    }

    @Override
    public void requestGPSPoint(IPointCollectorListener listener) {
        // With no fix received yet, the request ends with a long toast and the listener is never
        // called.
        if (currentLocation == null) {
            Toast toast = Toast.makeText(mContext, "没有接收到GPS信号，请您稍后再试!",
                    Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        GeoPoint gcs84 = getGeoPointFromLocation();
        listener.onGPSPointInput(gcs84);
    }

    /**
     * Reads longitude and latitude offsets as strings from MapzoneConfig, each defaulting to 0.
     * When both equal 0 the raw fix is used; otherwise each offset is parsed and added, e.g.
     * longitude 116.30 with offset 0.01 gives 116.31. The pair, longitude first, is then
     * transformed in place from WGS84 into the map's system.
     */
    private GeoPoint getGeoPointFromLocation() {
        String lngStr = MapzoneConfig.getInstance().getString("GPSOFFSET_LNG", "0");
        String latStr = MapzoneConfig.getInstance().getString("GPSOFFSET_LAT", "0");
        double[] location;
        // Only the exact text 0 skips parsing. Text such as 0.0 is parsed and adds zero, and
        // non-numeric config text makes Double.parseDouble throw NumberFormatException.
        if (lngStr.equalsIgnoreCase("0") && latStr.equalsIgnoreCase("0")) {
            location = new double[]{currentLocation.getLongitude(), currentLocation.getLatitude()};
        } else {
            location = new double[]{currentLocation.getLongitude() + Double.parseDouble(lngStr),
                    currentLocation.getLatitude() + Double.parseDouble(latStr)};
        }
        //转换
        CoordinateSystem
                .getTransformer(CoordinateSystem.createWGS84(),
                        mapControl.getGeoMap().getCoordinateSystem())
                .transform(location);
        // transform overwrote location, so the GeoPoint is built from coordinates in the map's
        // system.
        return new GeoPoint(mapControl.getGeoMap().getCoordinateSystem(), location[0], location[1]);
    }

    @Override
    public void requestXYInputPoint(IPointCollectorListener listener) {

        // A new popup is built on each call and centred on screen. Its xy_confirme and
        // xy_locate_and_guide views are hidden, so only the xy_confirm_b button confirms.
        PopupWindows xyInputPopupWindow = new PopupWindows(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pw_xy_input, null);
        xyInputPopupWindow.setContentView(contentView);
        xyInputPopupWindow.showAtLocation(new View(mContext), Gravity.CENTER, 0, 0);
        final EditText degreesX = (EditText) contentView.findViewById(R.id.xy_degrees_x_coordinate);
        final EditText degreesY = (EditText) contentView.findViewById(R.id.xy_degrees_y_coordinate);

        Button positiveButton = (Button) contentView.findViewById(R.id.xy_confirm_b);
        contentView.findViewById(R.id.xy_confirme).setVisibility(View.GONE);
        contentView.findViewById(R.id.xy_locate_and_guide).setVisibility(View.GONE);

        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strX = degreesX.getText().toString();
                // Empty X text is rejected before Y is read, so when both fields are empty only
                // the X message appears.
                if( strX.length() == 0){
                    Toast toast = Toast.makeText(mContext,R.string.error_x_plane_coor_length_degree,
                            Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                String strY = degreesY.getText().toString();
                if(strY.length() == 0){
                    Toast toast = Toast.makeText(mContext,R.string.error_y_plane_coor_length_degree,
                            Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // Any non-empty text that is not a number, such as "-", shows a toast and keeps the
                // popup open. X is read as WGS84 longitude and Y as latitude, both in degrees.
                double dX;
                double dY;
                try {
                    dX = Double.parseDouble(strX);
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, R.string.error_x_plane_coor_length_degree,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    dY = Double.parseDouble(strY);
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, R.string.error_y_plane_coor_length_degree,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Transformed in place as with GPS points; after conversion index 0 holds X and
                // index 1 holds Y in the map's system.
                double[] geographic = new double[]{dX, dY};

                CoordinateSystem.
                        getTransformer(CoordinateSystem.createWGS84(),
                                mapControl.getGeoMap().getCoordinateSystem()).
                        transform(geographic);

                listener.onXYPointInput(new GeoPoint(mapControl.getGeoMap().getCoordinateSystem(),
                        geographic[0], geographic[1]));
                // The popup is dismissed only after a successful delivery; each rejected input
                // returns early and leaves it open.
                xyInputPopupWindow.dismiss();
            }
        });
        //畫板输入XY点时需注意，窗口被销毁时的处理
        xyInputPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // When the target is a SketchTool, its XY-input flag is cleared on every
                // dismissal, whether that follows a confirm or any other close.
                if (listener instanceof IPointCollectorListener) {
                    if (listener instanceof SketchTool) {
                        SketchTool tool = (SketchTool) listener;
                        tool.setIsInputingXY(false);
                    }
                }
            }
        });
    }

    @Override
    public GeoPoint getMapCenterPoint() {
        return this.mapControl.getCenterPoint();
    }


    @Override
    public void openGPSStreamPoint(IPointCollectorListener iPointCollectorListener) {
        // Stream points start with the next non-null fix in locationChanged, not at once.
        isStartGpsStreamPoint = true;
        this.iPointCollectorListener = iPointCollectorListener;
    }

    @Override
    public void closeGPSStreanPoint(IPointCollectorListener iPointCollectorListener) {
        // Only the flag is cleared; the stored listener stays referenced until a later open call
        // replaces it.
        isStartGpsStreamPoint = false;
    }

    /**
     * A null location sets isUpdateUi and returns without touching currentLocation, so the last
     * good fix stays usable.
     */
    public void locationChanged(Location location) {

        if (location == null) {
            isUpdateUi = true;
            return;
        }

        // The Location copy constructor stores a separate object, so later changes to the
        // provider's instance do not alter the kept fix.
        currentLocation = new Location(location);

        if (iPointCollectorListener == null)
            return;
        // Streaming also needs the non-null stream listener checked above. Each pushed point goes
        // through the same offset and transform as requestGPSPoint.
        if (isStartGpsStreamPoint) {

            iPointCollectorListener.onGPSStreamPointInput(getGeoPointFromLocation());
        }

    }

    /**
     * Satellite, NMEA and provider status callbacks are empty; only fixes are used.
     */
    public void gpsStatusChanged(int satelliteCount, final int status) {
    }


    /**
     * True once any non-null fix has arrived. It never turns false again, because null updates
     * leave currentLocation as it was.
     */
    public boolean isGPSAvailable() {
        return currentLocation != null;
    }

    public void gpsStatusNmeaChanged(long timestamp, String nmea) {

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
}
