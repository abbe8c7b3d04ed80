/*
 * Repairs the recorded tracks in the local track database, then compares them with the server's
 * copies. check() computes a 120-day window and runs four repair passes in order on a worker
 * thread: empty or zero fields, point sets with no track row, committed tracks longer than a day,
 * and committed tracks whose duration disagrees with their start and end. Two minutes later it
 * fires trackHanler. The handler fetches the user's server tracks for the window, queues local
 * tracks the server lacks for upload through XHMainTrackHelper, and walks the rest with
 * checkLocalAndService, which re-uploads tracks that differ and records the result in check_type.
 * Track times are yyyyMMddHHmmss strings, which dateFormat turns into epoch milliseconds, and
 * durations are stored in seconds.
 */
package com.zallabex.zmnmodule.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.alibaba.fastjson.JSONArray;
import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.module_helper.XHMainTrackHelper;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.more.DateUtils;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.net.TrackForRequest;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;
import main.cn.dradavo.mapzone.map_controls.gis.utilities.MapUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state for a check run: the window bounds written by initCheckTime, the server guid set,
 * and checkIndex, which checkLocalAndService and its upload callbacks share. trackHanler is
 * created with the no-argument Handler constructor, so the instance must be built on a thread that
 * has a Looper.
 */
public class CheckTrackUtils
{
    /**
     * Database-side window bounds in yyyyMMddHHmmss form. These literals apply only until
     * initCheckTime overwrites them, and they stay in place if that formatting throws.
     */
    public String checkStartTimeSql = "20221201000000";
    public String checkEndTimeSql = "20231230000000";

    /**
     * Request-side window bounds in yyyy-MM-dd HH:mm:ss form, passed to getCheckTrackContent. They
     * describe the same instants as the Sql pair above.
     */
    public String checkStartTime = "2022-12-01 00:00:00";
    public String checkEndTime = "2023-12-30 00:00:00";
    /**
     * Cast to Activity in check() to reach runOnUiThread, and used to open the user_info
     * preferences in getUserPhoneNum.
     */
    private Context context;
    /**
     * When set, any server entry whose converted start time equals this bean's start time is
     * dropped while the response is parsed. It is then neither compared nor counted as present on
     * the server.
     */
    private TrackBean lastTrackBeanUseByCheck = null;
    /**
     * Receives the tracks the server lacks. Its presence also gates the handler: while it is null,
     * userPhoneNum stays empty and the handler returns before querying anything.
     */
    private XHMainTrackHelper xhMainTrackHelper;

    /**
     * 服务器返回的轨迹guid集合
     **/
    private ArrayList<String> netTrackNames = new ArrayList<>();

    /**
     * 当前轨迹正在采集的轨迹名称
     **/
    private String currentTrackName = "";

    /**
     * Phone number the handler uses to filter local tracks. Each handler message rewrites it.
     */
    private String userPhoneNum = "";

    
    /**
     * The context must be an Activity for check() to schedule the server comparison. Otherwise the
     * cast in check() throws and the comparison is never posted.
     */
    public CheckTrackUtils(Context context)
    {
        this.context = context;
    }

    /**
     * Must be called before the handler message fires, two minutes after check(). Otherwise the
     * server comparison for that run is skipped.
     */
    public void setMainTrackHelper(XHMainTrackHelper xhMainTrackHelper)
    {
        this.xhMainTrackHelper = xhMainTrackHelper;
    }

