package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.MzSensorChangedListener;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.PopMzIconButton;

import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented listener feeds one event source into the same recompute path: GPS fixes, map
 * selection, popup dismissal, compass sensor updates and config changes.
 */
public class NavigationPopupWindow extends PopupWindow implements MzLocationCallBack, IGeoMapListener, PopupWindow.OnDismissListener, MzSensorChangedListener, MapzoneConfig.MapzoneConfigListener {

    private static final long minTime = 2000;// 时间间隔 毫秒
    private static final float minDistance = 1;// 距离间隔 米
    /**
     * Set by each constructor call, so it holds the most recently built popup;
     * showDialogBeforeClose sets it back to null when ending navigation is confirmed.
     */
    private static NavigationPopupWindow instance;
    /**
     * Prefix text put before the target coordinates both in the target chooser list and in the
     * end-point label after the map centre is picked.
     */
    private String prefixStr = "已设置";
    private Context context;
    private View anchorView;
    private View view;
    private TextView tvStartPoint;
    private TextView tvEndPoint;
    private TextView tvRemainingDistanceOrAngle;

    private TextView tvRemainingOrFinshTime;
    private GeoPoint startPoint;
    private GeoPoint targetPoint;
    private MapControl mapControl;

    private TextView tvRemainingDistanceOrAngleOfStartedNav;
    private TextView tvRemainingDistanceOrAngleOfStartedNavt;
    private TextView navigation_deflection_direction;

    private LinearLayout navigation_content_ll;
    private LinearLayout navigation_distancet_ll;
    private LinearLayout navigation_distance_ll;

    private GpsLocationProvider gpsLocationProvider;

    private TextView tvRemainingOrFinshTimeOfStartedNav;
    private GeoPoint targetPointOfStartedNav;

    /**
     * Straight-line distance to the pending target, treated as meters by getStringFormsOfDistance
     * and divided by speedUintWithM to estimate hours.
     */
    private double currentDistance;
    private double currentDistanceOfStartedNav;

    private String currentAngle;
    private String currentAngleOfStartedNav;
    private String finshTime;
    private String finshTimeOfStartedNav;
    private String remainingDistance;
    private String remainingDistanceOfStartedNav;
    private String remainingTime;
    private String remainingTimeOfStartedNav;
    /**
     * Chooses which pair changeNavigationInfoShow writes: remaining time plus total distance when
     * true, arrival time plus bearing when false.
     */
    private boolean isShowDistance = true;
    private boolean isShowDistanceOfStartedNav = true;
    /**
     * Assumed travel speed in meters per hour. A distance of 12500 gives 12500 / 5000 = 2 hours,
     * and the remaining 2500 gives 2500 / 5000 * 60 = 30 minutes.
     */
    private int speedUintWithM = 5000;
    private ExternalDBHelper db;
    /**
     * Static so it outlives the popup: set when startNavigation runs or when a navigation overlay
     * already exists at construction, cleared in closeNavigation. It decides whether setShowInfo
     * refreshes startPoint and whether locationChanged updates the running readout.
     */
    public static boolean isNavigationOpen = false;
    private GeoMap geoMap;
    private PopupWindow navigationInfoPop;
    private NavigationAndTrackPopupWindow navigationAndTrackPopupWindow;
    private PopMzIconButton popButton;
    /**
     * Tracks whether navigation_content_ll is visible; flipped by the navigation_info_popcontrol
     * button so each press toggles the section.
     */
    private boolean isNavTopInfoOpen =true;

    /**
     * The context must be an Activity because it is cast to reach the decor view, which becomes
     * the anchor so show() places the popup at the bottom of the whole window. mapControl is
     * fetched first because geoMap and the running-navigation check both come from it.
     */
    public NavigationPopupWindow(Context context, GeoPoint geoPoint) {
        super();
        this.context = context;
        this.instance = this;
        this.mapControl = MapzoneApplication.getInstance().getMainMapControl();
        this.geoMap = mapControl.getGeoMap();
        // A popup built while navigation is already running picks up that state from the overlay
        // layer instead of starting as a fresh selection.
        isNavigationOpen = geoMap.getNavigationOverlayLayer() != null;
        this.targetPoint = geoPoint;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(((int) context.getResources().getDimension(R.dimen.nva_main_height)));
        View view = createView();
        setContentView(view);
        Activity activity = (Activity) context;
        anchorView = activity.getWindow().getDecorView();
        // Registered at construction rather than in show(), so compass updates reach
        // onSensorChangedListener even while the popup is hidden.
        CompassViewSmall.addMzSensorChangedListener(this);
    }

    /**
     * Returns the last constructed popup, or null once ending navigation has been confirmed.
     */
    public static NavigationPopupWindow getInstance() {
        return instance;
    }

    /**
     * initViews must run before setShowInfo because setShowInfo writes into the text views that
     * initViews looks up.
     */
    private View createView() {
        view = LayoutInflater.from(context).inflate(R.layout.fragment_navigation_layout, null);
        initViews();
        setShowInfo();
        return view;
    }

    /**
     * A non-null point that differs from the current target replaces it and refreshes the panel. A
     * null point while navigation runs restores the running target. A matching point, or null with
     * no navigation running, changes nothing.
     */
    public void setTargetPoint(GeoPoint geoPoint) {
        if (geoPoint != null && !isSameLocation(geoPoint)) {

            targetPoint = geoPoint;
            setShowInfo();
        } else if (geoPoint == null) {
            if (isNavigationOpen) {
                targetPoint = targetPointOfStartedNav;
                setShowInfo();
            }
        }
    }

