/*
 * Shows a small popup at the top-right of the main activity with a navigation panel and a
 * track-recording panel, and drives GPS track recording from it. Turning tracking on through
 * onStatus or setIsTrack starts TrackService, flags the map and the TRACKISOPEN setting, and
 * starts a one-second timer whose ticks post to mHandler to refresh elapsed time and distance from
 * TrackManager. The close button reverses this and stores the track's start time in
 * closeStartTime. One second later saveHandler reads that track's points and summary from
 * system.db and saves them as a line row in the FS_TRACK_PL table. The popup dismisses itself once
 * neither tracking nor navigation is active.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.TrackRecordActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.listen.OnNavigationStatusListener;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec.api.geometry.mzPath;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;

/**
 * Implements OnNavigationStatusListener so that MainPageStateBiz can switch tracking on and off
 * through onStatus.
 */
public class NavigationAndTrackPopupWindow extends PopupWindow implements OnNavigationStatusListener {
    private BaseMainActivity baseMainActivity;

    //导航
    private LinearLayout navigation_information_ll;

    //轨迹
    private LinearLayout track_ll;
    private LinearLayout track_content_ll;
    private TextView track_distance;
    private TextView track_time;
    private TextView track_tips;
    private View close_track;
    private View track_info_popcontrol;

    /**
     * Each constructor call overwrites this, so getInstance returns the most recently built popup,
     * or null before the first one.
     */
    private static NavigationAndTrackPopupWindow instance;
    private View infoView;

    /**
     * Both flags are read together in onStatusChanged, and the popup is dismissed only when both
     * are false.
     */
    private boolean isNavigation = false;
    private boolean isTrack = false;
    /**
     * Epoch milliseconds parsed from TrackManager's start-time string on every timer tick; stays 0
     * until the first tick.
     */
    private long startTime = 0;
    private Timer timer;
    /**
     * Flipped by the track_info_popcontrol click, which swaps the distance/time block for
     * track_tips.
     */
    private boolean isTrackInformationIsOpen = true;//轨迹信息默认展开

    /**
     * Interleaved coordinates filled by saveTrackLine: lon0, lat0, lon1, lat1 and so on, so n
     * points take 2n slots.
     */
    private double[] copyGeoPoints;
    /**
     * Key of the track being closed, used to select its rows in the trackPoint and track tables;
     * closeMainTrack sets it before saveHandler fires.
     */
    private String closeStartTime;

    public NavigationAndTrackPopupWindow(BaseMainActivity baseMainActivity) {
        instance = this;
        this.baseMainActivity = baseMainActivity;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(createView());

        // Registers for status callbacks, which arrive through onStatus.
        MainPageStateBiz.getInstance().addNavigationStatusListener(this);
    }

    public static NavigationAndTrackPopupWindow getInstance() {
        return instance;
    }

