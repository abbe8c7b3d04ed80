/*
 * Drives the patrol track lifecycle on the main map screen. While a track records, a one-second
 * timer feeds a handler that refreshes the elapsed-time and distance panel. Closing a track hides
 * that panel and, after a one-second delay, looks up the stored track row, drops tracks shorter
 * than a minute, marks the track pending (-1) and uploads it with its points when the network and
 * server are reachable. Before upload the centre of the track's envelope is reverse-geocoded; the
 * address travels with the track and is saved as its place name, success sets status 1 and failure
 * leaves -1. The uploadBean and localMsg fields carry state from the close flow through the
 * geocoding and upload callbacks, StopTrackFinish tells the caller when a close flow ends, and
 * private methods build a buffered, unioned management-area geometry, cache it as WKT per user and
 * measure how much of a track fell inside it.
 */
package com.zallabex.zmnmodule.helper.module_helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.FileUtils;

import com.alibaba.fastjson.JSONObject;
import com.lorvetec.api.geometry.mzConverter;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetworkUtils;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.server_status.ServerStatus;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.CheckPhoneUtils;
import com.zallabex.zmnmodule.utils.SmartLogUtil;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.HttpHelper;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.net.TrackForRequest;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;
import main.cn.dradavo.mapzone.map_controls.gis.utilities.MapUtility;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.buffer.BufferOp;
import org.locationtech.jts.operation.buffer.BufferParameters;

/**
 * Views and the activity are held until releaseResource clears them, which is why the runnables
 * and callbacks that run later check several of them for null before use.
 */
public class XHMainTrackHelper {

    /**
     * Set by every constructor call, so getInstance returns the most recently built helper, or
     * null before any has been built.
     */
    public static XHMainTrackHelper instance;
    // 记录轨迹开始的时间
    private long startTime;
    /**
     * Timer whose background thread sends a refresh tick each second; a new one replaces it on
     * every startGpsRecord, and endGpsRecord and releaseResource cancel it.
     */
    private Timer timer;

    private Chronometer patrol_status_timesum_chronometer;
    private LinearLayout main_map_stop_track_status_child_ll;
    private View main_stop_track_status_view_line1;
    private ImageView map_start_track_img;
    private TextView patrol_status_distance_tv;

    /**
     * Receives message what 1 from the timer and redraws the panel; both close flows remove
     * pending 1 messages so a queued tick cannot repaint the panel after endGpsRecord resets it.
     */
    private MzHandler mTrackHandler;
    /**
     * Owning activity, used for dialogs, toasts, the map control and shared preferences; nulled by
     * releaseResource.
     */
    private XHMainActivity xhMainActivity;