    /**
     * Fills the start label and, when a location is known, the distance figures. A pending
     * targetPoint takes precedence; the running target is used only when no pending target is set.
     */
    private void setShowInfo() {
        MZLog.MZStabilityLog("");
        // While navigation runs, startPoint keeps the position the path was started from instead
        // of following the map's current location.
        if (!isNavigationOpen){
            startPoint = mapControl.getMyLocationGeoPoint();

        }
        // Placeholder shown until isMyLocationReady reports a usable fix.
        String startPointStr = "定位中";
        if (isMyLocationReady()) {

            startPointStr = getLonLatOfGeoPointWithStrForms(startPoint);
        }

        tvStartPoint.setText(startPointStr);
        if (targetPoint != null) {
            String endPointStr = getLonLatOfGeoPointWithStrForms(targetPoint);
            tvEndPoint.setText(endPointStr);
            if (isMyLocationReady()) {
                // Distance is only computed once a fix exists, so the time and bearing text stay
                // blank until then.
                currentDistance = FileUtils.distance(startPoint, targetPoint);
                showNavugetionInformation();
            }

        } else if (targetPointOfStartedNav != null) {
            String endPointStr = getLonLatOfGeoPointWithStrForms(targetPointOfStartedNav);
            tvEndPoint.setText(endPointStr);
            if (isMyLocationReady()) {
                currentDistanceOfStartedNav = FileUtils.distance(startPoint, targetPointOfStartedNav);
                showNavugetionInformationOfStartedNav();
            }
        }

    }

    /**
     * Every button shares onClickListener, which dispatches on the clicked view id.
     */
    private void initViews() {
        tvStartPoint = (TextView) view.findViewById(R.id.navigation_startpoint);
        tvEndPoint = (TextView) view.findViewById(R.id.navigation_endpoint);
        tvRemainingDistanceOrAngle = (TextView) view.findViewById(R.id.navigation_distance);
        tvRemainingOrFinshTime = (TextView) view.findViewById(R.id.navigation_residual_duration);
        view.findViewById(R.id.start_nav).setOnClickListener(onClickListener);
        view.findViewById(R.id.start_baidu_nav).setOnClickListener(onClickListener);
        view.findViewById(R.id.start_gaode_nav).setOnClickListener(onClickListener);
        view.findViewById(R.id.stop_nav).setOnClickListener(onClickListener);
        view.findViewById(R.id.navigation_end_container).setOnClickListener(onClickListener);
        view.findViewById(R.id.navigation_information).setOnClickListener(onClickListener);
        view.findViewById(R.id.navigation_closepop).setOnClickListener(onClickListener);

    }

    /**
     * startPoint, when known, is converted to WGS84 before the clicked id is checked. The
     * converted array, or null, is passed to the external apps as lon, lat.
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            CoordinateSystem wgs84 = CoordinateSystem.createWGS84();
            // This local array shadows the startPoint field; the field is reached through
            // NavigationPopupWindow.this, and the array holds the WGS84 lon, lat pair or stays
            // null when no start is known.
            double[] startPoint = null;
            if (NavigationPopupWindow.this.startPoint != null) {
                startPoint = new double[]{NavigationPopupWindow.this.startPoint.getX(), NavigationPopupWindow.this.startPoint.getY()};

                CoordinateSystem.getTransformer(NavigationPopupWindow.this.startPoint.getCoordinateSystem(), wgs84).transform(startPoint);
            }
            int id = v.getId();
            // The end-point area opens the chooser that offers the current target or the map
            // centre.
            if (id == R.id.navigation_end_container) {
                showPointSelectPop();
            } else if (id == R.id.start_nav) {
                // Start flow: no target gives a prompt; the same target as the running navigation
                // just closes the popup; no running navigation starts at once; otherwise the user
                // must confirm changing destination.
                if (targetPoint == null) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(context, "请选择导航目标");
                    return;
                }

                // Choosing the destination already being navigated to closes the popup without
                // redrawing the path.
                if (NavigationPopupWindow.this.targetPointOfStartedNav != null && isSameLocation(NavigationPopupWindow.this.targetPointOfStartedNav)) {
                    dismiss();
                    return;
                }
                if (NavigationPopupWindow.this.targetPointOfStartedNav == null) {
                    double[] endPoint = new double[]{targetPoint.getX(), targetPoint.getY()};
                    CoordinateSystem.getTransformer(targetPoint.getCoordinateSystem(), wgs84).transform(endPoint);
                    createStartNavPanel();
                } else {
                    AlertDialogs.getInstance();
                    // Confirming restarts navigation with the new target through
                    // createStartNavPanel; any other button puts targetPoint back to the running
                    // target and returns the map to select state, so the pending and running
                    // targets agree again.
                    AlertDialogs.showCustomViewDialog(context, Constances.app_name, "确定变更目的地吗？", false, new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View v, Dialog dialog) {

                            if (v.getId() == R.id.dialog_sure) {
                                double[] endPoint = new double[]{targetPoint.getX(), targetPoint.getY()};
                                CoordinateSystem.getTransformer(targetPoint.getCoordinateSystem(), wgs84).transform(endPoint);
                                createStartNavPanel();
                            } else {
                                targetPoint = targetPointOfStartedNav;
                                MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
                            }
                            dialog.dismiss();
                        }
                    });
                }
            } else if (id == R.id.start_baidu_nav) {
                // External apps receive WGS84 arrays ordered lon, lat; the start array comes from
                // the conversion at the top of onClick_try.
                if (targetPoint != null) {
                    double[] endPoint = new double[]{targetPoint.getX(), targetPoint.getY()};
                    CoordinateSystem.getTransformer(targetPoint.getCoordinateSystem(), wgs84).transform(endPoint);
                    new ExternalNav(context, ExternalNav.EXTERNAL_NAV_TYPE_BAIDUAPP, startPoint, endPoint).startNav();
                } else {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(context, "请选择导航目标");
                }
            } else if (id == R.id.start_gaode_nav) {
                if (targetPoint != null) {
                    double[] endPoint = new double[]{targetPoint.getX(), targetPoint.getY()};
                    CoordinateSystem.getTransformer(targetPoint.getCoordinateSystem(), wgs84).transform(endPoint);
                    new ExternalNav(context, ExternalNav.EXTERNAL_NAV_TYPE_GAODEAPP, startPoint, endPoint).startNav();
                } else {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(context, "请选择导航目标");
                }
            } else if (id == R.id.stop_nav) {
                // While navigating, stopping goes through the confirmation in exit(); otherwise
                // GPS callbacks are dropped and the popup closes straight away.
                if (isNavigationOpen) {
                    exit();
                } else {
                    stopLocationListen();
                    closeFragment();
                    MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
                }
            } else if (id == R.id.navigation_information) {
                // Each press flips between the two readout modes and rewrites both labels from the
                // already computed strings.
                isShowDistance = !isShowDistance;
                changeNavigationInfoShow();
            } else if (id == R.id.navigation_closepop) {
                // GPS callbacks stay registered while navigation runs so the info view keeps
                // updating after this popup is hidden.
                if (!isNavigationOpen) {
                    stopLocationListen();
                }
                dismiss();
                MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
            }
        }
    };
    private View vNavTopInfo;
    /**
     * The close button in the NavigationAndTrackPopupWindow info view, bound and shown by
     * showNavigationInfoPop.
     */
    private View vCloseNavTopInfo;

