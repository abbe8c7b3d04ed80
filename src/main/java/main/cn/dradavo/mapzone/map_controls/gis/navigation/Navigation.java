/*
 * Provides the map's navigation menu and keeps a GPS-based start point for routes. Opening the
 * menu, as a dialog or as a popup, inflates a coordinate-entry view and stores it in shared
 * fields. It also pre-fills the decimal-degree fields with the map centre converted to WGS84. The
 * entry buttons, the radio listener and handleCoorTrans all read that stored view, so one of the
 * open methods must run before any of them. Meanwhile the constructor registers for location
 * fixes, and each fix becomes startPoint, which both coordinate entry and tap-to-navigate use as
 * the route's start.
 */
package main.cn.dradavo.mapzone.map_controls.gis.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.mz_map_controlas.R;
import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.listen.MzDialogOnClickListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class Navigation implements RadioGroup.OnCheckedChangeListener, MzLocationCallBack {
    private LayoutInflater layoutInflater;
    private View pw_xy_input;// popupwindow_input_xy的view
    RadioGroup radpCoor;
    LinearLayout llytM;
    LinearLayout llytDegrees;
    LinearLayout llytDegreesOfMinute;
    private GeoMap mGeoMap;
    GpsLocationProvider gpsLocationProvider;
    private Context mContext;
    MapControl mapControl;
    /**
     * Created anew each time the coordinate-entry item is chosen; handleCoorTrans dismisses it
     * only after the input passes every check, so a rejected input leaves it open for correction.
     */
    PopupWindows xyInput;

    /**
     * Shared by both buttons of the entry view: one routes from the current GPS position to the
     * typed point, the other only centres the map on it.
     */
    public MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int viewId = v.getId();
            if (viewId == R.id.xy_locate_and_guide) {// 定位并导航
                handleCoorTrans(true);
            } else if (viewId == R.id.xy_confirme) {// 确定
                handleCoorTrans(false);
            }
        }
    };

    /**
     * Shows the three navigation choices as a list dialog; the choices do the same as in
     * openNavigationPopup, which uses an anchored popup menu instead.
     */
    public void openNavigationListPopup(View v) {

        final String[] items = {"输入坐标点", "屏幕落点导航", "关闭导航"};
        // The entry view is inflated again on every call, so earlier typing is discarded and the
        // fields start from the current map centre.
        layoutInflater = LayoutInflater.from(mContext);
        pw_xy_input = layoutInflater.inflate(R.layout.pw_xy_input, null);
        radpCoor = (RadioGroup) pw_xy_input.findViewById(R.id.xy_radiogroup);
        llytM = (LinearLayout) pw_xy_input.findViewById(R.id.xy_llyt_m);
        llytDegrees = (LinearLayout) pw_xy_input.findViewById(R.id.xy_llyt_degrees);
        llytDegreesOfMinute = (LinearLayout) pw_xy_input.findViewById(R.id.xy_llyt_degrees_of_minute);
        //设置默认texview的坐标信息
        EditText xdegreesCoor = pw_xy_input.findViewById(R.id.xy_degrees_x_coordinate);
        EditText ydegreesCoor = pw_xy_input.findViewById(R.id.xy_degrees_y_coordinate);
        GeoPoint cp = mapControl.getGeoMap().getMapCenterPoint();
        // transform writes the converted values back into this array, which is why coords is read
        // afterwards rather than a returned value.
        double[] coords = new double[]{cp.getX(), cp.getY()};
        //坐标系转换
        CoordinateSystem.getTransformer(
                mapControl.getGeoMap().getCoordinateSystem(),
                CoordinateSystem.createWGS84()).transform(coords);
        xdegreesCoor.setText(coords[0] + "");
        ydegreesCoor.setText(coords[1] + "");
        radpCoor.setOnCheckedChangeListener(this);
        new AlertDialog.Builder(mContext)
                .setTitle("导航功能选择")
                .setItems(items, new MzDialogOnClickListener(mContext) {
                    @Override
                    public void onClick_try(DialogInterface dialog, int which) throws Exception {
                        // Dispatch is keyed on the label text, so each case string must match its
                        // entry in items exactly.
                        switch (items[which]) {
                            case "输入坐标点":
                                xyInput = new PopupWindows(mContext);
                                xyInput.setContentView(pw_xy_input);
                                xyInput.showAtLocation(v.getRootView(),
                                        Gravity.CENTER, 0, 0);
                                Button locAndGuide = (Button) pw_xy_input.findViewById(R.id.xy_locate_and_guide);// 定位并导航
                                Button confirme = (Button) pw_xy_input.findViewById(R.id.xy_confirme);// 确定
                                locAndGuide.setOnClickListener(onClickListener);
                                confirme.setOnClickListener(onClickListener);
                                break;
                            case "屏幕落点导航":
                                // Clearing the flag lets the touch listener take the next
                                // ACTION_DOWN as the destination; setOnTouchListener replaces any
                                // listener set on the map view before.
                                isStartNavigation = false;
                                mapControl.setOnTouchListener(onTouchListener);
                                break;
                            case "关闭导航":
                                // Closing removes the drawn path, closes the overlay layer if one
                                // exists and redraws from the cache; startPoint is kept for later
                                // use.
                                mGeoMap.removeNavigationPath();
                                if (mGeoMap.getNavigationOverlayLayer() != null) {
                                    mGeoMap.getNavigationOverlayLayer().close();
                                }
                                mapControl.refreshByCache();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();

    }

    /**
     * Same flow as openNavigationListPopup, but the choices appear in a PopupMenu anchored to v,
     * and exceptions from a choice are caught and passed to MapControl.saveError.
     */
    public void openNavigationPopup(final View v) {
        final PopupMenu popup = new PopupMenu(mContext, v);
        Menu menu = popup.getMenu();
        menu.add("输入坐标点");
        menu.add("屏幕落点导航");
        menu.add("关闭导航");

        layoutInflater = LayoutInflater.from(mContext);
        pw_xy_input = layoutInflater.inflate(R.layout.pw_xy_input, null);

        radpCoor = (RadioGroup) pw_xy_input.findViewById(R.id.xy_radiogroup);
        llytM = (LinearLayout) pw_xy_input.findViewById(R.id.xy_llyt_m);
        llytDegrees = (LinearLayout) pw_xy_input.findViewById(R.id.xy_llyt_degrees);
        llytDegreesOfMinute = (LinearLayout) pw_xy_input.findViewById(R.id.xy_llyt_degrees_of_minute);
        //设置默认texview的坐标信息
        EditText xdegreesCoor = pw_xy_input.findViewById(R.id.xy_degrees_x_coordinate);
        EditText ydegreesCoor = pw_xy_input.findViewById(R.id.xy_degrees_y_coordinate);


        GeoPoint cp = mapControl.getGeoMap().getMapCenterPoint();
        double[] coords = new double[]{cp.getX(), cp.getY()};
        //坐标系转换
        CoordinateSystem.getTransformer(
                mapControl.getGeoMap().getCoordinateSystem(),
                CoordinateSystem.createWGS84()).transform(coords);
        xdegreesCoor.setText(coords[0] + "");
        ydegreesCoor.setText(coords[1] + "");
        radpCoor.setOnCheckedChangeListener(this);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    // Choices are matched by title text, so the strings passed to menu.add and
                    // these case labels must stay identical.
                    switch (item.getTitle().toString()) {
                        case "输入坐标点":
                            xyInput = new PopupWindows(mContext);
                            xyInput.setContentView(pw_xy_input);
                            xyInput.showAtLocation(v.getRootView(),
                                    Gravity.CENTER, 0, 0);
                            Button locAndGuide = (Button) pw_xy_input.findViewById(R.id.xy_locate_and_guide);// 定位并导航
                            Button confirme = (Button) pw_xy_input.findViewById(R.id.xy_confirme);// 确定
                            locAndGuide.setOnClickListener(onClickListener);
                            confirme.setOnClickListener(onClickListener);
                            break;
                        case "屏幕落点导航":
                            isStartNavigation = false;
                            mapControl.setOnTouchListener(onTouchListener);
                            break;
                        case "关闭导航":
                            mGeoMap.removeNavigationPath();
                            if (mGeoMap.getNavigationOverlayLayer() != null) {
                                mGeoMap.getNavigationOverlayLayer().close();
                            }
                            mapControl.refreshByCache();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    MapControl.saveError(e);
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * mGeoMap must be set before the path is cleared and before the GPS provider is fetched from
     * it.
     */
    public Navigation(Context context, MapControl mapcontrol) {
        this.mContext = context;
        this.mGeoMap = mapcontrol.getGeoMap();
        this.mapControl = mapcontrol;
        // Clears any route already on the map, so a new Navigation starts with no path drawn.
        mGeoMap.removeNavigationPath();
        layoutInflater = LayoutInflater.from(mContext);
        gpsLocationProvider = mGeoMap.getGpsLocationProvider();
        // From here on, locationChanged receives fixes and keeps startPoint current, whether or
        // not a menu has been opened.
        gpsLocationProvider.registerCallBack(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            if (checkedId == R.id.xy_radiobutton_m) {
                llytM.setVisibility(View.VISIBLE);
                llytDegrees.setVisibility(View.GONE);
                llytDegreesOfMinute.setVisibility(View.GONE);
            } else if (checkedId == R.id.xy_radiobutton_degrees) {
                llytM.setVisibility(View.GONE);
                llytDegrees.setVisibility(View.VISIBLE);
                llytDegreesOfMinute.setVisibility(View.GONE);
            } else if (checkedId == R.id.xy_radiobutton_degrees_of_minute) {
                llytM.setVisibility(View.GONE);
                llytDegrees.setVisibility(View.GONE);
                llytDegreesOfMinute.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * Reads the entry view for the selected unit and normalises it into the decimal-degree fields.
     * It then checks those fields and either builds a route from startPoint or centres the map on
     * the point. Parse failures are thrown to the click listener's caller, because the length
     * checks only look at the decimal-degree fields.
     */
    private void handleCoorTrans(boolean navigating) {
        // 坐标转换与定位
        EditText xplanecoor = (EditText) pw_xy_input.findViewById(R.id.xy_m_x_coordinate);
        EditText yplanecoor = (EditText) pw_xy_input.findViewById(R.id.xy_m_y_coordinate);

        EditText xdegreescoor = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_x_coordinate);
        EditText ydegreescoor = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_y_coordinate);

        EditText xdegrees = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_x_degrees);
        EditText xminute = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_x_minute);
        EditText xsecond = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_x_second);

        EditText ydegrees = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_y_degrees);
        EditText yminute = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_y_minute);
        EditText ysecond = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_y_second);

        // Metre input (in the map's coordinate system) and degree-minute-second input are written
        // into the decimal-degree fields as WGS84, so the checks below read the selected mode.
        int checkedId = radpCoor.getCheckedRadioButtonId();
        // Metre input is in the map's own coordinate system, for example a projected easting and
        // northing, and is converted to WGS84 before the degree checks.
        if (checkedId == R.id.xy_radiobutton_m) {
            double[] plane = new double[]{Double.parseDouble(xplanecoor.getText().toString()),
                    Double.parseDouble(yplanecoor.getText().toString())};
            CoordinateSystem.getTransformer(mapControl.getGeoMap().getCoordinateSystem(),
                    CoordinateSystem.createWGS84()).transform(plane);
            xdegreescoor.setText(plane[0] + "");
            ydegreescoor.setText(plane[1] + "");
        } else if (checkedId == R.id.xy_radiobutton_degrees_of_minute) {
            xdegreescoor.setText(dmsToDegree(xdegrees, xminute, xsecond) + "");
            ydegreescoor.setText(dmsToDegree(ydegrees, yminute, ysecond) + "");
        }

        // With no radio button checked, getCheckedRadioButtonId returns -1 and the decimal-degree
        // fields are used as typed.
        String strx = xdegreescoor.getText().toString();
        if (strx.length() == 0) {
            Toast.makeText(mContext, R.string.error_x_plane_coor_length_degree,
                    Toast.LENGTH_LONG).show();
            return;
        }
        String stry = ydegreescoor.getText().toString();
        if (stry.length() == 0) {
            Toast.makeText(mContext, R.string.error_y_plane_coor_length_degree,
                    Toast.LENGTH_LONG).show();
            return;
        }
        double x = Double.parseDouble(strx);
        double y = Double.parseDouble(stry);
        // Longitude must lie in [-180, 180] and latitude in [-90, 90]; for example, x = 200 shows
        // the x error and stops before any point is built.
        if (x < -180 || x > 180) {
            Toast.makeText(mContext, R.string.error_x_plane_coor_input_degree,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (y < -90 || y > 90) {
            Toast.makeText(mContext, R.string.error_y_plane_coor_input_degree,
                    Toast.LENGTH_LONG).show();
            return;
        }
        GeoPoint point = new GeoPoint(CoordinateSystem.createWGS84(), x, y);

        // Navigation needs a GPS fix first; without one a message is shown and the popup stays
        // open.
        if (navigating) {
            if (startPoint == null) {
                Toast.makeText(mContext, "没有获取当前的位置，请您稍后再试！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            mGeoMap.addNavigationPath(startPoint,
                    point, System.currentTimeMillis());//点的坐标是WGS84的坐标系，导航的起跃点
        } else {
            mapControl.getGeoMap().moveTo(point);
        }
        // Reached only on success, since every rejected case returns earlier.
        xyInput.dismiss();
    }

    /**
     * The sign of the degrees is the sign of the whole value: -116°23'30" is -116.391666….
     */
    private double dmsToDegree(EditText degrees, EditText minute, EditText second) {
        // The sign is taken from the text rather than the parsed number, so "-0" degrees with 30
        // minutes and 0 seconds gives -0.5, where a numeric sign test would lose the minus.
        String d = degrees.getText().toString();
        // Minutes and seconds are added as typed with no range check, so 0° 90' 0" gives 1.5.
        double value = Math.abs(Double.parseDouble(d)) + (Double.parseDouble(minute.getText().toString())
                + Double.parseDouble(second.getText().toString()) / 60) / 60;
        return d.startsWith("-") ? -value : value;
    }

    /**
     * 屏幕点击导航的touch监听函数
     */
    boolean isStartNavigation = false;
    /**
     * Holds the latest WGS84 fix with any configured offset; it stays null until the first fix
     * arrives.
     */
    GeoPoint startPoint;
    /**
     * Installed on the map by the screen-tap choice, it builds one route from startPoint to the
     * first point pressed.
     */
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            try {
                float startX = event.getX();
                float startY = event.getY();

                // Only ACTION_DOWN is handled, and only once per selection of the choice, because
                // the flag is set right after the route is added.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !isStartNavigation) {

                    // Converts the pressed pixel to a map point; any previous route is removed
                    // first, so only one path is shown.
                    GeoPoint geoPoint = mGeoMap.getTransform().screenPoint2MapPoint(startX, startY);
                    mGeoMap.removeNavigationPath();

                    mGeoMap.addNavigationPath(startPoint, geoPoint, System.currentTimeMillis());
                    isStartNavigation = true;
                }

            } catch (Exception e) {
                MapControl.saveError(e);
            }
            // Returning false leaves the event unconsumed, so the map view still handles its own
            // panning and zooming.
            return false;
        }

    };


    @Override
    public void locationChanged(Location location) {
        // A null fix is ignored and startPoint keeps its previous value.
        if (location == null) {
            return;
        }

        try {
            // The offsets are stored as strings in degrees and default to "0".
            String offsetString_lng = MapzoneConfig.getInstance().getString("GPSOFFSET_LNG", "0");
            String offsetString_lat = MapzoneConfig.getInstance().getString("GPSOFFSET_LAT", "0");
            GeoPoint point;
            // Only the exact string "0" skips the offset; for example, a longitude offset of
            // "0.001" with a fix at 116.0 gives 116.001, while "0.0" parses and adds nothing.
            if (!offsetString_lng.equalsIgnoreCase("0") || !offsetString_lat.equalsIgnoreCase("0")) {
                point = new GeoPoint(CoordinateSystem.createWGS84(),
                        location.getLongitude() + Double.parseDouble(offsetString_lng),
                        location.getLatitude() + Double.parseDouble(offsetString_lat));
            } else {
                point = new GeoPoint(CoordinateSystem.createWGS84(),
                        location.getLongitude(),
                        location.getLatitude());
            }
            // Set before the overlay check, so later coordinate or tap navigation starts from this
            // fix even when no overlay is open.
            startPoint = point;
            // Fixes arrive whether or not navigation is open; the latest is kept as the start
            // point and shown only while a navigation overlay exists.
            if (mGeoMap.getNavigationOverlayLayer() != null) {        //导航的定位点的更新
                mGeoMap.getNavigationOverlayLayer().updateLocation(point);
                mapControl.refreshByCache();
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * The remaining callbacks from MzLocationCallBack are left empty; only locationChanged is
     * used.
     */
    @Override
    public void gpsStatusChanged(int startLocating, int locatingState) {

    }

    @Override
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