    private View createView() {
        infoView = LayoutInflater.from(baseMainActivity).inflate(R.layout.track_information_layout2, null);
        navigation_information_ll = infoView.findViewById(R.id.navigation_information_ll);

        track_ll = infoView.findViewById(R.id.track_ll);
        track_content_ll = infoView.findViewById(R.id.track_content_ll);
        track_distance = infoView.findViewById(R.id.track_distance);
        track_time = infoView.findViewById(R.id.track_time);
        track_tips = infoView.findViewById(R.id.track_tips);
        close_track = infoView.findViewById(R.id.close_track);
        close_track.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // setIsTrack(false) runs first so the timer is cancelled and the panel hidden,
                // then closeMainTrack stops the service and captures closeStartTime, and only
                // after that is the save queued to run one second later.
                setIsTrack(false);
                closeMainTrack();
                saveHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });

        track_info_popcontrol = infoView.findViewById(R.id.track_info_popcontrol);
        track_info_popcontrol.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // Collapsing hides the distance and time rows and shows the tips line; expanding
                // does the reverse.
                if (isTrackInformationIsOpen) {
                    track_content_ll.setVisibility(View.GONE);
                    track_tips.setVisibility(View.VISIBLE);
                } else {
                    track_content_ll.setVisibility(View.VISIBLE);
                    track_tips.setVisibility(View.GONE);
                }

                isTrackInformationIsOpen = !isTrackInformationIsOpen;

            }
        });

        return infoView;
    }

    public View getinfoView() {
        return infoView;
    }

    public void show() {
        if (isShowing()) return;

        View localView = baseMainActivity.getWindow().getDecorView();
        DisplayMetrics dm = new DisplayMetrics();
        baseMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The x offset is 12 dp converted with the screen density, e.g. density 3 gives 36 px from
        // the right edge; the y offset is eight status-bar heights, e.g. 72 px gives 576 px from
        // the top.
        showAtLocation(localView, Gravity.RIGHT | Gravity.TOP, (int) (dm.density * 12), baseMainActivity.getStatusBarHeight() * 8);
    }

    private void startTrackService() {
        if (gpsIsOpen(baseMainActivity)) {
            // If the service is already running it is not started again; only the map's track
            // status and the TRACKISOPEN flag are set, without refreshByCache.
            if (!Utils.isServiceRunning(baseMainActivity, TrackService.class.getName())) {
                Intent serviceIntent = new Intent(baseMainActivity, TrackService.class);
                // From Android O the service is started with startForegroundService; older
                // versions use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    baseMainActivity.startForegroundService(serviceIntent);
                } else {
                    baseMainActivity.startService(serviceIntent);
                }
                MapzoneApplication.getInstance().getMainMapControl().setTrackStatus(true);
                MapzoneApplication.getInstance().getMainMapControl().refreshByCache();

                //开始记录标识
                MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
            } else {
                MapzoneApplication.getInstance().getMainMapControl().setTrackStatus(true);
                //开始记录标识
                MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
            }
        } else {
            // With location off only a dialog is shown and no flag is set, but onStatusChanged
            // still shows the panel and starts the timer.
            AlertDialogs.getInstance().showCustomViewDialog(baseMainActivity, "需要打开GNSS定位");
        }
    }

    public boolean gpsIsOpen(Context context) {
        return com.draderio.mapzone.utils.Utils.gpsIsOpen(context);
    }

    private void startGpsRecord() {
        // Cancels any earlier timer so repeated starts never leave two timers ticking.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // First run after 1000 ms, then every 1000 ms on the Timer's own thread, which is why the
        // UI update is posted to mHandler instead of done here.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Re-read on each tick so the clock follows whichever track TrackManager currently
                // holds.
                startTime = TrackRecordActivity.transStringtoLong(TrackManager.getInstance().getStartTime());

                mHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000);
    }

    private MzHandler mHandler = new MzHandler(baseMainActivity) {
        @Override
        public void handleMessage_try(Message msg) throws Exception {
            // Elapsed time is now minus startTime, e.g. a start 65 seconds ago gives 65000 ms,
            // passed to formatDuring for display.
            long millis = System.currentTimeMillis() - startTime;
            track_distance.setText(TrackManager.getInstance().getTrackDistanceStr());
            track_time.setText(TrackRecordActivity.formatDuring(millis));
        }
    };

    /**
     * Resets the shown values and the TRACKISOPEN and TRACKCREATETIME settings, takes the map out
     * of track mode, stops the service, and keeps the track's start time for the delayed save.
     */
    private void closeMainTrack() {
        // 清空状态
        track_time.setText("00:00:00");
        track_distance.setText("0");
        if (APPConfiguration.MainPager.isShowTrackButton) {
            baseMainActivity.setMainTrackNutton(View.VISIBLE);
        }
        //关闭标识
        MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
        MapzoneConfig.getInstance().putString("TRACKCREATETIME", "");
        baseMainActivity.getMapControl().setTrackStatus(false);
        baseMainActivity.getMapControl().refreshByCache();
        stopTrackService();

        // Read from TrackManager before stopGpsRecord runs, because stopGpsRecord may delete a
        // track with fewer than three points.
        closeStartTime = TrackManager.getInstance().getStartTime();

        // 先关流程
        if (!stopGpsRecord()) {
        }
    }

    private MzHandler saveHandler = new MzHandler(baseMainActivity) {
        @Override
        public void handleMessage_try(Message msg) throws Exception {
            saveTrackLine();
        }
    };

    /**
     * Reads every trackPoint row whose track_create_time equals closeStartTime and builds both a
     * WGS84 line and a text listing of the points. If FS_TRACK_PL exists, it adds the user, start,
     * end, duration and distance from the matching track row and saves one DataRow. It returns
     * early when there is no database or no start time.
     */
    private void saveTrackLine() {
        List<GeoPoint> geoPointList = new ArrayList();
        MapzoneConfig.getInstance().getSystemDBHelper();
        ExternalDBHelper db = SystemDBHelper.getDb();
        if (db == null) {
            return ;
        }
        if (!db.isOpen()) {
            // Opens system.db under the Mapzone root path when the helper's database is closed.
            db.openExternalDB(new File(MapzoneConfig.getInstance().getMZRootPath() + "/system.db"));
        }
        // An empty start time means no track was captured at close, so nothing is read or saved.
        if (TextUtils.isEmpty(closeStartTime)) {
            return ;
        }
        String starttime = closeStartTime;
        Cursor cursor = db.query("trackPoint", new String[]{"point_id", "point_lon", "point_lat", "point_gpstime",}, "track_create_time=?", new String[]{"" + starttime});
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        if (cursor != null) {
            try {

                String geometry = "";
                while (cursor.moveToNext()) {
                    String geometry_new = "";
                    double point_lon = cursor.getDouble(cursor.getColumnIndex("point_lon"));
                    double point_lat = cursor.getDouble(cursor.getColumnIndex("point_lat"));
                    String point_gpstime = cursor.getString(cursor.getColumnIndex("point_gpstime"));
                    long goal = TrackRecordActivity.transStringtoLong(point_gpstime);
                    String point_gpsstatetime = formatter.format(goal);
                    // Each point adds one text line of lon, lat and its GPS time in
                    // yyyy-MM-dd_HH-mm-ss form, ended by CRLF; the whole text goes into the FILE
                    // column.
                    geometry_new = point_lon + "," + point_lat + "," + point_gpsstatetime + "\r\n";
                    if (!TextUtils.isEmpty(geometry))
                        geometry = geometry + geometry_new;
                    else
                        geometry = geometry_new;

                    //添加点到对应的点文件集合中
                    geoPointList.add(new GeoPoint(CoordinateSystem.createWGS84(), point_lon, point_lat));
                }
                //关闭游标
                cursor.close();
                //拼接点
                double[] geoPoints = new double[geoPointList.size() * 2];
                // Refilled on every save, so it only ever holds the last saved track's points.
                copyGeoPoints = new double[geoPointList.size() * 2];
                for (int i = 0; i < geoPointList.size(); i++) {
                    geoPoints[i * 2] = geoPointList.get(i).getX();
                    geoPoints[i * 2 + 1] = geoPointList.get(i).getY();
                    copyGeoPoints[i * 2] = geoPoints[i * 2];
                    copyGeoPoints[i * 2 + 1] = geoPoints[i * 2 + 1];
                }
                //构建GeoLine核心类
                GeoLine geoline = null;
                mzPath path = new mzPath();
                // With zero points neither a line nor a row is created.
                if (copyGeoPoints.length > 0) {
                    for (int i = 0; i < copyGeoPoints.length / 2; i++) {
                        path.AddPoint(copyGeoPoints[i * 2], copyGeoPoints[i * 2 + 1]);
                    }
                    path.setSrid(CoordinateSystem.createWGS84().getSrid());
                    geoline = new GeoLine(CoordinateSystem.createWGS84(), path);

                    // The row is written only when DataManager knows the FS_TRACK_PL table.
                    if (null != DataManager.getInstance().getTable("FS_TRACK_PL")) {
                        Cursor cursor_trackName = null;
                        String[] trackname_cols = new String[]{"track_create_time", "trackName", "startTime", "endTime", "distance"};
                        if (db == null || !db.isOpen()) {
                            db.openExternalDB(new File(MapzoneConfig.getInstance().getMZRootPath() + "/system.db"));
                        }
                        cursor_trackName = db.query("track", trackname_cols, "track_create_time=?", new String[]{"" + starttime});
                        DataRow row_new2 = new DataRow("FS_TRACK_PL");
                        row_new2.setGeometry(geoline);
                        // The surveyor id and name come from the login session, or are empty
                        // strings when nobody is logged in.
                        if (LoginSet.userLogin != null && LoginSet.userLogin.getLoginInfo() != null) {
                            row_new2.setValue("dcyid", LoginSet.userLogin.getLoginInfo().getUserID());
                            row_new2.setValue("dcy", LoginSet.userLogin.getLoginInfo().getUserName());
                        } else {
                            row_new2.setValue("dcyid", "");
                            row_new2.setValue("dcy", "");
                        }
                        String starttime_trackName = "";
                        String endtime = "";
                        String distance = "";
                        // If several track rows match, the last one's values are kept; with none,
                        // all three stay empty strings.
                        while (cursor_trackName.moveToNext()) {
                            starttime_trackName = cursor_trackName.getString(cursor_trackName.getColumnIndex("startTime"));
                            endtime = cursor_trackName.getString(cursor_trackName.getColumnIndex("endTime"));
                            distance = cursor_trackName.getString(cursor_trackName.getColumnIndex("distance"));
                        }
                        cursor_trackName.close();
                        String starttime_long = "" + TrackRecordActivity.transStringtoLong(starttime_trackName);
                        String endtime_long = "" + TrackRecordActivity.transStringtoLong(endtime);
                        row_new2.setValue("STARTTIME", "" + starttime_long);
                        row_new2.setValue("ENDTIME", "" + endtime_long);
                        long a = TrackRecordActivity.transStringtoLong(endtime);
                        long b = TrackRecordActivity.transStringtoLong(starttime_trackName);
                        // Duration in hours: e.g. an end 5400000 ms after the start gives 5400 s,
                        // then 1.5, formatted as "1.5"; integer division drops the leftover
                        // milliseconds.
                        long c = a - b;
                        long abase = c / 1000;
                        double sx = abase / 3600.0;
                        DecimalFormat sxdf = new DecimalFormat("##.###");
                        row_new2.setValue("TIME", "" + sxdf.format(sx));
                        // The stored distance is divided by 1000 and kept to three decimals, e.g.
                        // "12345" becomes "12.345"; a value that does not parse throws and is
                        // caught below, so no row is saved.
                        double distance_dec = Double.parseDouble(distance);
                        row_new2.setValue("DISTANCE", "" + sxdf.format(distance_dec / 1000));
                        row_new2.setValue("FILE", geometry);
                        row_new2.save();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs once the cursor was obtained, whether or not the save threw.
            db.closeDb();
        }
    }

    /**
     * Stops the tick timer, then returns true only when TrackManager has a current track name and
     * at least three points. With fewer points the track is deleted and a dialog says it was too
     * short to save.
     */
    private boolean stopGpsRecord() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (TextUtils.isEmpty(TrackManager.getInstance().getCurrentTrackName())) {
            return false;
        }
        if (TrackManager.getInstance().getTrackPointsCount() < 3) {
            TrackManager.getInstance().deleteTrack();
            AlertDialogs.getInstance().showCustomViewDialog(baseMainActivity, "本次轨迹记录点过少，不做保存");
        } else {
            return true;
        }

        return false;
    }

    private void stopTrackService() {
        Intent stopServiceIntent = new Intent(baseMainActivity, TrackService.class);
        baseMainActivity.stopService(stopServiceIntent);
    }

    /**
     * Ignored entirely when the main page hides the track button, so isTrack can then never become
     * true.
     */
    public void setIsTrack(boolean isTrack) {
        if (APPConfiguration.MainPager.isShowTrackButton) {
            this.isTrack = isTrack;
            onStatusChanged();
        }
    }

    /**
     * Applies isTrack and isNavigation to the view. Tracking on shows the panel, hides the main
     * track button and starts the service and timer. Tracking off cancels the timer, hides the
     * panel and resets the shown values.
     */
    private void onStatusChanged() {
        if (APPConfiguration.MainPager.isShowTrackButton) {
            if (isTrack) {
                track_ll.setVisibility(View.VISIBLE);
                baseMainActivity.setMainTrackNutton(View.INVISIBLE);
                // 开启轨迹线
                startTrackService();
                startGpsRecord();
            } else {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                track_ll.setVisibility(View.GONE);
                baseMainActivity.setMainTrackNutton(View.VISIBLE);
                // 清空状态
                track_time.setText("00:00:00");
                track_distance.setText("0");
                if (APPConfiguration.MainPager.isShowTrackButton) {
                    baseMainActivity.setMainTrackNutton(View.VISIBLE);
                }

            }
        }
        // Navigation visibility is applied whatever the track-button setting is.
        if (isNavigation) {
            navigation_information_ll.setVisibility(View.VISIBLE);
        } else {
            navigation_information_ll.setVisibility(View.GONE);
        }
        // Dismisses only when both modes are off and the popup is showing.
        if (!isTrack && !isNavigation && isShowing()) {
            dismiss();
        }
    }

    public boolean getIsTrack() {
        return isTrack;
    }

    public void setIsNavigation(boolean isNavigation) {
        this.isNavigation = isNavigation;
        onStatusChanged();
    }

    public boolean getIsNavigation() {
        return isNavigation;
    }

    /**
     * A true status shows the popup first if needed, then starts tracking; false stops tracking,
     * which may dismiss the popup.
     */
    @Override
    public void onStatus(boolean show) {
        if (show) {
            if (isShowing()) {
                setIsTrack(true);
            } else {
                show();
                setIsTrack(true);
            }
        } else {
            setIsTrack(false);
        }
    }
}