    /**
     * Tears down running navigation: clears the running target, removes the bubble and path layers
     * before redrawing so they disappear, clears the flag, drops GPS callbacks and hides the
     * popup. stopLocationListen needs startLocationListen to have run first.
     */
    public void closeNavigation() {

        this.targetPointOfStartedNav = null;
        this.geoMap.removeNavBubbleLayer();
        this.geoMap.removeNavigationPath();
        mapControl.getGeoMap().reRedrawUseCache();
        isNavigationOpen = false;
        stopLocationListen();
        dismiss();
    }

    public void closeFragment() {
        dismiss();
    }

    public void closeBottomPop() {
        dismiss();
    }

    /**
     * Bound to two controls in the info view: nav_info_showmain asks to end navigation,
     * navigation_info_popcontrol collapses or expands the content section.
     */
    private MzOnClickListener infoPopClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            if (id == R.id.nav_info_showmain) {
                exit();
            } else if (id == R.id.navigation_info_popcontrol) {
                if (isNavTopInfoOpen) {
                    navigation_content_ll.setVisibility(View.GONE);
                } else {
                    navigation_content_ll.setVisibility(View.VISIBLE);
                }
                isNavTopInfoOpen = !isNavTopInfoOpen;
            }
        }
    };

    /**
     * With GPS off, only the settings prompt is offered and navigation does not start. With no
     * known start, the user confirms before navigation starts, and map state is not reset on that
     * path. With a known start, navigation starts, the info view is shown and the map returns to
     * select state.
     */
    public void createStartNavPanel() {
        MZLog.MZStabilityLog("");
        boolean gpsIsOpen = gpsIsOpen(context);
        if (!gpsIsOpen) {
            showGPSDialog();
        } else {
            if (startPoint == null) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(context, Constances.app_name, "未获取当前位置，系统会自动获取GPS信号导航并开启轨迹，确定要继续么？", false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View v, Dialog dialog) {
                        dialog.dismiss();
                        if (v.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        startNav();
                        showNavigationInfoPop();
                    }
                });
            } else {
                startNav();
                showNavigationInfoPop();
                MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
            }
        }
    }

    /**
     * Cancel closes the dialog only; any other button opens the system location settings.
     */
    private void showGPSDialog() {
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(context, Constances.app_name, "当前功能需要使用手机GPS,是否打开手机GPS", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialog) {
                dialog.dismiss();
                if (v.getId() == R.id.dialog_cancel) {
                    return;
                }
                openGPS(context);
            }
        });
    }

    private boolean gpsIsOpen(Context ctx) {
        return Utils.gpsIsOpen(ctx);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the settings screen start from any context. If no activity
     * handles the location settings action, the same intent retries with the general settings
     * action, and a second failure is only logged.
     */
    private void openGPS(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            // If the location settings activity is not found, open the general settings.
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The selection popup is dismissed before the path is drawn, so it is off screen while
     * navigation starts.
     */
    private void startNav() {
        dismiss();
        startNavigation();
    }

    /**
     * Cancel leaves navigation running. Confirm resets the map state, clears the navigation flag
     * on the track popup, persists ISOPENNAVIGATION as false and clears the static instance before
     * closeNavigation removes the layers.
     */
    public void showDialogBeforeClose(String title, String msg) {
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(context, title, msg, false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialog) {
                dialog.dismiss();
                if (v.getId() == R.id.dialog_cancel) {
                    return;
                }
                MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
                if (navigationAndTrackPopupWindow != null) {
                    navigationAndTrackPopupWindow.setIsNavigation(false);
                }
                MapzoneConfig.getInstance().putBoolean("ISOPENNAVIGATION",false);
                instance = null;
                closeNavigation();
            }
        });
    }

    /**
     * Removing before adding keeps a single bubble layer; the bubble is then placed on targetPoint
     * and the map is redrawn from cache.
     */
    public void addNavBubble() {
        MZLog.MZStabilityLog("");
        geoMap.removeNavBubbleLayer();
        geoMap.addNavBubbleLayer();
        geoMap.updatePointBubbleLayer(targetPoint);
        mapControl.getGeoMap().reRedrawUseCache();
    }

    /**
     * Replaces any earlier path with a new one from startPoint to targetPoint, then copies the
     * pending figures into the *OfStartedNav fields so the running readout starts with the last
     * computed values.
     */
    private void startNavigation() {
        MZLog.MZStabilityLog("");
        geoMap.removeNavigationPath();

        db = SystemDBHelper.getInstance().getDb();
        // The system database is re-initialised when the held connection has been closed, so db
        // refers to an open handle afterwards.
        if (!db.isOpen()) {
            SystemDBHelper.init();
            db = SystemDBHelper.getInstance().getDb();
        }

        // The current time in milliseconds is used as the id handed to addNavigationPath for this
        // path.
        long aps_id = System.currentTimeMillis();
        geoMap.addNavigationPath(startPoint, targetPoint, aps_id);
        targetPointOfStartedNav = targetPoint;
        currentDistanceOfStartedNav = currentDistance;
        currentAngleOfStartedNav = currentAngle;
        remainingDistanceOfStartedNav = remainingDistance;
        remainingTimeOfStartedNav = remainingTime;
        finshTimeOfStartedNav = finshTime;
        addNavBubble();
        isNavigationOpen = true;
    }

    private void startTrack() {
        if (cn.dradavo.mapzone.util.Utils.isServiceRunning(context, TrackService.class.getName())) {
            mapControl.setTrackStatus(true);
            context.startService(new Intent(context, TrackService.class));
        }
    }

    /**
     * Turns off the map's track status and stops TrackService.
     */
    public void stopTrack() {
        mapControl.setTrackStatus(false);
        context.stopService(new Intent(context, TrackService.class));
    }

    /**
     * Exactly zero returns the fixed text; above 1000 the value is shown in kilometers with two
     * decimals, so 1500 is formatted as 1.5; 1000 itself and below stay in meters with one
     * decimal.
     */
    private String getStringFormsOfDistance(double distance) {
        if (distance == 0) {
            return "0m";
        }
        if (distance > 1000) {
            distance = distance / 1000;
            return FileUtils.doubleToString(distance, 2, false) + "公里";
        } else {
            return FileUtils.doubleToString(distance, 1, false) + "米";
        }

    }

    /**
     * Converts currentDistance into hours and leftover minutes at speedUintWithM, then builds
     * arrival time, bearing, distance and remaining-time strings. For 3000 meters: hours 0,
     * minutes 3000 / 5000 * 60 = 36, giving 36 minutes; below 5000 both branches give the same
     * minutes because the remainder equals the distance.
     */
    private void showNavugetionInformation() {
        int hourTime = Double.valueOf(currentDistance / speedUintWithM).intValue();
        int minuteTime = 0;
        if (hourTime >= 1) {
            minuteTime = Double.valueOf((currentDistance % speedUintWithM) / speedUintWithM * 60).intValue();
        } else {
            minuteTime = Double.valueOf(currentDistance / speedUintWithM * 60).intValue();
        }
        finshTime = getFinishTime(hourTime, minuteTime);
        // getAzimuthByPlaneCoordinate also stores the raw angle as NAVIGATIONANGLE, which
        // setDeflectionDirection reads later.
        currentAngle = getAzimuthByPlaneCoordinate();
        remainingDistance = getStringFormsOfDistance(currentDistance);
        remainingTime = (hourTime == 0 ? "" : hourTime + "小时") + minuteTime + "分";

        changeNavigationInfoShow();

    }

    /**
     * Same estimate as showNavugetionInformation, written into the running-navigation strings; the
     * bearing is still computed from startPoint to targetPoint.
     */
    private void showNavugetionInformationOfStartedNav() {
        int hourTime = Double.valueOf(currentDistanceOfStartedNav / speedUintWithM).intValue();
        int minuteTime = 0;
        if (hourTime >= 1) {
            minuteTime = Double.valueOf((currentDistanceOfStartedNav % speedUintWithM) / speedUintWithM * 60).intValue();
        } else {
            minuteTime = Double.valueOf(currentDistanceOfStartedNav / speedUintWithM * 60).intValue();
        }
        finshTimeOfStartedNav = getFinishTime(hourTime, minuteTime);
        currentAngleOfStartedNav = getAzimuthByPlaneCoordinate();
        remainingDistanceOfStartedNav = getStringFormsOfDistance(currentDistanceOfStartedNav);
        remainingTimeOfStartedNav = (hourTime == 0 ? "" : hourTime + "小时") + minuteTime + "分";
        changeNavigationInfoShowOfStartedNav();

    }

    /**
     * Adds the estimate to the current clock time and formats it as zero-padded HH:mm; Calendar
     * handles the day rollover, so 23:50 plus 0 hours 30 minutes gives 00:20.
     */
    private String getFinishTime(int hourTime, int minuteTime) {
        MZLog.MZStabilityLog("");
        Calendar ca = Calendar.getInstance();
        ca.add(Calendar.HOUR_OF_DAY, hourTime);
        ca.add(Calendar.MINUTE, minuteTime);
        StringBuffer sb = new StringBuffer();
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            sb.append(0);
        }
        sb.append(hour);
        sb.append(":");
        int minute = ca.get(Calendar.MINUTE);
        if (minute < 10) {
            sb.append(0);
        }
        sb.append(minute);
        return sb.toString();
    }

    private int getAzimuthByWGS84() {
        if (startPoint == null) {
            return 0;
        }

        GeoPoint dstPoint = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
        CoordinateSystem.projectPoint(targetPoint, dstPoint);

        double lat1 = startPoint.getY();
        double lat2 = dstPoint.getY();
        double lon1 = startPoint.getX();
        double lon2 = dstPoint.getX();
        double cosColat2 = Math.cos(90 - lat2);
        double cosColat1 = Math.cos(90 - lat1);
        double sinColat2 = Math.sin(90 - lat2);
        double sinColat1 = Math.sin(90 - lat1);
        double cosDistance = cosColat2 * cosColat1 + sinColat2 * sinColat1 * Math.cos(lon2 - lon1);
        double sinDistance = Math.sqrt(1 - cosDistance * cosDistance);
        double sinAzimuthNumerator = sinColat2 * Math.sin(lon2 - lon1);
        double sinAzimuth = sinAzimuthNumerator / sinDistance;
        double angle = Math.toDegrees(Math.asin(sinAzimuth));
        return Double.valueOf(angle).intValue();
    }

    /**
     * Projects both points into one 3-degree-zone plane system chosen from the target's X, so the
     * bearing is computed on planar offsets rather than on degrees.
     */
    private String getAzimuthByPlaneCoordinate() {
        MZLog.MZStabilityLog("");
        if (startPoint != null && targetPoint != null) {

            CoordinateSystem planeCs = CoordinateSystem.getPlaneCoordinaSystem(targetPoint.getCoordinateSystem(), targetPoint.getX(), ZoneType.ZoneType3, false);
            GeoPoint endPoint = new GeoPoint(planeCs, 0, 0);
            CoordinateSystem.projectPoint(targetPoint, endPoint);
            GeoPoint startPoi = new GeoPoint(planeCs, 0, 0);
            CoordinateSystem.projectPoint(startPoint, startPoi);
            double baseLat = startPoi.getY();
            double baseLon = startPoi.getX();
            double t_lat = endPoint.getY();
            double t_lon = endPoint.getX();
            // Offsets from start to target: newLon is the east difference, newLat the north
            // difference.
            double newLon = 0 - baseLon + t_lon;
            double newLat = 0 - baseLat + t_lat;

            double pi = Math.PI;
            double angle = 0;
            if (newLon != 0) {
                // Produces an angle counterclockwise from east: atan alone only covers -90..90, so
                // 180 is added when the target lies west and 360 when east, with a final 360 and
                // modulo to land in 0..359. For newLon 1, newLat -1: atan gives -45, (2 - 0.25) *
                // 180 = 315, +360 = 675, % 360 = 315.
                int offSetPos = newLon<0?1:2;
                angle = (offSetPos+Math.atan(newLat / newLon) / pi) * 180 + 360;
                angle %= 360;
            } else {
                // Directly north or south gives 90 or 270; identical points give 0.
                angle = (newLat > 0 ? 90 : (newLat < 0 ? 270 : 0));
            }

            // The stored value is the east-based counterclockwise angle truncated to an integer,
            // not the compass bearing built below.
            MapzoneConfig.getInstance().putString("NAVIGATIONANGLE", (int) angle + "");
            // Converts to a clockwise bearing from north; 315 becomes (90 - 315 + 360) % 360 =
            // 135, which falls in the south-east branch as 180 - 135 = 45.
            angle = (90 - angle + 360) % 360;

            StringBuffer angleTxtBuffer = new StringBuffer();

            if (angle > 0 && angle <= 90) {
                angleTxtBuffer.append("北偏东");
                angleTxtBuffer.append(angle);
            } else if (angle > 90 && angle <= 180) {
                angleTxtBuffer.append("南偏东");
                angleTxtBuffer.append(180 - angle);
            } else if (angle > 180 && angle <= 270) {
                angleTxtBuffer.append("南偏西");
                angleTxtBuffer.append(angle - 180);
            } else {
                angleTxtBuffer.append("北偏西");
                angleTxtBuffer.append(360 - angle);
            }
            // keep one digit after the decimal point
            int index = angleTxtBuffer.lastIndexOf(".");
            // Cuts the text one character after the last dot, truncating rather than rounding: a
            // value ending in 44.99999 becomes 44.9, and text without a dot is kept whole.
            int end = index == -1 ? angleTxtBuffer.length() : index + 2;
            return angleTxtBuffer.substring(0, end) + "度";
        }
        return "0度";
    }

    /**
     * A point at exactly 0, 0 counts as no fix, the same as a null start.
     */
    private boolean isMyLocationReady() {
        if (startPoint != null && (startPoint.getY() != 0 || startPoint.getX() != 0)) {
            return true;
        }
        return false;
    }

    /**
     * Writes nothing when the target or the fix is missing, so the labels keep their previous
     * text.
     */
    private void changeNavigationInfoShow() {
        if (targetPoint != null) {
            if (isMyLocationReady()) {
                if (isShowDistance) {
                    tvRemainingOrFinshTime.setText(remainingTime);
                    tvRemainingDistanceOrAngle.setText("全程:" + remainingDistance);
                } else {
                    tvRemainingOrFinshTime.setText("到达时间:" + finshTime);
                    tvRemainingDistanceOrAngle.setText("目标方位:" + currentAngle);
                }
            }

        }
    }

    /**
     * Unlike the selection panel, the info view shows distance and bearing together and then
     * refreshes the turn hint.
     */
    private void changeNavigationInfoShowOfStartedNav() {
        if (targetPoint != null) {
            if (isMyLocationReady()) {
                tvRemainingDistanceOrAngleOfStartedNav.setText("全程:" + remainingDistanceOfStartedNav);
                tvRemainingDistanceOrAngleOfStartedNavt.setText("目标方位:" + currentAngleOfStartedNav);
                String sensorDirection = MapzoneConfig.getInstance().getString("SensorDirection","");
                if (!TextUtils.isEmpty(sensorDirection)){
                    try {
                        JSONObject obj = new JSONObject(sensorDirection);
                        String direction = (String) obj.get("方位角");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                setDeflectionDirection();
            }

        }
    }


    /**
     * Persists ISOPENNAVIGATION as true, makes sure the track popup is showing before its info
     * view is read, binds that view's labels and controls, and then fills the readout. It relies
     * on startNavigation having set the *OfStartedNav values.
     */
    public void showNavigationInfoPop() {
        MapzoneConfig.getInstance().putBoolean("ISOPENNAVIGATION",true);
        navigationAndTrackPopupWindow = NavigationAndTrackPopupWindow.getInstance();
        navigationAndTrackPopupWindow.setIsNavigation(true);
        if (!navigationAndTrackPopupWindow.isShowing()) {
            navigationAndTrackPopupWindow.show();
        }
        View view = NavigationAndTrackPopupWindow.getInstance().getinfoView();
        tvRemainingDistanceOrAngleOfStartedNav = (TextView) view.findViewById(R.id.navigation_distance);
        tvRemainingDistanceOrAngleOfStartedNavt = (TextView) view.findViewById(R.id.navigation_distancet);
        navigation_deflection_direction = (TextView) view.findViewById(R.id.navigation_deflection_direction);
        navigation_content_ll = (LinearLayout) view.findViewById(R.id.navigation_content_ll);
        navigation_distancet_ll = (LinearLayout) view.findViewById(R.id.navigation_distancet_ll);
        navigation_distance_ll = (LinearLayout) view.findViewById(R.id.navigation_distance_ll);
        vCloseNavTopInfo = view.findViewById(R.id.nav_info_showmain);
        vCloseNavTopInfo.setVisibility(View.VISIBLE);
        vCloseNavTopInfo.setOnClickListener(infoPopClickListener);
        View controlView = view.findViewById(R.id.navigation_info_popcontrol);
        controlView.setVisibility(View.VISIBLE);
        controlView.setOnClickListener(infoPopClickListener);

        showNavugetionInformationOfStartedNav();
    }

    /**
     * Only asks for confirmation; the teardown happens in showDialogBeforeClose when the user
     * confirms.
     */
    public void exit() {
        showDialogBeforeClose(Constances.app_name, "确定结束导航吗?");
    }

    public PopupWindow getNavigationInfoPop() {
        return navigationInfoPop;
    }

    /**
     * Nulls the field after dismissing, so a repeat call does nothing.
     */
    public void closeNavigationInfoPop() {
        if (navigationInfoPop != null) {
            navigationInfoPop.dismiss();
            navigationInfoPop = null;
        }
    }

    /**
     * Builds a list of labels with a parallel list of icons: the current target first when one is
     * set, then the map centre. The click handler identifies the choice by icon rather than
     * position because positions shift when no target exists, and only the map-centre entry
     * changes the target.
     */
    private void showPointSelectPop() {
        MZLog.MZStabilityLog("");
        List<String> items = new ArrayList<String>();
        final List<Integer> icons = new ArrayList<Integer>();
        if (this.targetPoint != null) {
            items.add(prefixStr + getLonLatOfGeoPointWithStrForms(targetPoint));
            icons.add(R.drawable.ic_location);
        }
        items.add("当前中心点:" + getLonLatOfGeoPointWithStrForms(mapControl.getPointCollector().getMapCenterPoint()));
        icons.add(R.drawable.ic_sketch_center);
            new NavSelectEndPopupWinow(context, anchorView, items, icons, new MzOnItemClickListener() {
                @Override
                public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                    int resImage = (int) icons.get(position);
                    if (resImage == R.drawable.ic_sketch_center) {
                        NavigationPopupWindow.this.targetPoint = mapControl.getCenterPoint();
                        TextView sketch = NavigationPopupWindow.this
                                .tvEndPoint;
                        sketch.setText(prefixStr
                                + getLonLatOfGeoPointWithStrForms(NavigationPopupWindow.this.targetPoint));
                        // Distance is measured from the stored startPoint, not from the latest GPS
                        // fix.
                        currentDistance = FileUtils.distance(NavigationPopupWindow.this.startPoint, NavigationPopupWindow.this.targetPoint);
                        showNavugetionInformation();
                    }
                }
            }).show();
    }

    /**
     * 获取点的WGS84坐标字符串
     */
    private String getLonLatOfGeoPointWithStrForms(GeoPoint point) {
        MZLog.MZStabilityLog("");
        // Projects into a new WGS84 point and returns longitude then latitude, each in degrees,
        // minutes and seconds.
        GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
        CoordinateSystem.projectPoint(point, geoPoint);
        return getStrFormsOfLonLat(geoPoint.getX()) + "," + getStrFormsOfLonLat(geoPoint.getY());
    }

    /**
     * 将经度或者纬度由double类型转换为字符串类型
     */
    private String getStrFormsOfLonLat(double lon) {
        MZLog.MZStabilityLog("");
        // Uses floor, so negative values keep a negative degree with positive minutes: -0.5 gives
        // -1 degree and 30 minutes. For 116.5 the result is 116 degrees, 30 minutes, 0 seconds
        // with three decimals on the seconds.
        Double du = new Double(Math.floor(lon)); //向下舍入,即度
        int intdu = du.intValue();//取整
        Double i = new Double(Math.floor((lon - intdu) * 60));//分
        int intfen = i.intValue();
        double m = ((lon - intdu) * 60 - intfen) * 60;//秒
        return intdu + "°" + intfen + "′" + DateUtils.doubleToString(m, 3, false) + "″";
    }

    /**
     * Registers with the app's popup stack, starts GPS callbacks, shows at the bottom of the
     * window and subscribes to map selection. onDismiss undoes the stack and selection steps but
     * not the GPS registration, which stopLocationListen removes.
     */
    public void show() {
        MapzoneApplication.getInstance().addStack(this);
        startLocationListen();
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        mapControl.getGeoMap().addSelectionChangedListener(this);
        setOnDismissListener(this);
    }

    /**
     * The provider is taken from the map on each call and kept so stopLocationListen can
     * unregister the same instance.
     */
    private void startLocationListen() {
        gpsLocationProvider = this.geoMap.getGpsLocationProvider();
        gpsLocationProvider.registerCallBack(this);
    }

    private void stopLocationListen() {
        gpsLocationProvider.unRegisterCallBack(this);
    }

    /**
     * Provider and GPS status callbacks are unused here; only location fixes drive updates.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void gpsStatusChanged(int status, int value) {
    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Builds a WGS84 point from the fix, adding the configured GPSOFFSET_LNG and GPSOFFSET_LAT
     * degrees unless both are the literal "0"; an offset of 0.001 moves longitude 116.0 to
     * 116.001. The point then moves the navigation overlay and refreshes the pending and running
     * readouts.
     */
    @Override
    public void locationChanged(Location location) {
        if (location == null) return;
        String offset_lng = MapzoneConfig.getInstance().getString("GPSOFFSET_LNG", "0");
        String offset_lat = MapzoneConfig.getInstance().getString("GPSOFFSET_LAT", "0");
        GeoPoint point ;
        if (offset_lng.equalsIgnoreCase("0")&&offset_lat.equalsIgnoreCase("0")){
            point = new GeoPoint(CoordinateSystem.createWGS84(), location.getLongitude(), location.getLatitude());
        }else {
            point = new GeoPoint(CoordinateSystem.createWGS84(), location.getLongitude()+Double.parseDouble(offset_lng), location.getLatitude()+Double.parseDouble(offset_lat));
        }


        if (geoMap.getNavigationOverlayLayer() != null) {
            geoMap.getNavigationOverlayLayer().updateLocation(point);
            mapControl.refreshByCache();
        }
        // With no navigation running this branch always runs; during navigation it runs only while
        // a pending target is set. The start label shows the fresh fix, but the startPoint field
        // is not updated here.
        if (!isNavigationOpen || targetPoint != null) {
            currentDistance = FileUtils.distance(point, targetPoint);
            showNavugetionInformation();
            tvStartPoint.setText(getLonLatOfGeoPointWithStrForms(point));
        }

        if (isNavigationOpen) {
            // Keeps the info-view readout following the device toward the running target.
            currentDistanceOfStartedNav = FileUtils.distance(point, targetPointOfStartedNav);
            showNavugetionInformationOfStartedNav();
        }

    }

    /**
     * Map transform events need no handling here.
     */
    @Override
    public void onTransformChanged() {

    }

    @Override
    public void onTransformFinish() {

    }


    /**
     * The centre of the first selected object's envelope becomes the new target unless it matches
     * the current one; an empty selection is ignored.
     */
    @Override
    public void onSelectionChanged() {
        List<MapSelectedObject> selectedObjects = mapControl.getGeoMap()
                .getSelections();
        if (selectedObjects.isEmpty()) {
            return;
        } else {
            MapSelectedObject selectedGeometry = selectedObjects.get(0);
            IGeometry geometry = (IGeometry) selectedGeometry.getDataRow().getGeometry();
            GeoPoint selectPoint = geometry.getEnvelope().getCentrePoint();

            if (!isSameLocation(selectPoint)) {

                targetPoint = selectPoint;
                setShowInfo();
            }

        }
    }

    /**
     * Returns false when no target is set. When the spatial reference ids differ, the given point
     * is transformed into the target's system before comparing, and the comparison needs exact
     * equality with no tolerance.
     */
    private boolean isSameLocation(GeoPoint selectPoint) {
        if (targetPoint == null) {
            return false;
        }
        CoordinateSystem originSystem = selectPoint.getCoordinateSystem();
        CoordinateSystem targetSystem = this.targetPoint.getCoordinateSystem();
        if (originSystem.getSrid() != targetSystem.getSrid()) {
            CoordinateSystem.getTransformer(originSystem, targetSystem).transform(selectPoint);
        }
        if (selectPoint.getX() == this.targetPoint.getX() && selectPoint.getY() == this.targetPoint.getY()) {
            return true;
        }
        return false;
    }

    /**
     * Undoes the selection listener and stack entry added in show().
     */
    @Override
    public void onDismiss() {
        mapControl.getGeoMap().removeSelectionChangedListener(this);
        MapzoneApplication.getInstance().removeStack(this);
    }

    /**
     * The turn hint is refreshed only when SensorDirection is non-empty, parses as JSON and has
     * the bearing key; otherwise the JSONException is only logged.
     */
    @Override
    public void onSensorChangedListener() {
        String sensorDirection = MapzoneConfig.getInstance().getString("SensorDirection","");
        if (!TextUtils.isEmpty(sensorDirection)){
            try {
                JSONObject obj = new JSONObject(sensorDirection);
                String direction = (String)obj.get("方位角");
                setDeflectionDirection();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Only the two angle keys used by setDeflectionDirection cause a refresh.
     */
    @Override
    public void onConfigChanged(String key, Object value) {
        if (key.equals("MATCHINGANGLE")||key.equals("NAVIGATIONANGLE")){
            setDeflectionDirection();
        }
    }

    /**
     * Compares MATCHINGANGLE, truncated from a decimal, with the integer NAVIGATIONANGLE, each
     * defaulting to 0 when empty, to choose right, left or forward. Navigation angle 45 with 100
     * gives a difference of 55 and the larger value on the right; 45 with 300 gives 255, so left.
     */
    private void setDeflectionDirection() {
        String matchingAngle = MapzoneConfig.getInstance().getString("MATCHINGANGLE","");
        String navigationAngle = MapzoneConfig.getInstance().getString("NAVIGATIONANGLE","");
        int sensorAngle = 0;
        int navAngle = 0;
        if (!TextUtils.isEmpty(matchingAngle)){
            sensorAngle = (int)Double.parseDouble(matchingAngle);
        }
        if (!TextUtils.isEmpty(navigationAngle)){
            navAngle = Integer.parseInt(navigationAngle);
        }
        String textDirection = "";
        int different = Math.abs(sensorAngle - navAngle);
        if (different != 0){
            if (0<=navAngle && navAngle < 90){
                if (different <=180 && sensorAngle > navAngle){
                    textDirection = "右";
                }else {
                    textDirection = "左";
                }
            }else if (90 <= navAngle && navAngle < 180){
                if (different <= 180 && sensorAngle >navAngle) {
                    textDirection = "右";
                } else {
                    textDirection = "左";
                }
            }else if (180 <= navAngle && navAngle < 270 ){
                // For angles from 180 up, right also covers sensor values below navAngle - 180:
                // navAngle 200 with 10 is right, with 30 is left.
                if (sensorAngle > navAngle || sensorAngle < (navAngle-180)){
                    textDirection = "右";
                }else {
                    textDirection = "左";
                }
            }else if (270 <= navAngle && navAngle <360 ){
                if (sensorAngle > navAngle || sensorAngle < (navAngle-180)) {
                    textDirection = "右";
                }else {
                    textDirection = "左";
                }
            }
        }
        // Folds the difference to the shorter way round: 348 becomes 12.
        if (different >180){
            different = 360 - different;
        }

        // Within 3 degrees the hint is forward whatever side was chosen above; 10 against 11 is
        // forward, 10 against 358 turns left.
        if (different<3){
            textDirection = "前进";
        }
        // The label exists only after showNavigationInfoPop has bound it, so before that the text
        // is computed but not shown.
        if (navigation_deflection_direction != null){
            if (textDirection.equals("前进")) {
                navigation_deflection_direction.setText("导航方向：" + textDirection);
            }else {
                navigation_deflection_direction.setText("导航方向：向"+ textDirection+"转");
            }
        }
    }

    private boolean isTargetPointHaveValue(){

        return false;
    }


    /**
     * Launches an external navigation app by intent using WGS84 arrays ordered lon, lat; the
     * BAIDUBROWSER type is accepted but does nothing.
     */
    class ExternalNav {

        public static final int EXTERNAL_NAV_TYPE_BAIDUAPP = 1;
        public static final int EXTERNAL_NAV_TYPE_BAIDUBROWSER = 2;
        public static final int EXTERNAL_NAV_TYPE_GAODEAPP = 3;

        Context context;
        int mNavType = EXTERNAL_NAV_TYPE_BAIDUAPP;
        double[] mStartPoint;
        double[] mEndPoint;

        public ExternalNav(Context context, int mNavType, double[] mStartPoint, double[] mEndPoint) {
            this.context = context;
            this.mNavType = mNavType;
            this.mStartPoint = mStartPoint;
            this.mEndPoint = mEndPoint;
        }

        /**
         * Checks that the target package is installed before launching and shows a long toast
         * instead when it is not.
         */
        public void startNav() {
            switch (mNavType) {
                case EXTERNAL_NAV_TYPE_BAIDUAPP:
                    if (!isExistApp(context, "com.baidu.BaiduMap")) {
                        Toast.makeText(context, "需要安装百度地图APP！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    startNative_Baidu(mStartPoint, mEndPoint);
                    break;
                case EXTERNAL_NAV_TYPE_BAIDUBROWSER:

                    break;
                case EXTERNAL_NAV_TYPE_GAODEAPP:
                    if (!isExistApp(context, "com.autonavi.minimap")) {
                        Toast.makeText(context, "需要安装高德地图APP！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    startNative_Gaode(context, mEndPoint);
                    break;
            }
        }

        /**
         * Only the destination is sent, with latitude taken from index 1 and longitude from index
         * 0; a null destination does nothing. setPackage restricts the view intent to that one
         * app, and any launch failure shows a toast.
         */
        public void startNative_Gaode(Context ct, double[] mEndPoint) {
            if (mEndPoint == null) {
                return;
            }
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication=mapzone&poiname=mapzone&lat="
                        + mEndPoint[1] + "&lon=" + mEndPoint[0] + "&dev=1&style=2"));
                viewIntent.setPackage("com.autonavi.minimap");
                ct.startActivity(viewIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ct, "地址解析错误", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Intent.getIntent parses the intent-scheme URI into an explicit intent for the named
         * package. Origin and destination are written as latitude, longitude from indexes 1 and 0,
         * and coord_type declares them WGS84 to match the conversion in onClickListener. Parse or
         * launch failures show a toast.
         */
        public void startNative_Baidu(double[] mStartPoint, double[] mEndPoint) {
            try {
                Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:" + mStartPoint[1] + "," + mStartPoint[0] + "|name:"
                        + "我的位置&destination=latlng:" + mEndPoint[1] + "," + mEndPoint[0]
                        + "|name:" + "目的地" + "&mode=driving&"
                        + "coord_type=wgs84&"
                        + "src=mapzone" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "地址解析错误", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Scans every installed package for an exact package-name match.
         */
        public boolean isExistApp(Context ct, String packagename) {
            PackageManager packageManager = ct.getPackageManager();
            List<PackageInfo> pakageinfos = packageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : pakageinfos) {
                if (packagename.equals(packageInfo.packageName)) {
                    return true;
                }
            }
            return false;
        }

    }
}