    /**
     * Computes the window on the caller's thread, runs the four repair passes one after another on
     * a new thread, and finally posts the delayed server comparison. Every exception is caught
     * inside run, so no failure reaches the caller.
     */
    public void check()
    {
        // The window is set before the thread starts, so the passes and the later handler use the
        // same bounds.
        this.initCheckTime();

        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // The order matters. This pass resets check_type to empty on repaired tracks,
                    // which makes them eligible for the server check. The next pass inserts
                    // rebuilt rows with xh_is_commited -1, so the committed-only passes after it
                    // skip them.
                    checkTimeOrDistanceIsZero();//检查所有轨迹，出现轨迹时间，轨迹有几个点且轨迹距离为0的，更改使其有效
                    checkLocalTrack();//检查所有本地轨迹，出现未保存进track表，只存在于本地轨迹点bs的轨迹
                    // Runs before checkIllegalTime, so a long track gets its start corrected from
                    // its first point before the duration consistency check compares its duration
                    // with its start and end.
                    checkSoLongTimeTrack();//检查所有已提交且时长大于1天的轨迹
                    checkIllegalTime();//检查所有时间不合理轨迹，并更新
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                                // 120000 ms is two minutes. handleMessage never reads the
                                // message's what value, so any message starts the same comparison.
                                trackHanler.sendEmptyMessageDelayed(1, 120000);
                        }
                    });
                }catch (Exception e)
                {
                    // An exception in any pass also skips the passes after it and the scheduled
                    // comparison. A context that is not an Activity also lands here, through the
                    // cast above.
                    e.printStackTrace();
                    MZLog.MZStabilityLog("CheckTrackUtils.check():" + e.toString());
                }
            }
        }.start();
    }

    /**
     * 用于在数据库中匹配的检查时间yyyyMMddHHmmss
     * 用于请求接口的时间格式yyyy-MM-dd HH:mm:ss
     */
    private void initCheckTime()
    {
        // Both window pairs come from the current clock: the start is 120 days back and the end is
        // now. Only tracks created inside that span are sent to the server comparison.
        try
        {
            long nowTime = System.currentTimeMillis();
            // The 120L literal forces long arithmetic. 120*24*3600*1000 is 10,368,000,000 ms,
            // which would overflow int without it.
            long startTimeLong = nowTime - 120L * 24 * 3600 * 1000;
            checkStartTimeSql = DateUtils.longTimeFormatString(startTimeLong, "yyyyMMddHHmmss");
            checkEndTimeSql = DateUtils.longTimeFormatString(nowTime, "yyyyMMddHHmmss");
            checkStartTime = DateUtils.longTimeFormatString(startTimeLong, "yyyy-MM-dd HH:mm:ss");
            checkEndTime = DateUtils.longTimeFormatString(nowTime, "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        MZLog.MZStabilityLog("initCheckTime->" + checkStartTimeSql + "   " + checkEndTimeSql + "  " + checkStartTime + "  " + checkEndTime);
    }


    /**
     * 更新一些时间不合理的轨迹
     */
    private void checkIllegalTime()
    {
        //轨迹模式1：巡护卡巡护
        if (TrackStatusManager.getInstance().getTrackPattern() == 1)
        {
            // Track pattern 1 skips the whole duration check; the else branch holds the entire
            // pass.
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack 巡护卡巡护中，轨迹时间大于结束时间减去开始时间的检测不进行");
            return;
        } else
        {
            // Finds committed tracks whose stored xh_time_sum differs from endTime minus startTime
            // by more than 30 seconds. It rewrites their start, end and duration from the earliest
            // and latest point GPS times.
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack 开始检测轨迹时间大于结束时间减去开始时间");
            XhUser xhUser = UserManager.getInstance().getXhUser();
            String time_create = "";
            TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();
            // All creation times are collected first, and this cursor is closed before the
            // per-track queries. It is therefore not held open while they run.
            Cursor c = trackDataBaseMain.rawQuery("SELECT track_create_time from track where xh_is_commited =  '1' ", new String[]{});
            //查出所有已提交的轨迹
            List<String> timeList = new ArrayList<>();
            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    time_create = c.getString(0);
                    timeList.add(time_create);
                }
            }
            c.close();
            //循环处理每条轨迹，时长与开始、结束时间不符时按轨迹点时间更新
            for (int i = 0; i < timeList.size(); i++)
            {
                time_create = timeList.get(i);
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack  time_create：" + time_create);
                // The creation time is spliced into the SQL text. A track is handled only when
                // exactly one track row has that creation time, so creation times shared by
                // several rows are left alone.
                Cursor cursor_time = trackDataBaseMain.rawQuery("select * from track where track_create_time = '" + time_create + "'", new String[]{});//根据轨迹时间查询对应轨迹
                if (cursor_time != null && cursor_time.getCount() == 1)//有且仅有一条轨迹
                {
                    // Runs at most once, because the count was checked to be exactly one.
                    while (cursor_time.moveToNext())
                    {
                        //获取对应轨迹
                        TrackBean trackBean = trackDataBaseMain.getTrackBean(cursor_time);
                        String trackCreateTime = trackBean.getTrackCreateTime();
                        String startTime_ = trackBean.getStartTime();
                        String endTime_ = trackBean.getEndTime();
                        long timeSum = trackBean.getTimeSum();
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack  startTime：" + startTime_ + "   endTime:" + endTime_ + "   timeSum:" + timeSum);
                        // Example: start 20230101080000 and end 20230101090000 are 3600000 ms
                        // apart, which divides to 3600 s. A timeSum of 3700 differs by 100, more
                        // than 30, and triggers the repair; 3620 differs by 20 and does not. The
                        // division applies only to the end-minus-start difference. An empty start
                        // or end skips the track.
                        if (!TextUtils.isEmpty(startTime_) && !TextUtils.isEmpty(endTime_)
                                && Math.abs(timeSum - ((dateFormat(endTime_) - dateFormat(startTime_))) / 1000) > 30)//如果轨迹时间字段和结束、开始时间相减大于30秒，说明结束时间不合理，需要检测轨迹点
                        {
                            //用轨迹首末点的gps时间更新轨迹的开始、结束时间
                            String minGpsTime = "";
                            long minPointGpsTimeLong = 0L;
                            // The earliest point comes from ordering by point_gpstime ascending
                            // with limit 0,1, and the latest from the same query ordered
                            // descending. Fixed-width yyyyMMddHHmmss values sort in chronological
                            // order.
                            Cursor cursor_minPoint = trackDataBaseMain.rawQuery("SELECT * FROM trackPoint where track_create_time = '" + trackCreateTime + "'  order by point_gpstime asc limit 0,1", new String[]{});//根据轨迹时间查询对应起点
                            if (cursor_minPoint != null && cursor_minPoint.getCount() == 1)//有且仅有一个点
                            {
                                while (cursor_minPoint.moveToNext())
                                {
                                    //获取对应最小gps时间轨迹点
                                    TrackPoint minTrackPoint = trackDataBaseMain.getTrackPoint(cursor_minPoint);
                                    minGpsTime = minTrackPoint.getPointGpsTime();//最小gps时间
                                    minPointGpsTimeLong = dateFormat(minGpsTime);
                                }
                            }
                            String maxGpsTime = "";
                            long maxPointGpsTimeLong = 0L;
                            Cursor cursor_maxPoint = trackDataBaseMain.rawQuery("SELECT * FROM trackPoint where track_create_time = '" + trackCreateTime + "'  order by point_gpstime desc limit 0,1", new String[]{});//根据轨迹时间查询对应终点
                            if (cursor_maxPoint != null && cursor_maxPoint.getCount() == 1)//有且仅有一个点
                            {
                                while (cursor_maxPoint.moveToNext())
                                {
                                    //获取对应最大gps时间轨迹点
                                    TrackPoint maxTrackPoint = trackDataBaseMain.getTrackPoint(cursor_maxPoint);
                                    maxGpsTime = maxTrackPoint.getPointGpsTime();//最大gps时间
                                    maxPointGpsTimeLong = dateFormat(maxGpsTime);
                                }
                            }
                            // Both point cursors are closed before the update, so the write below
                            // runs with only the outer track cursor open.
                            cursor_minPoint.close();
                            cursor_maxPoint.close();

                            // A zero means no point was found or its time failed to parse, because
                            // dateFormat returns 0 in both cases. The track then keeps its stored
                            // values instead of getting a span measured from 1970.
                            if (minPointGpsTimeLong != 0L && maxPointGpsTimeLong != 0L)
                            {
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack  maxPointGpsTimeLong：" + maxPointGpsTimeLong + "   minPointGpsTimeLong:" + minPointGpsTimeLong);
                                // Example: points at 20230101080000 and 20230101093000 are 5400000
                                // ms apart, giving an xh_time_sum of 5400.
                                int xh_time_sum = (int) ((maxPointGpsTimeLong - minPointGpsTimeLong) / 1000);
                                //更新轨迹
                                ContentValues localTrackValues = new ContentValues();
                                localTrackValues.put("startTime", minGpsTime);
                                localTrackValues.put("endTime", maxGpsTime);
                                localTrackValues.put("xh_time_sum", xh_time_sum);
                                // The row is also re-tagged with the current user's phone number.
                                localTrackValues.put("user_phone_num", xhUser.getUser_phone_num());
                                // The update is keyed on mzguid, while the lookups above were
                                // keyed on track_create_time.
                                trackDataBaseMain.update("track", localTrackValues, " mzguid = ?", new String[]{trackBean.getMzguid()});
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack  startTime：" + minGpsTime + "   endTime:" + maxGpsTime + "   xh_time_sum:" + xh_time_sum);
                            }
                        }
                    }
                }
                cursor_time.close();
            }
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack 结束检测轨迹时间大于结束时间减去开始时间");
        }
    }

    /**
     * 检测时长超过一天的已提交轨迹，用首个轨迹点的时间修正开始时间并重新上传
     */
    private void checkSoLongTimeTrack()
    {
        // 86400 is one day in seconds. Each committed track over that limit gets its start moved
        // to its earliest point time and its duration recomputed against the unchanged endTime. It
        // is then sent to the server again. If the recomputed duration still exceeds a day, the
        // track matches this query again on the next run.
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack 检测超长时间轨迹开始");
        TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();
        Cursor cursorLongTimeTrack = trackDataBaseMain.rawQuery("SELECT * FROM track where  xh_time_sum  >86400 and xh_is_commited =  '1'", new String[]{});
        if (cursorLongTimeTrack != null && cursorLongTimeTrack.getCount() > 0)
        {
            while (cursorLongTimeTrack.moveToNext())
            {
                String trackCreateTime = cursorLongTimeTrack.getString(cursorLongTimeTrack.getColumnIndex("track_create_time"));
                String trackEndTime = cursorLongTimeTrack.getString(cursorLongTimeTrack.getColumnIndex("endTime"));
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack 检测超长时间轨迹 ：track_create_time：" + trackCreateTime + "     endTime:" + trackEndTime);
                // Uses the same earliest-point query as checkIllegalTime. A track with no points
                // is left unchanged and is not uploaded.
                Cursor cursor_minPoint = trackDataBaseMain.rawQuery("SELECT * FROM trackPoint where track_create_time = '" + trackCreateTime + "'  order by point_gpstime asc limit 0,1", new String[]{});//根据轨迹时间查询对应起点
                if (cursor_minPoint != null && cursor_minPoint.getCount() > 0)//有轨迹点
                {
                    while (cursor_minPoint.moveToNext())
                    {
                        //获取对应最小gps时间轨迹点
                        TrackPoint minTrackPoint = trackDataBaseMain.getTrackPoint(cursor_minPoint);
                        String minGpsTime = minTrackPoint.getPointGpsTime();
                        // Example: endTime 20230102100000 and a first point at 20230102080000 are
                        // 7200000 ms apart, so xh_time_sum becomes 7200.
                        long xh_time_sum = (dateFormat(trackEndTime) - dateFormat(minGpsTime)) / 1000;
                        String user_phone_num = UserManager.getInstance().getXhUser().getUser_phone_num();
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack 检测超长时间轨迹 ：point_gpstime：" + minGpsTime + "     endTime:" + trackEndTime);
                        //更新轨迹，结束时间不修改
                        ContentValues localTrackValues = new ContentValues();
                        localTrackValues.put("startTime", minGpsTime);
                        localTrackValues.put("xh_time_sum", (int) xh_time_sum);
                        localTrackValues.put("user_phone_num", user_phone_num);
                        // Keyed on track_create_time, so every row sharing that creation time is
                        // rewritten.
                        trackDataBaseMain.update("track", localTrackValues, " track_create_time = ?", new String[]{trackCreateTime});
                        //上传服务器
                        List<TrackPoint> trackPoints = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackPointsByCreateTime(trackCreateTime);
                        TrackBean trackBeanOfExecption = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackByCreateTime(user_phone_num, trackCreateTime);
                        NetManager.getInstance().getTrackForRequest().uploadLeaveOutTrack(trackBeanOfExecption, trackPoints, new ZenveTroExpandListener()
                        {
                            @Override
                            public void onActionResponse(String status, String msg)
                            {
                                // The two-argument response sets check_type to 1 whatever status
                                // it carries. onFailure below only logs, which leaves the track
                                // unchecked.
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack 轨迹更新完成，状态" + status);
                                //校验完成之后更新本地check_type
                                TrackDataBase trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();
                                if (trackDataBase != null)
                                {
                                    ContentValues localTrackValues = new ContentValues();
                                    localTrackValues.put("check_type", "1");
                                    trackDataBase.update("track", localTrackValues, " mzguid = ?", new String[]{trackBeanOfExecption.getMzguid()});
                                }
                            }

                            @Override
                            public void onActionResponse(String response) throws IOException
                            {

                            }

                            @Override
                            public void onFailure(String msg)
                            {
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack 轨迹更新失败，服务器返回：" + msg);
                            }
                        });
                    }
                }
                cursor_minPoint.close();
            }
        }
        // The outer cursor is closed only after every track's update and upload call have been
        // issued.
        if (cursorLongTimeTrack != null) cursorLongTimeTrack.close();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack 检测超长时间轨迹结束");

    }

    /**
     * 获取当前TrackPoint表里出现的在TrackPoint表中存在，但是在Track表中不存在的"track_create_time",
     * 并依据其中的轨迹点信息创建一条新的轨迹保存
     */
    private void checkLocalTrack()
    {
        // Rebuilds a track row for each point set whose track_create_time has no row in track.
        // With no current user, the inserted rows get an empty user_phone_num.
        XhUser xhUser = UserManager.getInstance().getXhUser();
        String user_phone_num = "";
        if (xhUser != null)
        {
            user_phone_num = xhUser.getUser_phone_num();
        }

        String track_create_time;

        TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();

        // Selects creation times that appear in trackPoint but are missing from track. DISTINCT
        // gives one entry per lost track, however many points it has.
        Cursor cursor = trackDataBaseMain.rawQuery("SELECT distinct track_create_time  FROM trackPoint where track_create_time not in (select track_create_time from track )", new String[]{});
        //第一次遍历，获取TrackPoint表中没存过的轨迹，拿到内容后处理
        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                track_create_time = cursor.getString(0);
                Log.e("checkLocalTrack", track_create_time);
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkLocalTrack获取丢失的轨迹名称：" + track_create_time);

                //首先计算出轨迹长度和结束时间，根据获取到的轨迹时间去TrackPoint表查询轨迹点信息，并计算轨迹长度和记录结束时间
                Cursor c_local_trackPoints_c = trackDataBaseMain.rawQuery("select * from trackPoint where track_create_time = '" + track_create_time + "'", new String[]{});
                Log.e("checkLocalTrack", "开始计算轨迹  " + System.currentTimeMillis());
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkLocalTrack开始计算轨迹：" + System.currentTimeMillis());
                // point1 holds the last point with non-zero coordinates. A point with either
                // coordinate equal to 0 is skipped without breaking the chain. For example, points
                // A, (0,0), B add only the A-to-B distance.
                GeoPoint point1 = null;
                GeoPoint point2;
                double localTrackLength = 0.00;
                int pointCount = 0;
                String track_end_time = "";
                while (c_local_trackPoints_c.moveToNext())
                {
                    double point_lon = c_local_trackPoints_c.getDouble(c_local_trackPoints_c.getColumnIndex("point_lon"));
                    double point_lat = c_local_trackPoints_c.getDouble(c_local_trackPoints_c.getColumnIndex("point_lat"));
                    Log.e("checkLocalTrack", "point_lon: " + point_lon + "    point_lat: " + point_lat);
                    if (point1 == null)
                    {
                        if (point_lon != 0 && point_lat != 0)
                        {
                            point1 = new GeoPoint(CoordinateSystem.createWGS84(), point_lon, point_lat);
                        }
                    } else
                    {
                        if (point_lon != 0 && point_lat != 0)
                        {
                            point2 = new GeoPoint(CoordinateSystem.createWGS84(), point_lon, point_lat);
                            double trackPointDistance = MapUtility.geoPointDistance(point1, point2);
                            localTrackLength += trackPointDistance;
                            point1 = point2;
                        }
                    }
                    Log.e("checkLocalTrack", "distance: " + localTrackLength);
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkLocalTrack开始计算轨迹长度：" + localTrackLength);
                    pointCount++;
                    // pointCount reaches getCount only on the final row, so track_end_time takes
                    // that row's point_gpstime. The query sets no ORDER BY, so this is the last
                    // row in the order the cursor returns.
                    if (pointCount == c_local_trackPoints_c.getCount())
                    {
                        track_end_time = c_local_trackPoints_c.getString(c_local_trackPoints_c.getColumnIndex("point_gpstime"));
                        Log.e("checkLocalTrack", "track_end_time: " + track_end_time);
                    }
                }
                Log.e("checkLocalTrack", "结束计算轨迹  " + System.currentTimeMillis());
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkLocalTrack结束计算轨迹：" + localTrackLength);
                c_local_trackPoints_c.close();

                //结束时间开始时间和轨迹长度获取完毕后，存进track表里面
                long startime_l = dateFormat(track_create_time);
                // The start is the creation time itself, parsed as yyyyMMddHHmmss. Example: a
                // track created at 20230301090000 whose last point is at 20230301094500 spans
                // 2700000 ms, giving an xh_time_sum of 2700.
                long endtime_l = dateFormat(track_end_time);
                long totalTime_l = endtime_l - startime_l;
                int xh_time_sum = (int) (totalTime_l / 1000);
                Log.e("checkLocalTrack", "xhTimeSum: " + xh_time_sum);

                // A fresh random guid is generated because the lost track has no row to take one
                // from.
                String mzguid = UUID.randomUUID() + "";
                String localTrackLengthString = localTrackLength + "";
                localTrackLengthString = TrackForRequest.get2dotDouble(localTrackLengthString);

                ContentValues values = new ContentValues();
                values.put("track_create_time", track_create_time);
                values.put("trackName", track_create_time);
                values.put("startTime", track_create_time);
                values.put("endTime", track_end_time);
                values.put("xh_time_sum", xh_time_sum);
                // The value -1 marks the rebuilt row as not committed. The committed-only passes
                // and the handler's query, which require xh_is_commited = '1', therefore do not
                // select it.
                values.put("xh_is_commited", "-1");
                values.put("user_phone_num", user_phone_num);
                values.put("mzguid", mzguid);
                values.put("distance", localTrackLengthString);
                values.put("ghq_time", "");
                values.put("ghq_distance", "");
                // The handler's query treats an empty check_type, like null, as unchecked.
                values.put("check_type", "");
                trackDataBaseMain.getDb().insert("track", values);
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() +"checkLocalTrack 保存轨迹到数据库");
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "track_create_time ->" + track_create_time);
            }
        }
        cursor.close();

    }


    /**
     * 解决轨迹有点，但是距离和时间等于0的问题
     */
    private void checkTimeOrDistanceIsZero()
    {
        // Repairs the current user's tracks that have an empty or zero start, end, duration or
        // distance, using their points. getUserPhoneNum falls back to noLogin, so this pass
        // returns early only when the login module supplies an empty or null user.
        String phoneNumTemp = getUserPhoneNum();
        if (TextUtils.isEmpty(phoneNumTemp)) return;
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "checkSoLongTimeTrack 开始检测轨迹有点，但是时间或者距离等于0的问题");
        //查询所有距离或者时间为0或为空的数据
        TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();
        // Comparing with '0' and '' covers both ways a missing value is stored. The phone number
        // is bound as a parameter.
        Cursor cursorTimeNullStartAndEndNull = trackDataBaseMain.rawQuery("SELECT * FROM track where (startTime = '0' or startTime = '' or endTime = '0' " +
                "or endTime = '' or xh_time_sum = '0' or xh_time_sum = ''  or distance = '0' or distance = '') and user_phone_num = ?;", new String[]{phoneNumTemp});
        if (cursorTimeNullStartAndEndNull != null && cursorTimeNullStartAndEndNull.getCount() > 0)
        {
            while (cursorTimeNullStartAndEndNull.moveToNext())
            {
                String mzguid = cursorTimeNullStartAndEndNull.getString(cursorTimeNullStartAndEndNull.getColumnIndex("mzguid"));//每一条轨迹的主键
                String tarckCreateTime = cursorTimeNullStartAndEndNull.getString(cursorTimeNullStartAndEndNull.getColumnIndex("track_create_time"));//当前轨迹的创建时间，后续查询轨迹点
                String startTime = cursorTimeNullStartAndEndNull.getString(cursorTimeNullStartAndEndNull.getColumnIndex("startTime"));//开始时间
                String endTime = cursorTimeNullStartAndEndNull.getString(cursorTimeNullStartAndEndNull.getColumnIndex("endTime"));//结束时间
                // The stored distance is replaced by the length recomputed from the points;
                // an empty column reads as 0.
                double trackDistance = cursorTimeNullStartAndEndNull.getDouble(cursorTimeNullStartAndEndNull.getColumnIndex("distance"));//用于后续累加长度
                String timeSum = cursorTimeNullStartAndEndNull.getString(cursorTimeNullStartAndEndNull.getColumnIndex("xh_time_sum"));

                List<TrackPoint> trackPoints = new ArrayList<>();
                //查询每一段轨迹时间对应的TrackPoints，少于两个点不管，否则获取点集
                String selectSql = "SELECT * FROM trackPoint where track_create_time = '" + tarckCreateTime + "'";
                Cursor cursorPointExist = trackDataBaseMain.rawQuery(selectSql, new String[]{});
                // Tracks with zero or one point are left untouched, because no distance or time
                // span can be measured from them.
                if (cursorPointExist != null && cursorPointExist.getCount() > 1)
                {
                    while (cursorPointExist.moveToNext())
                    {
                        TrackPoint trackPoint = trackDataBaseMain.getTrackPoint(cursorPointExist);
                        trackPoints.add(trackPoint);
                    }
                    //计算轨迹长度
                    if (trackPoints.size() > 1)
                    {
                        // Distance is recomputed over every consecutive pair in cursor order,
                        // points at 0,0 included. checkLocalTrack, by contrast, skips them.
                        trackDistance = 0;
                        for (int i = 0; i < trackPoints.size(); i++)
                        {
                            if (i > 0)
                            {
                                TrackPoint trackPointOne = trackPoints.get(i - 1);
                                TrackPoint trackPointTwo = trackPoints.get(i);
                                //获取两个轨迹点
                                GeoPoint upGeoPoint = new GeoPoint(CoordinateSystem.createWGS84(), trackPointOne.getPointLon(), trackPointOne.getPointLat());
                                GeoPoint currentGeoPoint = new GeoPoint(CoordinateSystem.createWGS84(), trackPointTwo.getPointLon(), trackPointTwo.getPointLat());
                                double lengthCurrent = MapUtility.geoPointDistance(upGeoPoint, currentGeoPoint);
                                trackDistance = lengthCurrent + trackDistance;
                            }
                        }

                    }
                    // A missing start falls back to the creation time.
                    if (TextUtils.isEmpty(startTime) || "0".equals(startTime))
                    {
                        startTime = tarckCreateTime;
                    }
                    //结束时间无效时使用轨迹创建时间
                    String newEndTime = tarckCreateTime;
                    // A valid stored end is kept. Otherwise the end becomes the creation time; if
                    // the start also came from the creation time, the duration is 0.
                    if (!TextUtils.isEmpty(endTime) && !"0".equals(endTime))
                    {
                        newEndTime = endTime;
                    }
                    // Identical strings give 0 without parsing. Example: start 20230401080000 and
                    // end 20230401083000 give 1800 s.
                    if (!startTime.equals(newEndTime))
                    {
                        timeSum = (dateFormat(newEndTime) - dateFormat(startTime)) / 1000 + "";
                    } else
                    {
                        timeSum = "0";
                    }
                    if (trackDistance > 0)
                    {
                        // Rounds to one decimal using US symbols, so the output always has the dot
                        // that Double.parseDouble expects. DecimalFormat rounds half-even: 1234.56
                        // becomes 1234.6, and 0.25 becomes ".2", which parses to 0.2.
                        DecimalFormat decimalFormat0 = new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.US));
                        trackDistance = Double.parseDouble(decimalFormat0.format(trackDistance));
                    }
                    //更新保存
                    TrackDataBase trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();
                    ContentValues values = new ContentValues();
                    values.put("startTime", startTime);
                    Log.e("checkTime", "endTimeBe: " + endTime + "     endTime:" + newEndTime);
                    // endTime is written only when the stored value was empty or numerically
                    // smaller than newEndTime. Because newEndTime equals any valid stored end, in
                    // practice only an empty or "0" end is replaced, and it becomes the creation
                    // time.
                    if (TextUtils.isEmpty(endTime))
                    {
                        values.put("endTime", newEndTime);
                    } else if (Double.parseDouble(endTime) < Double.parseDouble(newEndTime))
                    {
                        Log.e("checkTime", "true");
                        values.put("endTime", newEndTime);
                    }
                    values.put("distance", trackDistance);
                    values.put("xh_time_sum", timeSum);
                    // Clearing check_type makes the repaired track eligible again for the
                    // handler's server comparison.
                    values.put("check_type", "");
                    trackDataBase.update("track", values, " mzguid = ?", new String[]{mzguid});

                }
                if (cursorPointExist != null) cursorPointExist.close();
            }
        }
        if (cursorTimeNullStartAndEndNull != null) cursorTimeNullStartAndEndNull.close();

    }


    /**
     * 时间转换
     */
    public long dateFormat(String dataTime)
    {
        // Parses yyyyMMddHHmmss in the device's default time zone into epoch milliseconds. Null,
        // empty and unparseable input all return 0, which callers treat as missing. Example:
        // 20230101000000 in a UTC+8 zone gives 1672502400000. A new SimpleDateFormat is made on
        // every call, so the worker thread and the UI callbacks never share one instance, which
        // that class does not support.
        if (TextUtils.isEmpty(dataTime)) return 0L;
        long timeSeconds = 0L;
        SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHHmmss");
        try
        {
            Date date1 = dfs.parse(dataTime);
            timeSeconds = date1.getTime();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return timeSeconds;
    }

    /**
     * Returns the last logged-in phone number from the user_info preferences. It gives noLogin
     * when that entry is empty or reading fails. With no context it returns whatever
     * LoginSet.userLogin.getUser() gives.
     */
    public String getUserPhoneNum()
    {
        String userPhoneNum = "noLogin";
        try
        {
            if(context!=null)
            {
                SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);

                if(sharedPreferences!=null)
                {
                    String phoneTemp = sharedPreferences.getString("last_login_phone", "");
                    if(!TextUtils.isEmpty(phoneTemp))
                    {
                        userPhoneNum = phoneTemp;
                    }
                }
            }else
            {
                userPhoneNum = LoginSet.userLogin.getUser();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return userPhoneNum;
    }

    /**
     * Processes local tracks one at a time, starting at the shared checkIndex, and matches each
     * against the server list by guid, ignoring case. When an upload is sent, the next track is
     * started only from that upload's callback, so uploads are requested one after another.
     * check_type becomes 1 on a match or an upload response, and 2 for a track with no guid. It
     * stays unchanged when no server track matches or the upload fails.
     */
    private void checkLocalAndService(ArrayList<TrackBean> oldTrackBeans, ArrayList<TrackBean> localTrackBeans)
    {
        // Stops once checkIndex passes the end of the list. Because checkIndex is a field, it
        // decides where a new list is walked from.
        if (checkIndex >= localTrackBeans.size()) return;
        TrackBean localTarckBean = localTrackBeans.get(checkIndex);
        if (!TextUtils.isEmpty(localTarckBean.getMzguid()))
        {
            int olgTrackSize = oldTrackBeans.size();
            int i = 0;
            while (i < olgTrackSize)
            {
                TrackBean oldTrackBean = oldTrackBeans.get(i);
                if (oldTrackBean.getMzguid().equalsIgnoreCase(localTarckBean.getMzguid()))//如果有guid相同的
                {
                    Log.e("checkLocalAndService", "hassame1");
                    long oldTimeSum = oldTrackBean.getTimeSum();
                    long localTimeSum = localTarckBean.getTimeSum();
                    long timeDifference = Math.abs(localTimeSum - oldTimeSum);

                    double oldTrackDistance = oldTrackBean.getTrackDistance();
                    double localTrackDistance = localTarckBean.getTrackDistance();
                    // The server distance is multiplied by 1000 before it is compared with the
                    // local value. Example: a server value of 1.5 against a local 1503 differs by
                    // 3 and passes; against 1520 it differs by 20 and triggers an upload.
                    double distanceTrackDIfference = Math.abs(oldTrackDistance * 1000 - localTrackDistance);
                    // A track is re-uploaded when its duration differs by more than 30 seconds,
                    // its start or end string differs in any way, or its scaled distance differs
                    // by more than 10. An empty converted server time counts as a difference.
                    if (timeDifference > 30 || !oldTrackBean.getStartTime().equals(localTarckBean.getStartTime()) || !oldTrackBean.getEndTime().equals(localTarckBean.getEndTime()) || distanceTrackDIfference > 10)
                    //有差异就上传
                    {
                        Log.e("onResume_try", oldTimeSum + "   " + localTimeSum + "   " + oldTrackBean.getStartTime() + " " + localTarckBean.getStartTime() + "   " + oldTrackBean.getEndTime() + " " + localTarckBean.getEndTime() + "   " + oldTrackBean.getTrackDistance() + " " + localTarckBean.getTrackDistance());
                        MZLog.MZStabilityLog("遗漏轨迹补传：重新上传本地轨迹: " + localTarckBean.getTrackCreateTime() + ",跟服务上轨迹时长差值：" + timeDifference + "秒");
                        //查询本地轨迹的所有轨迹点
                        List<TrackPoint> differenceTrackPoints = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackPointsByCreateTime(localTarckBean.getTrackCreateTime());
                        //将本地轨迹及其轨迹点重新上传给服务器
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "轨迹补充上传 StartTime：" + localTarckBean.getStartTime() + "   EndTime：" + localTarckBean.getEndTime());
                        // Uploads the local bean with all of its points, read by creation time.
                        // The walk continues only from this upload's callbacks.
                        NetManager.getInstance().getTrackForRequest().uploadLeaveOutTrack(localTarckBean, differenceTrackPoints, new ZenveTroExpandListener()
                        {
                            @Override
                            public void onActionResponse(String status, String msg)
                            {
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "轨迹校验完成，状态" + status);
                                Log.e("onResume_try","轨迹校验完成，状态1"+status);
                                //校验完成之后更新本地check_type
                                TrackDataBase trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();
                                if (trackDataBase != null)
                                {
                                    Log.e("onResume_try","轨迹校验完成，状态2"+status);
                                    ContentValues values = new ContentValues();
                                    values.put("check_type", "1");
                                    trackDataBase.update("track", values, " mzguid = ?", new String[]{localTarckBean.getMzguid()});
                                    MZLog.MZStabilityLog("遗漏轨迹补传：本地轨迹: " + localTarckBean.getTrackCreateTime() + ",完成校验");
                                }
                                checkIndex++;
                                if (checkIndex < localTrackBeans.size())
                                {
                                    checkLocalAndService(oldTrackBeans, localTrackBeans);//递归
                                }
                            }

                            @Override
                            public void onActionResponse(String response) throws IOException
                            {

                            }

                            @Override
                            public void onFailure(String msg)
                            {
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "轨迹校验失败，服务器返回：" + msg);
                                // A failed upload still advances the walk. check_type stays empty,
                                // so the track is picked up again on a later check run.
                                checkIndex++;
                                if (checkIndex < localTrackBeans.size())
                                {
                                    checkLocalAndService(oldTrackBeans, localTrackBeans);//递归
                                }
                            }
                        });
                    } else
                    {
                        Log.e("onResume_try", "轨迹校验完成，状态3");
                        TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();
                        if (trackDataBaseMain != null)
                        {
                            ContentValues values = new ContentValues();
                            values.put("check_type", "1");
                            trackDataBaseMain.update("track", values, " mzguid = ?", new String[]{localTarckBean.getMzguid()});
                        }

                        checkIndex++;
                        if (checkIndex < localTrackBeans.size())
                        {
                            checkLocalAndService(oldTrackBeans, localTrackBeans);//递归
                        }
                    }
                    // break leaves the search with i below olgTrackSize, so the no-match block
                    // below does not advance checkIndex a second time.
                    break;
                } else
                {
                    i++;
                }
            }
            // No server track shares this guid, so the track is passed over without touching
            // check_type. The handler will already have queued such tracks for upload through
            // trackBeans.
            if (i >= olgTrackSize)
            {
                checkIndex++;
                if (checkIndex < localTrackBeans.size())
                {
                    checkLocalAndService(oldTrackBeans, localTrackBeans);//递归
                }
                Log.e("checkLocalAndService", "nosame2");
            }
        } else
        {
            // A track without a guid cannot be matched. It is marked 2 by creation time, and
            // because the handler only selects null or blank check_type, later runs skip it.
            TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();
            if (trackDataBaseMain != null)
            {
                ContentValues values = new ContentValues();
                values.put("check_type", "2");
                trackDataBaseMain.update("track", values, " track_create_time = ?", new String[]{localTarckBean.getTrackCreateTime()});
            }
            checkIndex++;
            if (checkIndex < localTrackBeans.size())
            {
                checkLocalAndService(oldTrackBeans, localTrackBeans);//递归
            }
        }

    }

    /**
     * checkIndex is the position in the local list walked by checkLocalAndService.
     */
    private int checkIndex = 0;
    /**
     * Local tracks whose guid the server did not return. The handler appends to this list and
     * passes it to xhMainTrackHelper.uploadTrack.
     */
    private ArrayList<TrackBean> trackBeans = new ArrayList<>();//服务器上缺失的本地轨迹

    /**
     * 解析时间
     */
    public static String dealDateFormat(String stringDate)
    {

        // Converts server timestamps such as 2023-05-01T08:30:00.000+0800 into the local
        // yyyyMMddHHmmss form. Z matches offsets like +0800, and the result is rendered in the
        // device's default time zone, so with a UTC+8 device that example becomes 20230501083000.
        // Empty input or a parse failure returns an empty string.
        if (TextUtils.isEmpty(stringDate)) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date date = null;
        String dateText = "";
        try
        {
            date = sdf.parse(stringDate);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
            dateText = sdf2.format(date);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return dateText;
    }


    /**
     * Runs the server comparison on the looper this handler was created on. It refreshes
     * currentTrackName and userPhoneNum and looks for unchecked committed tracks in the window.
     * Only if some exist does it ask the server for the user's tracks in the same window, and it
     * reconciles inside the response callback.
     */
    private final Handler trackHanler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Reset on every run, so a track that has stopped recording is no longer excluded.
            currentTrackName = "";

            //轨迹状态1：正在采集
            boolean isRecordingTrackTemp = TrackStatusManager.getInstance().getCurrent_track_status() == 1;
            if (isRecordingTrackTemp)
            {
                //当前有正在采集的轨迹
                TrackDataBase trackDataBase = TrackManager.getInstance().trackDataBase;
                // The name here is the creation time of the track being recorded. It is compared
                // later with track_create_time to exclude that track.
                currentTrackName = trackDataBase.getTrackCreateTime();
            }

            userPhoneNum = "";
            if (xhMainTrackHelper != null)
            {
                userPhoneNum = getUserPhoneNum();
            }
            // userPhoneNum is empty here only when no helper is set or getUserPhoneNum returned
            // empty; either way the run ends.
            if (TextUtils.isEmpty(userPhoneNum)) return;

            TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();
            // Stops before querying when the track database has no open db.
            if (trackDataBaseMain.getDb() == null) return;
            // This first query only decides whether to contact the server. The callback repeats
            // it, with the phone bound as a parameter, to build the actual local list. Creation
            // times are compared with the unquoted window numbers.
            Cursor cursorTrackCheckedOrNot = trackDataBaseMain.rawQuery("SELECT  distinct(track_create_time) FROM  track where " +
                    "(check_type is null or trim(check_type) = '') and " +
                    "(track_create_Time > " + checkStartTimeSql + " and  track_create_Time < " + checkEndTimeSql + " and " +
                    "user_phone_num  =  '" + userPhoneNum + "' and " +
                    "xh_is_commited =  '1')", new String[]{});
            if (cursorTrackCheckedOrNot != null && cursorTrackCheckedOrNot.getCount() > 0)
            {
                ZenveTroExpandListener zenveTroExpandListener = new ZenveTroExpandListener()
                {
                    @Override
                    public void onActionResponse(String code, String msg)
                    {
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "校验数据 ZenveTroExpandListener  msg:" + msg + "   code:" + code);
                        // Only code 200 with a non-empty body is processed; any other response is
                        // only logged.
                        if (code.equalsIgnoreCase("200") && !TextUtils.isEmpty(msg))
                        {
                            ArrayList<TrackBean> trackBeanArrayListOld = new ArrayList<>();//服务器返回的轨迹
                            MZLog.MZStabilityLog("遗漏轨迹补传：解析 status");
                            try
                            {
                                JSONObject jsonObject = new JSONObject(msg);
                                // A status of 0 in the body marks success. A JSON error stops
                                // parsing, but entries already added are kept and processing
                                // continues below.
                                if (jsonObject.has("status") && ((jsonObject.get("status") + "").equalsIgnoreCase("0")))
                                {
                                    MZLog.MZStabilityLog("遗漏轨迹补传：解析 data");
                                    if (jsonObject.has("data"))
                                    {
                                        // The data field is turned back into a string and parsed
                                        // with fastjson's JSONArray. Each element is then
                                        // stringified and parsed with org.json's JSONObject.
                                        JSONArray jsonArrayData = JSONArray.parseArray(jsonObject.get("data") + "");
                                        JSONObject jsonObjectTrack;
                                        for (int i = 0; i < jsonArrayData.size(); i++)
                                        {
                                            TrackBean trackBeanTemp = new TrackBean();
                                            jsonObjectTrack = new JSONObject(jsonArrayData.get(i) + "");
                                            MZLog.MZStabilityLog("遗漏轨迹补传：解析 trackUUID");
                                            if (jsonObjectTrack.has("trackUUID"))
                                                trackBeanTemp.setMzguid(jsonObjectTrack.get("trackUUID") + "");
                                            if (jsonObjectTrack.has("startTime"))
                                            {
                                                String timeTemp = jsonObjectTrack.get("startTime") + "";
                                                String timeTempDealed = dealDateFormat(timeTemp);
                                                MZLog.MZStabilityLog("遗漏轨迹补传：解析 startTime = " + timeTempDealed);
                                                if (lastTrackBeanUseByCheck != null)
                                                {
                                                    if (lastTrackBeanUseByCheck.getStartTime().equalsIgnoreCase(timeTempDealed))
                                                    {
                                                        //与上一条校验轨迹开始时间相同则跳过
                                                        continue;
                                                    } else
                                                    {
                                                        trackBeanTemp.setStartTime(dealDateFormat(timeTemp));
                                                    }
                                                } else
                                                {
                                                    trackBeanTemp.setStartTime(dealDateFormat(timeTemp));
                                                }
                                            }
                                            if (jsonObjectTrack.has("endTime"))
                                                trackBeanTemp.setEndTime(dealDateFormat(jsonObjectTrack.get("endTime") + ""));
                                            if (jsonObjectTrack.has("trackTime"))
                                            { //小时换算为秒
                                                String timeSumTemp = jsonObjectTrack.get("trackTime") + "";
                                                if (CheckPhoneUtils.isNumber(timeSumTemp))
                                                    trackBeanTemp.setTimeSum((long) (Double.parseDouble(timeSumTemp) * 3600));
                                            }

                                            MZLog.MZStabilityLog("遗漏轨迹补传：解析 trackDistance");
                                            if (jsonObjectTrack.has("trackDistance"))
                                            {
                                                String trackDistanceTemp = jsonObjectTrack.get("trackDistance") + "";
                                                if (CheckPhoneUtils.isNumber(trackDistanceTemp))
                                                    trackBeanTemp.setTrackDistance(Double.parseDouble(trackDistanceTemp));
                                            }
                                            trackBeanArrayListOld.add(trackBeanTemp);

                                            //记录服务器上已有轨迹的guid
                                            String mzguid = trackBeanTemp.getMzguid();
                                            // netTrackNames is a field, so guids from earlier runs
                                            // stay in the set, and a guid already present is not
                                            // added twice.
                                            if (!TextUtils.isEmpty(mzguid) && !netTrackNames.contains(mzguid))
                                                netTrackNames.add(mzguid);
                                        }
                                    }
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            ArrayList<TrackBean> trackBeanArrayListLocal = new ArrayList<>();
                            // The local list is built only when the server returned at least one
                            // track; otherwise nothing is reconciled.
                            if (trackBeanArrayListOld.size() > 0)
                            {
                                MZLog.MZStabilityLog("遗漏轨迹补传：BS数据库查询到 " + trackBeanArrayListLocal.size() + "条数据");
                                //获取本地所有返回的时间段内的未曾校验的轨迹
                                Cursor cursorTrackCheckedOrNot = trackDataBaseMain.rawQuery("SELECT  distinct(track_create_time) FROM  track where " +
                                        "(check_type is null or trim(check_type) = '') and " +
                                        "(track_create_Time > " + checkStartTimeSql + " and  track_create_Time < " + checkEndTimeSql + " and " +
                                        "user_phone_num  = ? and " +
                                        "xh_is_commited =  '1')", new String[]{userPhoneNum});
                                if (cursorTrackCheckedOrNot != null)
                                {
                                    MZLog.MZStabilityLog("遗漏轨迹补传：本地数据库查询到 " + cursorTrackCheckedOrNot.getCount() + "条数据");
                                    String trackName = "";
                                    while (cursorTrackCheckedOrNot.moveToNext())
                                    {
                                        trackName = cursorTrackCheckedOrNot.getString(0);
                                        // The track still being recorded is excluded, so an
                                        // incomplete track is neither uploaded nor marked.
                                        if (!TextUtils.isEmpty(currentTrackName) && currentTrackName.equals(trackName))
                                        {
                                            //如果是当前正在采集的就不进行提交了
                                        } else
                                        {
                                            //获取本地轨迹，并添加到集合中
                                            TrackBean trackBean = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrackByCreateTime(UserManager.getInstance().getXhUser().getUser_phone_num(), trackName);
                                            // queryTrackByCreateTime is keyed on the phone number
                                            // from UserManager's current user, not on
                                            // userPhoneNum. The guid loop below skips null
                                            // entries.
                                            trackBeanArrayListLocal.add(trackBean);
                                        }

                                    }
                                    cursorTrackCheckedOrNot.close();
                                }
                            }
                            if (trackBeanArrayListOld.size() > 0 && trackBeanArrayListLocal.size() > 0)
                            {
                                //两个集合都不为空时才进行校验
                                try
                                {
                                    // Local tracks with a non-empty guid absent from netTrackNames
                                    // go to trackBeans. The helper then gets initUploadIndex
                                    // before uploadTrack for that list.
                                    if (netTrackNames.size() > 0 && trackBeanArrayListLocal.size() > 0)
                                    {
                                        TrackBean currentLocalBean;
                                        String currentMzGuid;
                                        for (int i = 0; i < trackBeanArrayListLocal.size(); i++)//遍历所有未曾校验的轨迹
                                        {
                                            currentLocalBean = trackBeanArrayListLocal.get(i);
                                            if (currentLocalBean != null)
                                            {
                                                currentMzGuid = currentLocalBean.getMzguid();
                                                if (!TextUtils.isEmpty(currentMzGuid))
                                                {
                                                    if (currentMzGuid != null)
                                                    {
                                                        if (!netTrackNames.contains(currentMzGuid))
                                                        {
                                                            Log.e("checkLocalAndService", currentMzGuid);
                                                            trackBeans.add(currentLocalBean);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        Log.e("checkLocalAndService", "checkLocalAndService: ");
                                        if (xhMainTrackHelper != null && trackBeans.size() > 0)
                                        {
                                            xhMainTrackHelper.initUploadIndex();
                                            xhMainTrackHelper.uploadTrack(trackBeans);//提交服务器上缺失的轨迹
                                        }
                                    }
                                    // Runs even when no tracks were missing. It walks the full
                                    // local list, including tracks just queued for upload; those
                                    // find no guid match and are passed over. Any exception it
                                    // throws is caught and printed.
                                    checkLocalAndService(trackBeanArrayListOld, trackBeanArrayListLocal);//递归
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String s)
                    {
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "校验数据 ZenveTroExpandListener,onFailure" + s);
                    }

                    @Override
                    public void onActionResponse(String s) throws IOException
                    {
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "校验数据 ZenveTroExpandListener,onActionResponse" + s);
                    }
                };

                // A direct request needs both a token and a user id; otherwise the login path
                // below is taken.
                String token = UserManager.getInstance().getUserToken();
                String userId = UserManager.getInstance().getXhUser().getUser_id();
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId))
                {
                    NetManager.getInstance().getBusinessForRequest().getCheckTrackContent(token, userId, 1, 1000, checkStartTime, checkEndTime, zenveTroExpandListener);
                } else
                {
                    // Without a token or user id the app logs in again, and the login callback
                    // sends the same request. The retry reads the user id again after login.
                    BackOnLineLogin backOnLineLogin = new BackOnLineLogin();
                    backOnLineLogin.setLoginResultListener(new BackOnLineLogin.LoginResultListener()
                    {
                        @Override
                        public void loginResult(int status, String msg)
                        {
                            String token = UserManager.getInstance().getUserToken();
                            String userId = UserManager.getInstance().getXhUser().getUser_id();
                            if (!TextUtils.isEmpty(token))
                            {
                                NetManager.getInstance().getBusinessForRequest().getCheckTrackContent(token, userId, 1, 1000, checkStartTime, checkEndTime, zenveTroExpandListener);
                            }
                        }
                    });
                    backOnLineLogin.onLineLogin();
                }
            }
            // The outer cursor is closed once the request has been dispatched. The callback opens
            // its own cursor for the local list.
            cursorTrackCheckedOrNot.close();

        }
    };
}