    /**
     * Cancels the refresh timer and drops view and activity references and queued refresh ticks.
     * A tick already running sends nothing, because its task checks mTrackHandler for null.
     */
    public void releaseResource() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        patrol_status_timesum_chronometer = null;
        main_map_stop_track_status_child_ll = null;
        map_start_track_img = null;
        patrol_status_distance_tv = null;
        xhMainActivity = null;
        if (null != mTrackHandler) {
            mTrackHandler.removeMessages(1);
            mTrackHandler = null;
        }
    }

    /**
     * Gives access to the shared helper; callers must handle null when no helper has been
     * constructed yet.
     */
    public static XHMainTrackHelper getInstance() {
        return instance;
    }


    /**
     * Stores the panel views and activity, registers this object as the shared instance and
     * creates the tick handler; the views must be non-null, since startGpsRecord uses them without
     * checks.
     */
    public XHMainTrackHelper(XHMainActivity context,
                             Chronometer patrol_status_timesum_chronometer,
                             LinearLayout main_map_stop_track_status_child_ll,
                             View main_stop_track_status_view_line1,
                             ImageView map_start_track_img,
                             TextView patrol_status_distance_tv) {
        this.patrol_status_timesum_chronometer = patrol_status_timesum_chronometer;
        this.main_map_stop_track_status_child_ll = main_map_stop_track_status_child_ll;
        this.main_stop_track_status_view_line1 = main_stop_track_status_view_line1;
        this.map_start_track_img = map_start_track_img;
        this.patrol_status_distance_tv = patrol_status_distance_tv;
        this.xhMainActivity = context;
        instance = this;
        mTrackHandler = new MzHandler(context) {
            @Override
            public void handleMessage_try(Message message) throws Exception {
                setActionInfo("刷新轨迹通知栏");
                // Status 2 is the value closeTrackWhenSelectClose sets; in that state a tick draws
                // nothing.
                int current_track_status = TrackStatusManager.getInstance().getCurrent_track_status();
                // After releaseResource the views are null, so a tick that was already queued
                // stops here without touching them.
                if (XHMainTrackHelper.this.main_map_stop_track_status_child_ll == null) {
                    return;
                }
                if (current_track_status == 2) {
                    return;
                }
                // Nothing is drawn while the activity reports that the event map page is in use.
                if (context.isUseEventMapPage()) {
                    return;
                }
                if (XHMainTrackHelper.this.main_map_stop_track_status_child_ll.getVisibility() == View.VISIBLE) {
                    // Elapsed time runs from startTime, which startGpsRecord may have set to the
                    // track's creation time, so a resumed track keeps counting from its first
                    // start; e.g. 3,725,000 ms shows as 01:02:05.
                    long time = System.currentTimeMillis() - startTime;
                    XHMainTrackHelper.this.patrol_status_timesum_chronometer.setText(formatDuring(time));
                    // Distance text is read as TrackManager formats it, so the panel shows
                    // whatever units that string carries.
                    XHMainTrackHelper.this.patrol_status_distance_tv.setText(TrackManager.getInstance().getTrackDistanceStr());
                }
            }
        };
    }

    /**
     * 启动轨迹
     */
    public void startGpsRecord() {
        // Cancelling any earlier timer first means repeated calls never leave two timers sending
        // ticks at once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        startTime = System.currentTimeMillis();
        // Unless status is 2, the stored creation time of the current track, parsed as
        // yyyyMMddHHmmss, replaces the current time as the start, so reopening the screen during a
        // track shows the full elapsed time rather than zero.
        if (TrackStatusManager.getInstance().getCurrent_track_status() != 2) {
            startTime = TrackForRequest.formatTimeStringToLong(TrackManager.getInstance().trackDataBase.getTrackCreateTime(), "yyyyMMddHHmmss");
        }

        // The panel is swapped in for the start button only when it is hidden, so a second start
        // leaves the layout as it is.
        if (main_map_stop_track_status_child_ll.getVisibility() != View.VISIBLE) {
            main_map_stop_track_status_child_ll.setVisibility(View.VISIBLE);
            main_stop_track_status_view_line1.setVisibility(View.VISIBLE);
            map_start_track_img.setVisibility(View.GONE);
        }
        timer = new Timer();
        // First tick after one second, then one each second; run executes on the timer thread, so
        // it only sends a message and leaves view work to the handler, and copying mTrackHandler
        // into a local avoids reading the field twice while releaseResource may be nulling it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MzHandler handler = mTrackHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        }, 1000, 1000);
    }

    /**
     * 结束轨迹
     */
    public void endGpsRecord() {
        // Stops new ticks; pending ones are removed by closeTrack and closeTrackWhenSelectClose
        // before they call this.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (main_map_stop_track_status_child_ll != null) {
            // The reset is posted to the panel's view so it runs on the UI thread whichever thread
            // calls this; each view is checked again inside because releaseResource may run before
            // the runnable does.
            main_map_stop_track_status_child_ll.post(new Runnable() {
                @Override
                public void run() {
                    if (patrol_status_timesum_chronometer != null) {
                        patrol_status_timesum_chronometer.setText("" + 0);
                    }
                    if (patrol_status_distance_tv != null) {
                        patrol_status_distance_tv.setText("" + 0);
                    }
                    if (main_map_stop_track_status_child_ll != null) {
                        main_map_stop_track_status_child_ll.setVisibility(View.GONE);
                        main_stop_track_status_view_line1.setVisibility(View.GONE);
                    }
                    if (map_start_track_img != null) {
                        map_start_track_img.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    //巡护时间
    public String formatDuring(long mss) {

        // Splits milliseconds into whole hours, minutes within the hour and seconds within the
        // minute, zero-padding each below 10; hours of 100 or more print in full, e.g. 360,000,000
        // ms gives 100:00:00.
        StringBuffer stringBuffer = new StringBuffer();
        int hours = (int) Math.floor(mss / 1000 / 60 / 60);
        // 1分钟60 * 1000毫秒
        long minutes = (mss % (1000 * 60 * 60) / (1000 * 60));
        // 获取1秒=1000毫秒
        long seconds = (mss % (1000 * 60) / 1000);

        if (hours < 10) {
            stringBuffer.append("0");
        }
        stringBuffer.append(hours);
        stringBuffer.append(":");

        if (minutes < 10) {
            stringBuffer.append("0");
        }
        stringBuffer.append(minutes);
        stringBuffer.append(":");

        if (seconds < 10) {
            stringBuffer.append("0");
        }
        stringBuffer.append(seconds);
        return stringBuffer.toString();
    }

    /**
     * Track row found by the latest close flow; deleteInvalidTrack, getGHQRecordLines and the
     * login callbacks read it later, so it must be set before those run.
     */
    private TrackBean uploadBean = null;
    //点击停止追踪的流程
    public void closeTrack() {
        // Order matters: the dialog appears first, queued ticks are removed so none redraw the
        // panel after endGpsRecord resets it, and the map stops showing the track before the open
        // flag is cleared.
        showProgressDialog();
        mTrackHandler.removeMessages(1);
        endGpsRecord();

        if (xhMainActivity != null) {
            xhMainActivity.getMapControl().setTrackStatus(false);
            MapzoneApplication.getInstance().getMainMapControl().refreshAll();
        }

        // TRACKISOPEN false in the shared config records that no track is open any more.
        MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
        if (patrol_status_distance_tv != null) {
            // The lookup and upload wait one second and run on the UI thread through this view's
            // queue; everything after this point depends on the view being present.
            patrol_status_distance_tv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("closeTrackService", "closeTrackService4");
                    String trackCreateTime = TrackStatusManager.getInstance().getTrackCreateTime();
                    MZLog.MZStabilityLog("TrackStartAndEnd " + trackCreateTime);
                    String userPhoneNum = UserManager.getInstance().getXhUser().getUser_phone_num();
                    MZLog.MZStabilityLog("TrackStartAndEnd " + userPhoneNum);
                    // The track row is found by the logged-in user's phone number together with
                    // the creation time kept in TrackStatusManager; a missing row leaves
                    // uploadBean null.
                    uploadBean = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackByCreateTime(userPhoneNum, trackCreateTime);
                    if (uploadBean != null) {
                        MZLog.MZStabilityLog("TrackStartAndEnd " + uploadBean.getTrackCreateTime() + "   " + uploadBean.getStartTime());
                    }
                    if (uploadBean != null) {
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() +
                                "closeTrack 正常結束轨迹1 StartTime：" + uploadBean.getStartTime() + "   EndTime：" + uploadBean.getEndTime() + "   CreateTime" + uploadBean.getTrackCreateTime());
                        // The row's own creation time, when present, takes over from the stored
                        // one for all later queries and updates.
                        if (!TextUtils.isEmpty(uploadBean.getTrackCreateTime())) {
                            trackCreateTime = uploadBean.getTrackCreateTime();
                        }
                        // Sync state 0 ends the flow without deleting or uploading the track; the
                        // dialog closes and the listener is told.
                        if (uploadBean.getTrackSynchState() == 0) {
                            MZLog.MZStabilityLog("uploadTrack：巡护卡巡护未进行同步不进行轨迹上传");
                            closeProgressDialog();
                            if (stopTrackFinish != null) {
                                stopTrackFinish.stopFinish();
                            }
                            return;
                        }

                    }
                    MZLog.MZStabilityLog("TrackStartAndEnd 2");

                    // With no creation time nothing can be queried, so the user sees an upload
                    // failure message and the flow ends.
                    if (TextUtils.isEmpty(trackCreateTime)) {
                        closeProgressDialog();
                        AlertDialogs.showCustomViewDialog(xhMainActivity, "上传失败！");
                        if (stopTrackFinish != null) {
                            stopTrackFinish.stopFinish();
                        }
                        return;
                    }

                    // Tracks shorter than a minute are deleted by deleteInvalidTrack, which also
                    // shows its own notice, so only the dialog and listener are handled here.
                    if (deleteInvalidTrack(trackCreateTime)) {//返回true说明是无效巡护,已经删除
                        closeProgressDialog();
                        if (stopTrackFinish != null) {
                            stopTrackFinish.stopFinish();
                        }

                        return;
                    }


                    //获取轨迹点
                    List<TrackPoint> trackPoints = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackPointsByCreateTime(trackCreateTime);
                    //更改轨迹上传状态为未上传待网络好时上传
                    TrackStatusManager.getInstance().getTrackDataBaseMain().updateTrackStatus(trackCreateTime, -1);

                    //判断网络状态
                    if (uploadBean != null && NetworkUtils.getNetworkType() != NetworkUtils.NetworkType.NETWORK_NO && NetworkUtils.isConnected() && ServerStatus.getInstance().isConnect()) {
                        //判断token是否为空 如果为空则登录
                        if (TextUtils.isEmpty(UserManager.getInstance().getUserToken())) {
                            //重新登录
                            BackOnLineLogin backOnLineLogin = new BackOnLineLogin();
                            // Copied into an effectively final local so the login callback can
                            // capture it; trackCreateTime itself is reassigned above and cannot be
                            // used inside the anonymous class.
                            String updateTrackCreateTime = trackCreateTime;
                            // Once login reports back, whatever its result code, the track goes to
                            // uploadTrack, which handles geocoding and the upload outcome.
                            backOnLineLogin.setLoginResultListener(new BackOnLineLogin.LoginResultListener() {
                                @Override
                                public void loginResult(int loginResultCode, String msg) {
                                    //登录结果回调
                                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() +
                                            "closeTrack 正常結束轨迹2 StartTime：" + uploadBean.getStartTime() + "   EndTime：" + uploadBean.getEndTime() + "   CreateTime" + uploadBean.getTrackCreateTime());
                                    uploadTrack(uploadBean, trackPoints, updateTrackCreateTime);
                                }
                            });
                            backOnLineLogin.onLineLogin();
                        } else {
                            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() +
                                    "closeTrack 正常結束轨迹2 StartTime：" + uploadBean.getStartTime() + "   EndTime：" + uploadBean.getEndTime() + "   CreateTime" + uploadBean.getTrackCreateTime());
                            // With a token already held the upload starts at once, skipping the
                            // login step.
                            uploadTrack(uploadBean, trackPoints, trackCreateTime);

                        }
                    } else {
                        //关闭轨迹
                        statisticalEvent();
                        // Without a usable network, server connection or track row the track keeps
                        // status -1, statistics are collected and the stored creation time is
                        // cleared so a new track starts without it.
                        TrackStatusManager.getInstance().setTrackCreateTime("");

                        closeProgressDialog();
                        if (stopTrackFinish != null) {
                            stopTrackFinish.stopFinish();
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * 删除无效的轨迹
     */
    private boolean deleteInvalidTrack(String currentTrackCreateTime) {
        // Returns true only when the current row has a numeric yyyyMMddHHmmss start time less than
        // 60,000 ms before now; e.g. a start 45 s ago deletes the row by its creation time, clears
        // the stored creation time and returns true, while 90 s returns false. Any exception,
        // including a null uploadBean or an unparsable time, is caught and the track is kept.
        try {
            String xh_start_time = uploadBean.getStartTime(); //当前轨迹的开始时间
            if (xh_start_time != null && CheckPhoneUtils.isNumber(xh_start_time)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                long xh_start_timeL = format.parse(xh_start_time).getTime();
                long nowTime = (new Date()).getTime();
                long allT = nowTime - xh_start_timeL;    //巡护时间
                if (allT < 60 * 1000) {//小于1分钟
                    TrackStatusManager.getInstance().getTrackDataBaseMain().deleteTrack(currentTrackCreateTime);

                    TrackStatusManager.getInstance().setTrackCreateTime("");
                    //提示用户
                    AlertDialogs.showCustomViewDialog(xhMainActivity, "巡护时长小于1分钟，不计入轨迹");
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() +
                            "deleteInvalidTrack " + " 该轨迹时长以及距离过小，不做记录。 " + " 被删除轨迹信息：time:" +
                            uploadBean.getTrackCreateTime() + ",距离：" + uploadBean.getTrackDistance() + ",时长：" +
                            uploadBean.getTimeSum());

                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Repairs track rows where start time, end time, time sum or distance is '0': for each row,
     * missing start, end and time sum are rebuilt from that track's points, and the row is then
     * written back by mzguid.
     */
    private void checkTrackbean(TrackBean trackBean) {
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() +
                "checkSoLongTimeTrack 开始检测轨迹有点，但是时间或者距离等于0的问题");
        TrackDataBase trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();
        Cursor cursor = trackDataBase.rawQuery("SELECT * FROM track where (startTime = '0' or endTime = '0' or xh_time_sum = '0' or distance = '0') and track_create_time in (select track_create_time from track );", new String[]{});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String mzguid = cursor.getString(cursor.getColumnIndex("mzguid"));
                String track_create_time = cursor.getString(cursor.getColumnIndex("track_create_time"));
                String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                String distance = cursor.getString(cursor.getColumnIndex("distance"));
                String xh_time_sum = cursor.getString(cursor.getColumnIndex("xh_time_sum"));
                List<TrackPoint> lastX_trackPoint = new ArrayList<TrackPoint>();
                if (startTime.isEmpty() || startTime == "0" || endTime.isEmpty() || endTime == "0" || xh_time_sum.isEmpty() || xh_time_sum == "0") {
                    Cursor cursor2 = trackDataBase.rawQuery("SELECT * FROM trackPoint where track_create_time = '" + track_create_time + "  and xh_point_valid =  '" + 1 + "'", new String[]{});
                    if (cursor2 != null && cursor2.getCount() > 1) {
                        while (cursor2.moveToNext()) {
                            TrackPoint trackPoint = trackDataBase.getTrackPoint(cursor2);
                            lastX_trackPoint.add(trackPoint);
                        }
                        if (lastX_trackPoint.size() > 2) {
                            for (int lastI = 0; lastI < lastX_trackPoint.size(); lastI++) {
                                if (lastI > 0) {
                                    GeoPoint geoPointFirst = new GeoPoint(CoordinateSystem.createMercator(), lastX_trackPoint.get(lastI - 1).getPointLon(), lastX_trackPoint.get(lastI - 1).getAltitude());
                                    GeoPoint geoPointSecond = new GeoPoint(CoordinateSystem.createMercator(), lastX_trackPoint.get(lastI).getPointLon(), lastX_trackPoint.get(lastI).getAltitude());
                                    distance = MapUtility.geoPointDistance(geoPointFirst, geoPointSecond) + distance;
                                }
                            }
                        }
                    }
                    // Earliest point by GPS time; its time string parses to epoch milliseconds, or
                    // 0 when empty or unparsable.
                    long firstTime = 0;
                    Cursor cursor3 = trackDataBase.rawQuery("SELECT * FROM trackPoint where track_create_time = '" + track_create_time + "'  order by point_gpstime asc limit 0,1", new String[]{});
                    if (cursor3 != null && cursor3.getCount() == 1) {
                        while (cursor3.moveToNext()) {
                            TrackPoint trackPoint = trackDataBase.getTrackPoint(cursor3);
                            firstTime = dateFormat(trackPoint.getPointGpsTime());
                        }
                    }
                    long lastTime = 0;
                    // Latest point by GPS time, read the same way; the difference of the two gives
                    // the time sum.
                    Cursor cursor4 = trackDataBase.rawQuery("SELECT * FROM trackPoint where track_create_time = '" + track_create_time + "'  order by point_gpstime desc limit 0,1", new String[]{});
                    if (cursor4 != null && cursor4.getCount() == 1) {
                        while (cursor4.moveToNext()) {
                            TrackPoint trackPoint = trackDataBase.getTrackPoint(cursor4);
                            lastTime = dateFormat(trackPoint.getPointGpsTime());
                        }
                    }
                    // Time sum is stored in seconds: a first point at 10:00:00 and a last at
                    // 10:30:00 give 1,800,000 ms / 1000 = 1800.
                    xh_time_sum = (lastTime - firstTime) / 1000 + "";
                    // A missing start time falls back to the track's creation time.
                    if (startTime.isEmpty() || startTime == "0")
                        startTime = track_create_time;
                    // A missing end time falls back to the GPS time of the latest point; with no
                    // points it stays as it was.
                    if (endTime.isEmpty() || endTime == "0") {
                        Cursor cursor4E = trackDataBase.rawQuery("SELECT * FROM trackPoint where track_create_time = '" + track_create_time + "'  order by point_gpstime desc limit 0,1", new String[]{});
                        if (cursor4E != null && cursor4E.getCount() == 1) {
                            while (cursor4E.moveToNext()) {
                                TrackPoint trackPoint = trackDataBase.getTrackPoint(cursor4E);
                                endTime = trackPoint.getPointGpsTime();
                            }
                        }
                    }
                }

                // Every row from the cursor is written back with the values held in the locals,
                // whether or not they changed.
                trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();
                ContentValues values = new ContentValues();
                values.put("startTime", startTime);
                values.put("endTime", endTime);
                values.put("distance", distance);
                values.put("xh_time_sum", xh_time_sum);
                String whereClause = " mzguid = ?";
                String[] whereArgs = new String[]{mzguid};
                trackDataBase.update("track", values, whereClause, whereArgs);
            }
        }
    }

    /**
     * Closes the track with the given creation time the same way closeTrack does, but sets status
     * 2, skips the sync-state and one-minute checks and, when it cannot upload, closes the dialog
     * without notifying StopTrackFinish.
     */
    public void closeTrackWhenSelectClose(String trackTime) {
        showProgressDialog();
        mTrackHandler.removeMessages(1);
        endGpsRecord();
        if (xhMainActivity != null) {
            xhMainActivity.getMapControl().setTrackStatus(false);
            MapzoneApplication.getInstance().getMainMapControl().refreshAll();
        }

        MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);

        // Status 2 also makes any tick still in flight skip its redraw.
        TrackStatusManager.getInstance().setCurrent_track_status(2);
        if (patrol_status_distance_tv != null) {
            patrol_status_distance_tv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String trackCreateTime = trackTime;
                    String userPhoneNum = UserManager.getInstance().getXhUser().getUser_phone_num();
                    uploadBean = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackByCreateTime(userPhoneNum, trackCreateTime);
                    // The row's own creation time wins over the one passed in when the row has
                    // one.
                    if (uploadBean != null && !TextUtils.isEmpty(uploadBean.getTrackCreateTime())) {
                        trackCreateTime = uploadBean.getTrackCreateTime();
                    }

                    if (TextUtils.isEmpty(trackCreateTime)) {
                        closeProgressDialog();
                        return;
                    }

                    //获取轨迹点
                    List<TrackPoint> trackPoints = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackPointsByCreateTime(trackCreateTime);
                    //更改轨迹上传状态为未上传待网络好时上传
                    TrackStatusManager.getInstance().getTrackDataBaseMain().updateTrackStatus(trackCreateTime, -1);

                    //判断网络状态
                    if (uploadBean != null && NetworkUtils.getNetworkType() != NetworkUtils.NetworkType.NETWORK_NO && NetworkUtils.isConnected() && ServerStatus.getInstance().isConnect()) {
                        //判断token是否为空 如果为空则登录
                        if (TextUtils.isEmpty(UserManager.getInstance().getUserToken())) {
                            //重新登录
                            BackOnLineLogin backOnLineLogin = new BackOnLineLogin();
                            // Effectively final copy for the login callback, as trackCreateTime is
                            // reassigned above.
                            String updateTrackCreateTime = trackCreateTime;
                            backOnLineLogin.setLoginResultListener(new BackOnLineLogin.LoginResultListener() {
                                @Override
                                public void loginResult(int loginResultCode, String msg) {
                                    //登录结果回调
                                    if (!TextUtils.isEmpty(UserManager.getInstance().getUserToken())) {
                                        uploadTrack(uploadBean, trackPoints, updateTrackCreateTime);
                                    }
                                }
                            });
                            backOnLineLogin.onLineLogin();
                        } else {
                            uploadTrack(uploadBean, trackPoints, trackCreateTime);

                        }
                    } else {
                        //关闭轨迹
                        statisticalEvent(trackCreateTime);
                        TrackStatusManager.getInstance().setTrackCreateTime("");

                        closeProgressDialog();
                    }
                }
            }, 1000);
        }
    }

    /*
     * 上传轨迹
     */
    private void uploadTrack(TrackBean currentBean, List<TrackPoint> trackPoints, String currentTrackCreateTime) {
        // Looks up an address for the track and hands off to upload; the address is taken from the
        // centre of the bounding envelope of the track's points, queried in the coordinate system
        // of the first point.
        List<GeoPoint> queryTrackPoints = TrackManager.getInstance().queryTrackPoints(currentTrackCreateTime);
        GeoPoint centrePoint = null;
        if (queryTrackPoints.size() > 0) {
            CoordinateSystem mCoordinateSystem = queryTrackPoints.get(0).getCoordinateSystem();
            GeoLine geoLine = new GeoLine(mCoordinateSystem);
            geoLine.addPoints(queryTrackPoints);
            centrePoint = geoLine.getEnvelope().getCentrePoint();
        }
        // A centre with either coordinate equal to 0 or -1 is treated as invalid and the track is
        // sent with the 中心点异常 text in place of an address.
        if (centrePoint != null) {
            if (centrePoint.getX() != 0 && centrePoint.getX() != -1 &&
                    centrePoint.getY() != 0 && centrePoint.getY() != -1) {

                // With no connection the address is set to a no-network text and the upload still
                // proceeds.
                if (!NetworkUtils.isConnected()) {
                    localMsg = "没有网络";

                    currentBean.setAddressDescribe(localMsg);
                    upload(currentBean, trackPoints, currentTrackCreateTime);
                } else {
                    // Builds the geocoder's postStr body with x as lon and y as lat, version 1;
                    // the key comes from the TIANDITU_TOKEN_KEY config entry.
                    String centrePointAddressData = "'lon':" + centrePoint.getX() + ",'lat':" + centrePoint.getY() + ",'ver':" + 1;
                    String mapKey = MapzoneConfig.getInstance().getString("TIANDITU_TOKEN_KEY");
                    if (TextUtils.isEmpty(mapKey)) {
                        mapKey = "YOUR_TIANDITU_TOKEN";
                    }
                    String centrePointGetAddressUrl = "http://api.tianditu.gov.cn/geocoder?postStr={" + centrePointAddressData + "}&type=geocode&tk=" + mapKey;

                    // The single-argument response callback is left empty; the address is handled
                    // in the two-argument callback and in onFailure, each of which ends by calling
                    // upload.
                    HttpHelper.getInstance().getLocalMsg(centrePointGetAddressUrl, new ZenveTroExpandListener() {
                        @Override
                        public void onActionResponse(String response) throws IOException {
                            //nothing
                        }

                        @Override
                        public void onActionResponse(String responseCode, String response) {
                            // localMsg is reset first, so a reply that carries no address uploads
                            // with an empty address.
                            localMsg = "";
                            if (responseCode.equals("200")) {
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                    JSONObject jsonObject = JSONObject.parseObject(response);
                                    // Only status "0" with a result object holding a non-empty
                                    // formatted_address yields an address, which is also stored in
                                    // MapStatusManager as the current address; parse errors leave
                                    // localMsg empty.
                                    if (jsonObject.containsKey("status") && ((String) jsonObject.get("status")).equals("0")) {
                                        if (jsonObject.containsKey("result")) {
                                            JSONObject resultJSONObject = (JSONObject) jsonObject.get("result");
                                            //放回实体信息
                                            if (resultJSONObject.containsKey("formatted_address")) {
                                                String formatted_address = (String) resultJSONObject.get("formatted_address");
                                                if (!TextUtils.isEmpty(formatted_address)) {
                                                    localMsg = formatted_address;
                                                    MapStatusManager.getInstance().setCurrentAddressInfo(localMsg);
                                                }
                                            }
                                        }
                                    }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Non-200 replies are matched against known error texts and turned
                                // into a hint about the map key, the route, the IP whitelist or
                                // the access type; any other text leaves the address empty.
                                if (!TextUtils.isEmpty(response)) {
                                    if (response.contains("非法Key") || response.contains("{请到API控制台重新申请Key")) {
                                        localMsg = "未获取有效位置,请检查天地图秘钥配置";
                                    } else if (response.contains("no Route matched with those values")) {
                                        localMsg = "未获取有效位置,天地图接口路径不对";
                                    } else if (response.contains("IP不匹配")) {
                                        localMsg = "未获取有效位置,请检查天地图控制台配置的ip白名单";
                                    } else if (response.contains("权限类型错误")) {
                                        localMsg = "未获取有效位置,请使用浏览器端访问";
                                    }
                                }
                            }
                            currentBean.setAddressDescribe(localMsg);
                            upload(currentBean, trackPoints, currentTrackCreateTime);
                        }

                        @Override
                        public void onFailure(String msg) {
                            // A failed lookup still uploads, with an empty address.
                            localMsg = "";
                            currentBean.setAddressDescribe(localMsg);
                            upload(currentBean, trackPoints, currentTrackCreateTime);
                        }
                    });
                }
            } else {
                localMsg = "中心点异常";
                currentBean.setAddressDescribe(localMsg);
                upload(currentBean, trackPoints, currentTrackCreateTime);
            }
        } else {
            // No points means no centre, so the track is sent with an empty address.
            localMsg = "";
            currentBean.setAddressDescribe(localMsg);
            upload(currentBean, trackPoints, currentTrackCreateTime);
        }
    }

    /**
     * Sends the track and its points; the parameter uploadBean shadows the field of the same name,
     * so the callbacks use the bean passed in. Both outcomes save localMsg as the row's placeName,
     * clear the stored creation time in TrackStatusManager and config, destroy the TrackManager
     * state, close the dialog and notify StopTrackFinish.
     */
    private void upload(TrackBean uploadBean, List<TrackPoint> trackPoints, String updateTrackCreateTime) {
        NetManager.getInstance().getTrackForRequest().uploadTrack(uploadBean, trackPoints, new ZenveTroExpandListener() {

            @Override
            public void onActionResponse(String response) throws IOException {
                MZLog.MZStabilityLog("TrackStartAndEnd " + "onActionResponse");
                closeProgressDialog();
                if (stopTrackFinish != null) {
                    stopTrackFinish.stopFinish();
                }
            }

            @Override
            public void onActionResponse(String responseCode, String response) {
                MZLog.MZStabilityLog("TrackStartAndEnd " + "onActionResponse");
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "上传轨迹结果：" + response);
                // Toast and layout change are skipped once releaseResource has dropped the
                // activity, while the database updates below still run.
                if (xhMainActivity != null) {
                    AlertDialogs.showLongToast(xhMainActivity, "上传轨迹成功");
                    xhMainActivity.showGuanHuQuErrorMsgLayout(false);
                }
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "轨迹上传成功");
                TrackDataBase trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();
                if (trackDataBase != null) {
                    // Status 1 marks the track as uploaded; the address then goes into placeName
                    // for the same creation time.
                    trackDataBase.updateTrackStatus(updateTrackCreateTime, 1);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("placeName", localMsg);
                    trackDataBase.update("track", contentValues, " track_create_time = ?", new String[]{updateTrackCreateTime});
                }

                //巡护记录上传结束后 初始化上条轨迹的创建时间
                statisticalEvent(uploadBean.getTrackCreateTime());
                TrackStatusManager.getInstance().setTrackCreateTime("");
                MapzoneConfig.getInstance().putString("TRACKCREATETIME", "");
                TrackManager.getInstance().onDestroy();
                closeProgressDialog();

                if (stopTrackFinish != null) {
                    stopTrackFinish.stopFinish();
                }

            }

            @Override
            public void onFailure(String response) {
                MZLog.MZStabilityLog("TrackStartAndEnd " + "onFailure");
                xhMainActivity.showGuanHuQuErrorMsgLayout(false);
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "轨迹上传失败，服务器返回：" + response);
                // Failure keeps status -1 so the track stays pending, and the address is still
                // saved as its place name.
                TrackStatusManager.getInstance().getTrackDataBaseMain().updateTrackStatus(updateTrackCreateTime, -1);
                TrackDataBase trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();
                if (trackDataBase != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("placeName", localMsg);
                    trackDataBase.update("track", contentValues, " track_create_time = ?", new String[]{updateTrackCreateTime});
                }

                //巡护记录上传结束后 初始化上条轨迹的创建时间
                statisticalEvent(uploadBean.getTrackCreateTime());
                TrackStatusManager.getInstance().setTrackCreateTime("");
                MapzoneConfig.getInstance().putString("TRACKCREATETIME", "");
                TrackManager.getInstance().onDestroy();
                closeProgressDialog();

                if (stopTrackFinish != null) {
                    stopTrackFinish.stopFinish();
                }
            }
        });
    }

    /**
     * Address text from the latest uploadTrack lookup; upload's callbacks read it when saving
     * placeName, so it must be set before upload is called.
     */
    private String localMsg = "";

    /**
     * Position in the list passed to uploadTrack(ArrayList); it persists between calls and only
     * initUploadIndex resets it.
     */
    private int uploadIndex = 0;

    /**
     * Call before starting a new batch, or the next batch starts at the position the previous one
     * reached.
     */
    public void initUploadIndex() {
        uploadIndex = 0;
    }

    /**
     * Uploads dates[uploadIndex] and, from its callback, calls itself for the next one, so tracks
     * go one at a time in list order; success sets status 1, failure -1, and either way the index
     * advances. An empty list, or an index already at the end, does nothing; e.g. with three
     * tracks indexes 0, 1 and 2 upload in turn and the chain stops at 3.
     */
    public void uploadTrack(ArrayList<TrackBean> dates) {
        if (uploadIndex < dates.size()) {
            TrackBean trackBean = dates.get(uploadIndex);
            // Captured by the callbacks so each updates the row of the track it sent, not whatever
            // the index points at later.
            String trackCreateTime = trackBean.getTrackCreateTime();

            //获取轨迹点
            List<TrackPoint> trackPoints = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackPointsByCreateTime(trackCreateTime);
            //进行轨迹点数据的上传
            NetManager.getInstance().getTrackForRequest().uploadTrack(trackBean, trackPoints, new ZenveTroExpandListener() {
                @Override
                public void onActionResponse(String response) throws IOException {
                    //nothing
                }

                @Override
                public void onActionResponse(String responseCode, String response) {
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "上传轨迹结果：" + response);
                    if (xhMainActivity != null) {
                        xhMainActivity.showGuanHuQuErrorMsgLayout(false);
                    }
                    TrackDataBase trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();
                    if (trackDataBase != null) {
                        //更改轨迹上传状态
                        trackDataBase.updateTrackStatus(trackCreateTime, 1);
                    }
                    TrackStatusManager.getInstance().setTrackCreateTime("");

                    uploadIndex++;
                    if (uploadIndex < dates.size()) {//uploadIndex可能不是dates的最后一个元素
                        uploadTrack(dates);
                    }
                }

                @Override
                public void onFailure(String response) {
                    xhMainActivity.showGuanHuQuErrorMsgLayout(false);
                    Log.e("checkLocalAndService", "轨迹上传失败，服务器返回：" + response);
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "轨迹上传失败，服务器返回：" + response);
                    //更改轨迹上传状态
                    //初始化上条轨迹的创建时间
                    TrackStatusManager.getInstance().getTrackDataBaseMain().updateTrackStatus(trackCreateTime, -1);
                    TrackStatusManager.getInstance().setTrackCreateTime("");

                    uploadIndex++;
                    if (uploadIndex < dates.size()) {//uploadIndex可能不是dates的最后一个元素
                        uploadTrack(dates);
                    }
                }
            });

        }
    }

    /**
     * Returns the GPS time of the last point in the list stored for this creation time, or the
     * creation time itself when the track has no points.
     */
    public String getTrackEndtime(String trackTime) {
        List<TrackPoint> trackPoints = TrackManager.getInstance().trackDataBase.queryTrackPointsByCreateTime(trackTime);
        String time = trackTime;
        if (trackPoints.size() > 0) {
            time = trackPoints.get(trackPoints.size() - 1).getPointGpsTime();
        }
        return time;
    }


    //自定义进度条
    private CustomProgressDialog2 progressDialog2;

    /**
     * At most one dialog exists: a call while one is shown does nothing, and nothing is shown
     * without an activity.
     */
    private void showProgressDialog() {
        if (progressDialog2 == null) {
            if (xhMainActivity != null) {
                progressDialog2 = new CustomProgressDialog2(xhMainActivity, "等待...", R.anim.frame);
                progressDialog2.show();
            }
        }
    }

    /**
     * Dismisses and forgets the dialog; later calls do nothing until showProgressDialog makes a
     * new one, so each exit of the close flows can call it without checking.
     */
    private void closeProgressDialog() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
    }

    /**
     * 数据埋点的数据
     */
    public void statisticalEvent() {
        // Collects events for the track that is current now; closeTrack uses this when it does not
        // upload.
        new SmartLogUtil().collectEventByCurrentTrack();
    }

    /**
     * Same collection, for the track with the given creation time.
     */
    public void statisticalEvent(String createTime) {
        new SmartLogUtil().collectEventByCurrentTrack(createTime);
    }

    /**
     * Measures the part of a track inside the management area. The area comes from a cache file
     * named from the root path, phone number and layer version: when the cached user ID matches, a
     * cached VERSION greater than the user's layer version triggers a rebuild, while an equal or
     * lower one reuses the stored WKT. Otherwise getHCQ rebuilds the area, whiteIGeometry2File
     * rewrites the cache and getGHQRecordLines measures.
     */
    private void calculationGHG(String trackCreateTime) {
        try {
            String mzRootPath = MapzoneConfig.getInstance().getMZRootPath();
            MZLog.MZStabilityLog( "calculationGHG  mzRootPath:" + mzRootPath);
            XhUser xhUser = UserManager.getInstance().getXhUser();
            int currentV = getVersion();
            MZLog.MZStabilityLog( "calculationGHG  currentV" + currentV);
            // E.g. a layer version of 3 and a phone number P give root + "/" + P + "3.txt".
            String filePath = mzRootPath + "/" + xhUser.getUser_phone_num() + (currentV) + ".txt";
            MZLog.MZStabilityLog( "calculationGHG  filePath:" + filePath);
            File file1 = new File(filePath);
            if (file1.exists() && !file1.exists()) {
                MZLog.MZStabilityLog( "calculationGHG535  file1.exists():true");

                try {
                    FileInputStream fileInputStream = new FileInputStream(file1);
                    StringBuffer buffer = new StringBuffer();
                    byte[] b = new byte[1024];
                    int len = 0;

                    while ((len = fileInputStream.read(b)) != -1) {
                        buffer.append(new String(b, 0, len));
                    }
                    fileInputStream.close();
                    org.json.JSONObject jsonObject = new org.json.JSONObject(buffer.toString());
                    // A cache written for another user, or lacking VERSION or WKT, is ignored and
                    // the area rebuilt from the table.
                    if (jsonObject.has(USERID)) {
                        String userid = (String) jsonObject.get(USERID);
                        if (userid.equalsIgnoreCase(xhUser.getUser_id())) {
                            if (jsonObject.has(VERSION)) {
                                String version = (String) jsonObject.get(VERSION);
                                String layer_version = xhUser.getLayer_version();
                                int currentVersion = Integer.parseInt(version);
                                int localVersion = Integer.parseInt(layer_version);
                                if (currentVersion > localVersion) {
                                    IGeometry hcq = getHCQ();
                                    whiteIGeometry2File(hcq);
                                    getGHQRecordLines(hcq, trackCreateTime);
                                } else {
                                    if (jsonObject.has(WKT)) {
                                        String wkt = jsonObject.getString(WKT);
                                        MZLog.MZStabilityLog( "calculationGHG569  file1.exists():" + wkt);
                                        mzGeometry mzGeometry = mzConverter.WKT2mzGeom(wkt);
                                        // The reused geometry takes the coordinate system of the
                                        // map layer named 管护区 before it is measured.
                                        FeatureLayer jz = xhMainActivity.getMapControl().getGeoMap().getFeatureLayer("管护区");
                                        IGeometry iGeometry = GeometryUtils.mzGeometry2IGeometry(mzGeometry);
                                        iGeometry.setCoordinateSystem(jz.getCoordinateSystem());
                                        getGHQRecordLines(iGeometry, trackCreateTime);
                                    } else {
                                        IGeometry hcq = getHCQ();
                                        if (hcq != null) {
                                            whiteIGeometry2File(hcq);
                                            getGHQRecordLines(hcq, trackCreateTime);
                                        } else {
                                            MZLog.MZStabilityLog( "calculationGHG585  file1.exists():计算管护区失败");
                                        }
                                    }
                                }
                            } else {
                                IGeometry hcq = getHCQ();
                                if (hcq != null) {
                                    whiteIGeometry2File(hcq);
                                    getGHQRecordLines(hcq, trackCreateTime);
                                } else {
                                    MZLog.MZStabilityLog( "calculationGHG599  file1.exists():计算管护区失败");
                                }
                            }
                        } else {
                            IGeometry hcq = getHCQ();
                            if (hcq != null) {
                                whiteIGeometry2File(hcq);
                                getGHQRecordLines(hcq, trackCreateTime);
                            } else {
                                MZLog.MZStabilityLog( "calculationGHG612  file1.exists():计算管护区失败");
                            }
                        }
                    } else {
                        IGeometry hcq = getHCQ();
                        if (hcq != null) {
                            whiteIGeometry2File(hcq);
                            getGHQRecordLines(hcq, trackCreateTime);
                        } else {
                            MZLog.MZStabilityLog( "calculationGHG625  file1.exists():计算管护区失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without the cache the area is built from the table, written out and measured; if
                // the table gives nothing, only a log line is left.
                MZLog.MZStabilityLog( "calculationGHG522  file1.exists():false");
                IGeometry hcq = getHCQ();
                if (hcq != null) {
                    whiteIGeometry2File(hcq);
                    getGHQRecordLines(hcq, trackCreateTime);
                } else {
                    MZLog.MZStabilityLog( "calculationGHG531  file1.exists():计算管护区失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks the track's points in order and sums the lengths of runs of consecutive points inside
     * jz; a run ends at the first point outside or at the last point, and counts only with at
     * least two points. E.g. in, in, out, in, in, in gives two runs, of two and three points. The
     * total is capped at the track distance and time is prorated: 1500 of 3000 over 3600 s gives
     * 1800.
     */
    private void getGHQRecordLines(IGeometry jz, String trackCreateTime) {
        List<GeoPoint> geoPoints = TrackManager.getInstance().queryTrackPoints(trackCreateTime);
        if (geoPoints != null && geoPoints.size() != 0) {
            ArrayList<GeoPoint> hcpoint = new ArrayList<>();
            int size = geoPoints.size();
            MZLog.MZStabilityLog( "calculationGHG644  geoPoints.size():" + size);
            double zongJL = 0;
            for (int p = 0; p < size; p++) {
                GeoPoint geoPoint1 = geoPoints.get(p);
                if (jz != null && geoPoint1 != null) {
                    boolean isContains = SpatialAnylize.IsContains(jz, geoPoint1);
                    if (isContains) {
                        hcpoint.add(geoPoint1);
                        if (p == size - 1) {
                            if (hcpoint.size() > 1) {
                                GeoLine geoLine = new GeoLine(jz.getCoordinateSystem());
                                geoLine.addPoints(hcpoint);
                                // Length is measured through getLengthEx with a 3-degree zone.
                                double length = geoLine.getLengthEx(ZoneType.ZoneType3);
                                zongJL += length;
                            }
                            hcpoint.clear();
                        }
                    } else {
                        if (hcpoint.size() > 1) {
                            GeoLine geoLine = new GeoLine(jz.getCoordinateSystem());
                            geoLine.addPoints(hcpoint);
                            double length = geoLine.getLengthEx(ZoneType.ZoneType3);
                            zongJL += length;
                        }
                        hcpoint.clear();
                    }
                    MZLog.MZStabilityLog( "calculationGHG678  zongJL:" + zongJL);
                }
            }
            // Results go to uploadBean and to the track row with this creation time; without a
            // bean nothing is saved.
            if (uploadBean != null) {
                double trackDistance = uploadBean.getTrackDistance();
                if (zongJL > trackDistance) {
                    zongJL = trackDistance;
                }
                long timeSum = uploadBean.getTimeSum();
                uploadBean.setGhqTrackDistance((int) zongJL);
                // With a track distance of 0 the total is capped to 0, 0/0 is NaN and the int cast
                // gives 0.
                int time = (int) (zongJL / trackDistance * timeSum);
                uploadBean.setGhqTrackTime(time + "");
                ContentValues contentValues = new ContentValues();
                contentValues.put("ghq_distance", (int) zongJL);
                contentValues.put("ghq_time", time);
                String whereClause = "track_create_time = ?";
                String[] whereArgs = new String[]{trackCreateTime};
                TrackManager.getInstance().trackDataBase.update("track", contentValues, whereClause, whereArgs);
                Log.e("getGHQRecordLines", zongJL + "     " + trackDistance);
                MZLog.MZStabilityLog( "calculationGHG697    " + zongJL + "     " + trackDistance);
            }
        }
    }

    /**
     * Writes the area as JSON with USERID, VERSION (the logged-in user's layer_version) and WKT to
     * the cache file calculationGHG reads, replacing any earlier file; the file name uses
     * getVersion, read from the local user table. A null geometry writes nothing and I/O errors
     * are only printed.
     */
    private void whiteIGeometry2File(IGeometry hcq) {
        if (hcq != null) {
            String mzRootPath = MapzoneConfig.getInstance().getMZRootPath();
            mzGeometry internalObject = (mzGeometry) hcq.getInternalObject();
            String mzG = mzConverter.mzGeom2WKT(internalObject);
            MZLog.MZStabilityLog( "calculationGHG  mzG:" + mzG);
            XhUser xhUser = UserManager.getInstance().getXhUser();
            String layer_version = xhUser.getLayer_version();
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                jsonObject.put(USERID, xhUser.getUser_id());
                jsonObject.put(VERSION, layer_version);
                jsonObject.put(WKT, mzG);
                int currentV = getVersion();
                String filePath = mzRootPath + "/" + xhUser.getUser_phone_num() + (currentV) + ".txt";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    file.delete();
                }
                FileOutputStream outStream = new FileOutputStream(filePath);
                byte[] buf = jsonObject.toString().getBytes();
                outStream.write(buf, 0, buf.length);
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the area from every row of the table named by 管护区: each polygon, and each part of a
     * multipolygon, is unioned with its buffer from createGeoByPoint, and all results are merged
     * with PolygonTopoUnion. Rows of other geometry types are skipped; a missing or empty table
     * gives null.
     */
    private IGeometry getHCQ() {
        String tableName = 管护区;
        Table table = DataManager.getInstance().getTable(tableName);
        MZLog.MZStabilityLog( "calculationGHG  table:" + table.getTableAliasName());
        if (table != null) {
            RecordSet query = table.Query("*", "");
            if (query != null && query.size() > 0) {
                ArrayList<DataRow> dataRows = query.getDataRows();
                int size = dataRows.size();
                MZLog.MZStabilityLog( "calculationGHG  query.size():" + size);
                ArrayList<IGeometry> unionList = new ArrayList<>();
                for (int p = 0; p < size; p++) {
                    DataRow dataRow = dataRows.get(p);
                    IGeometry dataGeometry = (IGeometry) dataRow.getGeometry();
                    if (dataGeometry instanceof GeoPolygon) {
                        Log.e("calculationGHG", System.currentTimeMillis() + "  start");
                        GeoPolygon geoBuffer = createGeoByPoint(dataGeometry);
                        MZLog.MZStabilityLog( "calculationGHG  获取缓冲区");
                        if (geoBuffer != null) {
                            IGeometry union = SpatialAnylize.Union((IGeometry) dataRow.getGeometry(), geoBuffer);
                            unionList.add(union);
                            MZLog.MZStabilityLog( "calculationGHG  获取缓冲区 合并完成");
                        }
                        Log.e("calculationGHG", System.currentTimeMillis() + "  end");
                    } else if (dataGeometry instanceof GeoMultiPolygon) {
                        GeoMultiPolygon geoMultiPolygon = (GeoMultiPolygon) dataGeometry;
                        mzMultiPolygon mzMultiPolygonde = (mzMultiPolygon) geoMultiPolygon.getInternalObject();
                        int polygonCount = mzMultiPolygonde.getPolygonCount();
                        for (int x = 0; x < polygonCount; x++) {
                            Log.e("calculationGHG", System.currentTimeMillis() + "  Geostart");
                            mzPolygon polygon = mzMultiPolygonde.GetPolygon(x);
                            GeoPolygon poly = new GeoPolygon(dataGeometry.getCoordinateSystem(), polygon);
                            GeoPolygon geoBuffer = createGeoByPoint(poly);
                            MZLog.MZStabilityLog( "calculationGHG  获取缓冲区" + x);
                            if (geoBuffer != null) {
                                IGeometry union = SpatialAnylize.Union(poly, geoBuffer);
                                unionList.add(union);
                                MZLog.MZStabilityLog( "calculationGHG  获取缓冲区 合并完成" + x);
                            }
                            Log.e("calculationGHG", System.currentTimeMillis() + "  Geoend");
                        }
                    }
                }
                Log.e("calculationGHG", System.currentTimeMillis() + "  Allunionstart");
                // A list left empty because no row held a polygon is still passed to the merge.
                IGeometry jz = SpatialAnylize.PolygonTopoUnion(unionList);
                MZLog.MZStabilityLog( "calculationGHG  获取缓冲区 多面合并完成");
                Log.e("calculationGHG", System.currentTimeMillis() + "  Allunionend");
                return jz;
            }
        }
        return null;
    }

    /**
     * Buffers the exterior ring of a polygon, or of the first part of a multipolygon, through JTS:
     * geographic coordinates are projected into a 3-degree zone plane, buffered and projected
     * back, while projected ones pass through unchanged. The result is a one-ring polygon in the
     * input's coordinate system and SRID, holes not carried; null input returns null.
     */
    public GeoPolygon createGeoByPoint(IGeometry dataGeometry) {
        if (dataGeometry == null) {
            return null;
        }
        GeometryFactory geometryFactory = new GeometryFactory();
        mzRing outRing = null;
        if (dataGeometry instanceof GeoMultiPolygon) {
            GeoMultiPolygon geoPolygon = (GeoMultiPolygon) dataGeometry;
            GeoPolygon mzPolygon = geoPolygon.getPolygon(0);
            outRing = mzPolygon.GetExteriorRing();
        } else {
            GeoPolygon geoPolygon = (GeoPolygon) dataGeometry;
            outRing = geoPolygon.GetExteriorRing();
        }

        // The zone is chosen from the x of the first ring point, and every other point is
        // projected into that same zone.
        CoordinateSystem planeCoordinaSystem = CoordinateSystem.getPlaneCoordinaSystem
                (dataGeometry.getCoordinateSystem(), outRing.GetPoint(0).getX(), ZoneType.ZoneType3, true);
        GeoTransformer geoTransformer = CoordinateSystem.getTransformer(dataGeometry.getCoordinateSystem(), planeCoordinaSystem);
        GeoTransformer geoTransformer2 = CoordinateSystem.getTransformer(planeCoordinaSystem, dataGeometry.getCoordinateSystem());

        Coordinate[] coordinates = new Coordinate[outRing.getPointCount()];
        for (int i = 0; i < outRing.getPointCount(); i++) {
            mzPoint outThisRingPoint = outRing.GetPoint(i);
            double[] coord = new double[]{outThisRingPoint.getX(), outThisRingPoint.getY()};
            if (!dataGeometry.getCoordinateSystem().isProjectCoordinateSystem())
                geoTransformer.transform(coord);
            coordinates[i] = new Coordinate(coord[0], coord[1]);
        }
        Polygon projectionPolygon = geometryFactory.createPolygon(coordinates);

        // Buffer distance in the plane system's units; at 0 the result follows the polygon's own
        // outline.
        double distance = 0;
        BufferParameters bufferParameters = new BufferParameters();
        bufferParameters.setEndCapStyle(BufferParameters.CAP_ROUND);
        BufferOp bufferOp = new BufferOp(projectionPolygon, bufferParameters);
        Coordinate[] bufferCoordinates = bufferOp.getResultGeometry(distance).getCoordinates();

        mzPolygon mzPolygon = new mzPolygon();
        mzRing mzRing = new mzRing();
        for (int i = 0; i < bufferCoordinates.length; i++) {
            Coordinate perCoordinate = bufferCoordinates[i];
            double[] coord = new double[]{perCoordinate.x, perCoordinate.y};
            if (!dataGeometry.getCoordinateSystem().isProjectCoordinateSystem())
                geoTransformer2.transform(coord);
            mzRing.AddPoint(coord[0], coord[1]);
        }
        mzRing.setSrid(dataGeometry.getCoordinateSystem().getSrid());
        mzPolygon.setSrid(dataGeometry.getCoordinateSystem().getSrid());
        mzPolygon.AddRing(mzRing);
        mzPolygon.ReCalBound();

        GeoPolygon bufferGeoPolygon = new GeoPolygon(dataGeometry.getCoordinateSystem(), mzPolygon);
        return bufferGeoPolygon;
    }

    /**
     * Layer version of the logged-in user as stored in the local user table; 0 with no logged-in
     * user or no stored row, and 0 is passed to FileUtils.parseInt as its fallback.
     */
    private int getVersion() {
        XhUser xhUser2 = UserManager.getInstance().getXhUser();
        if (xhUser2 == null) {
            return 0;
        }
        XhUser xhUser = DBManager.getInstance().getUserOperations().selectByUserPhone(xhUser2.getUser_phone_num());
        if (xhUser != null) {
            return FileUtils.parseInt(xhUser.getLayer_version(), 0);
        } else {
            return 0;
        }
    }

    /**
     * Keys of the cache JSON, written by whiteIGeometry2File and read by calculationGHG.
     */
    private String USERID = "USERID";
    private String VERSION = "VERSION";
    private String WKT = "WKT";
    /**
     * Name of the table getHCQ reads the area rows from.
     */
    private String 管护区 = "XH_MANAGE_AREA";

    /**
     * Reads the last login phone from the user_info preferences; returns noLogin when there is no
     * activity, the value is empty, or reading throws.
     */
    public String getUserPhoneNum() {
        String phone = "noLogin";
        try {
            if (xhMainActivity != null) {

                SharedPreferences user_info = xhMainActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                if (user_info != null) {
                    phone = user_info.getString("last_login_phone", "");
                    if (TextUtils.isEmpty(phone)) {
                        phone = "noLogin";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    /**
     * Parses yyyyMMddHHmmss in the device's default time zone to epoch milliseconds; empty or
     * unparsable input gives 0.
     */
    public long dateFormat(String time) {
        if (TextUtils.isEmpty(time))
            return 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        long timeD = 0;
        try {
            timeD = sdf.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeD;
    }

    /**
     * Notified when closeTrack ends by any of its own exits, or when upload's callbacks finish.
     */
    public interface StopTrackFinish {
        void stopFinish();
    }

    public StopTrackFinish stopTrackFinish;

    /**
     * Replaces any earlier listener; null turns notification off, since every call site checks for
     * null.
     */
    public void setStopTrackFinishListener(StopTrackFinish stopTrackFinish) {
        this.stopTrackFinish = stopTrackFinish;
    }
}
