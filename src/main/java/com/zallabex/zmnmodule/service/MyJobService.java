/*
 * Keeps a background polling loop running through JobScheduler. onCreate registers a connectivity
 * receiver and schedules job 43261. onStartJob hands the job parameters to handler2 with a
 * 90-second delay. handler2 then finishes the job, refreshes server reachability, updates the
 * stored time and distance of a running track, and, only while login and server connection both
 * hold, runs the fetch, upload and battery/memory-log steps before scheduling the job again.
 * onStopJob and onDestroy drop pending handler2 messages and reschedule, and startTime carries the
 * previous round's time from onCreate into each handler2 round.
 */
package com.zallabex.zmnmodule.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.google.gson.Gson;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetworkUtils;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.bean.LoopEntity;
import com.zallabex.zmnmodule.bean.XhNotice;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.server_status.ServerStatus;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.LoginStatus;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.receiver.ZmnReceriver;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.AutoUploadUtils;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.net.PingUtils;
import com.zallabex.zmnmodule.utils.string.CryptographyUtil;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

public class MyJobService extends JobService {

    /**
     * Message code removed from the lazily created handler in onStopJob and onDestroy on versions
     * below N.
     */
    private static final int MESSAGE_ID_TASK = 0x01;

    /**
     * Created with the service, registered in onCreate and unregistered in onDestroy; ServerStatus
     * is added as its connection listener so network changes reach the shared server state.
     */
    private ZmnReceriver zmnReceriver=new ZmnReceriver();

    public static int count=1;

    /**
     * 上一次循环时间
     */
    long startTime = 0;
    /*
     handler  demo
     */
    Handler handler = null;

    /**
     * Assigned in onCreate; initJobScheduler dereferences it, so scheduling works only after
     * onCreate has run.
     */
    private JobScheduler jobScheduler;



    /**
     * The no-argument Handler binds to the looper of the creating thread, and a service is
     * constructed on the main thread, so every round below runs on the main thread.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The job is finished first with needsReschedule true, before the round's work; the
            // explicit initJobScheduler at the end schedules the same id again anyway.
            jobFinished((JobParameters) msg.obj, true);

            long endTime = System.currentTimeMillis();

            // Example: onCreate at 1,000,000 ms and first round at 1,090,100 ms gives distance
            // 90,100, and that end time becomes the next round's start.
            long distance = endTime - startTime;

            startTime = endTime;

            //记本地log
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "-------onStartJob----轮询" + count + "次,相差时间： " + distance + "-------");

            Log.e("onStartJob", "endTime:" + endTime + "   startTime:" + startTime + "       distance:" + distance);

            //网络查看
            checkNetStatus();


            //更新轨迹状态
            updateTrackStatus();
            /*
               心跳需要登录、服务器连接为开状态下才可用,
               否则则尝试在线登录或进行重连服务器，待条件满足再开始正常府恒跳转服务
             */
            if (isValidOnLineLoginStatus() &&
                            ServerStatus.getInstance().isConnect()) {
                //获取数据
                XhLoopMessage.getAsyncMessage();
                //上传事件
                AutoUploadUtils.autoUploadEvent();
                //上传轨迹
                AutoUploadUtils.autoUploadTrack();
                //上传log获取电量用户
                setBatteryAndMemoryLog();
            }

            // Scheduling the same id replaces any pending job, so the next onStartJob can start
            // almost at once and then waits 90 seconds in handler2 before the following round.
            initJobScheduler();

        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        //注册网络变化广播
        registerConnection();

        // Must come before initJobScheduler, which uses this field.
        jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        initJobScheduler();

        // Set after scheduling so the first round's logged distance counts from service creation.
        startTime = System.currentTimeMillis();
        Log.i(StringUtils.TAG, "MyJobService---onCreate---" + hashCode());
    }

    /*
        注册广播接收者
     */
    private void registerConnection() {
        //注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        // Connectivity-change broadcast action, registered at runtime on the service context.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onDestroy; without that the receiver would outlive the
        // service.
        registerReceiver(zmnReceriver, intentFilter);

        //添加监听
        zmnReceriver.addConnectionChangedListener(ServerStatus.getInstance());
    }

    /**
     * 初始化JobScheduler
     */
    private void initJobScheduler() {
        // A fixed job id means each call replaces the pending job instead of adding another, so
        // only one job of this service is queued at a time.
        JobInfo.Builder builder = new JobInfo.Builder(43261, new ComponentName(MapzoneApplication.getInstance(),
                MyJobService.class));
        // From N on, the job is a one-shot with latency and deadline of 100 ms and linear
        // 30-second backoff; below N it is a periodic job.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMinimumLatency(100);
            builder.setOverrideDeadline(100);    //毫秒单位
            builder.setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);  //设置退避/重试策略
            builder.setPersisted(true);
        }else {
            builder.setPeriodic(100);
        }
        // The job only starts while some network is available.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // This runs after both branches, so the true set above is overwritten and the job is never
        // persisted across reboots.
        builder.setPersisted(false);
        builder.setRequiresCharging(false);     //设置手机是否在充电
        builder.setRequiresDeviceIdle(false);   // 设置手机屏幕是否在使用中
        jobScheduler.schedule(builder.build());
    }


    //启用 demo
    private void init() {

        // Created once; later calls reuse the same handler.
        if (handler == null) {

            Log.v("JobHandlerService-Log", "init：handler is null!!!!" + hashCode());
            handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    // Finishes without asking the system to retry and schedules a fresh job itself
                    // instead.
                    jobFinished((JobParameters) msg.obj, false);

                    initJobScheduler();
                }
            };
        }
    }

    private void setBatteryAndMemoryLog() {
        try {

            // BatteryManager.getIntProperty exists from Lollipop, and the battery is logged only
            // when an activity is currently shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Activity activity = MapzoneApplication.getInstance().getShowActivity();
                if (activity != null) {
                    // android 5.0新特性 获取电池电量的API（BatteryManager）
                    BatteryManager batteryManager = (BatteryManager) activity.getSystemService(BATTERY_SERVICE);//电池管理器
                    int level = batteryManager.getIntProperty(4);
                    MZLog.MZStabilityLog("轨迹：" + "剩余电量百分比：" + level);
                }
            }
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            int memor = am.getMemoryClass();
            // Runtime values are bytes; dividing by 1024*1024 gives megabytes, e.g. 268,435,456
            // bytes becomes 256.0.
            float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));//程序申请的内存上限
            float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));//程序应用的内存数  (已经分配了)
            float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));//空闲内存数
            Log.e("轨迹：", "内存使用情况（m） 当前手机的最大分配内存是 :" + memor + ", " + maxMemory +
                    ";    已经分配了:  " + totalMemory + ";  分配中空闲的：" + freeMemory);

            MZLog.MZStabilityLog("轨迹：" + "  内存使用情况（m） 当前手机的最大分配内存是:" + memor + ", " + maxMemory +
                    ";    已经分配了:  " + totalMemory + ";  分配中空闲的：" + freeMemory);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The parameters travel in the message so handler2 can pass them to jobFinished.
        Message message = Message.obtain();
        message.obj = jobParameters;
        //延迟1.5min轮循一次
        handler2.sendMessageDelayed(message, 90 * 1000);
        // True keeps the job running until handler2 calls jobFinished.
        return true;
    }


    /**
     * 定时去检查服务器消息
     */
    private void checkNoticeStatus() {

        // The heartbeat request runs on its own thread, away from the main thread that handler2
        // uses.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String heartBeatReturnValueById64 = NetManager.getInstance().getTrackForRequest().heartBeatExecute();

                if (!TextUtils.isEmpty(heartBeatReturnValueById64)) {

                    // Empty, "0" or JSON-looking replies are treated as carrying no encoded
                    // payload and end the thread.
                    if (heartBeatReturnValueById64.length() == 0 || heartBeatReturnValueById64.equals("0")
                            || heartBeatReturnValueById64.startsWith("{"))
                        return;

                    // The reply is Base64 text; a decoded "101" ends the thread with nothing
                    // stored.
                    String heartBeatReturnValueById64_de = CryptographyUtil.convertBase64ToString(heartBeatReturnValueById64);

                    if (heartBeatReturnValueById64_de.equals("101")) {
                        return;
                    }

                    LoopEntity loopEntity = new Gson().fromJson(heartBeatReturnValueById64_de, LoopEntity.class);


                    if (loopEntity != null) {
                        // Messages are stored only when the parsed status is the string "0"; any
                        // other or missing status stores nothing.
                        if (loopEntity.getStatus() != null && loopEntity.getStatus().equals("0")) {
                            LoopEntity.Data data = loopEntity.getData();
                            if (data != null) {
                                List<LoopEntity.Massage> massageList = data.getMassage();
                                if (massageList != null) {
                                    for (LoopEntity.Massage massage : massageList) {
                                        XhNotice xhNotice = new XhNotice();
                                        xhNotice.setMsg_content(massage.getContent());
                                        xhNotice.setMsg_time(massage.getTime());
                                        xhNotice.setSender(massage.getSender());
                                        // A null or non-numeric urgency makes parseInt throw,
                                        // which ends this thread before the remaining messages are
                                        // stored.
                                        xhNotice.setMsg_priority(Integer.parseInt(massage.getUrgency()));
                                        DBManager.getInstance().getNotificationDatabaseOperations().insertOrUpdateByUid(-1, xhNotice);
                                    }
                                }
                            }
                        }
                    }


                    List<XhNotice> queryNotice = DBManager.getInstance().getNotificationDatabaseOperations().selectAllBy();
                    if (queryNotice != null) {
                        if (queryNotice.isEmpty()) {

                        }
                    }
                }
            }
        }).start();
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(StringUtils.TAG, "onStopJob");
        // Drops the delayed message so the stopped job's parameters are not finished later by
        // handler2.
        handler2.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            if (handler != null) {
                handler.removeMessages(MESSAGE_ID_TASK);
            }
        }

        //重新调度任务
        initJobScheduler();

        // True asks the system to reschedule this job under its backoff policy, in addition to the
        // explicit schedule above.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //取消广播注册
        if (zmnReceriver != null) {
            // Matches the registration in onCreate.
            unregisterReceiver(zmnReceriver);
        }


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            if (handler != null) {
                handler.removeMessages(MESSAGE_ID_TASK);
            }
        }

        // Pending rounds are cleared before rescheduling, so the next round starts from a new job
        // rather than a stale message.
        handler2.removeCallbacksAndMessages(null);

        //销毁后重新调度任务
        initJobScheduler();

    }


    /**
     * 检查网络状态变化
     * 联网不会强制登录上去
     */
    private void checkNetStatus() {

        // With no network the server is marked disconnected at once; with a network type but
        // isConnected false, the status is left unchanged.
        if (NetworkUtils.getNetworkType() != NetworkUtils.NetworkType.NETWORK_NO) {
            //联网开始，ping一下服务器
            if (NetworkUtils.isConnected()) {
                // Local copy shadows the field and only times this ping.
                final long startTime = System.currentTimeMillis();
                // The result arrives through the listener, so setConnect may happen after this
                // round's connection check has already read the old value.
                PingUtils.checkNetListener("http://www.baidu.com", new PingUtils.NetPingResultListener() {
                    @Override
                    public void onPingResult(boolean result, String result11) {

                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "ping服务器：http://www.baidu.com：状态：" + result + ":结果:" + result11 + " time: " + (System.currentTimeMillis() - startTime));

                        if (result) {
                            ServerStatus.getInstance().setConnect(true);
                        } else {
                            ServerStatus.getInstance().setConnect(false);
                        }
                    }
                });

            }

        } else {
            ServerStatus.getInstance().setConnect(false);
        }

    }



    /*
      恒跳是需要登录的，现不登录，不进行往下走
     */
    private boolean isValidOnLineLoginStatus(){
        // Status -1 blocks the round with no action; 1 starts an online login and still blocks
        // this round; any other value, e.g. 0, lets the round proceed.
        if (LoginStatus.getInstance().getCurrentLoginStatus() == -1) {
            return false;//待定默认值不会走
        } else if (1==LoginStatus.getInstance().getCurrentLoginStatus()) {
            new BackOnLineLogin().onLineLogin();
            return false;
        }
        return true;
    }



    /**
     * STATUS_IDLE = 0 ;  轨迹处于空闲
     * STATUS_RUNNING = 1;  轨迹处于正在运行
     */
    private void updateTrackStatus() {

        // Only status 1 leads to an update; any other status returns without touching the
        // database.
        int current_track_status = TrackStatusManager.getInstance().getCurrent_track_status();
        TrackStatusManager.getInstance().getTrackPattern();

        if (current_track_status == 1) {

            try {
                //检测是否跨天，如果跨天则结束本次更新
                if (checkTrack()) {
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                MZLog.MZStabilityLog("跨天检测：" + e.getMessage());
            }

            TrackDataBase trackDataBase = TrackStatusManager.getInstance().getTrackDataBaseMain();

            String user_phone_num = UserManager.getInstance().getXhUser().getUser_phone_num();

            String trackCreateTime = trackDataBase != null ? trackDataBase.getTrackCreateTime() : null;


            //now  当前时间轨迹创建时间
            if (trackDataBase != null && !TextUtils.isEmpty(user_phone_num) && !TextUtils.isEmpty(trackCreateTime)) {

                TrackBean trackBean = trackDataBase.queryTrackByCreateTime(user_phone_num, trackCreateTime);
                // Track start times are parsed as fourteen digits of year to second; an empty
                // start time leaves date null and skips the update.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                Date date = null;
                try {
                    if (TextUtils.isEmpty(trackBean.getStartTime())) {
                        date = null;
                    } else {
                        date = simpleDateFormat.parse(trackBean.getStartTime());
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (date != null) {

                    long startTimeLong = date.getTime(); //轨迹开始时间
                    long endTimeLong = System.currentTimeMillis();
                    // Integer division truncates, e.g. start 1,000,000 ms and now 1,090,500 ms
                    // gives 90 seconds.
                    long xh_time_sum = (endTimeLong - startTimeLong) / 1000L;//轨迹持续多少秒
                    double trackDistance = trackBean.getTrackDistance();


                    MZLog.MZStabilityLog("trackCreateTime->" + trackCreateTime + "   endTimeLong->" + endTimeLong
                            + "   TrackDistance->" + trackDistance + "   xh_time_sum->" + xh_time_sum);

                    // Writes the current time, the stored distance and the elapsed seconds back to
                    // the running track.
                    trackDataBase.updateData(DateUtils.getDateTimeNow(5, endTimeLong), trackDistance, xh_time_sum);

                }


            }

        }
    }



    //判断轨迹记录创建当天的  trackCreateTime   的时间跟系统时间相比较，如果跨天了则返回true，并按设置停止轨迹记录

    private boolean checkTrack(){

        // Compares the first eight characters of the track creation time with today's date in the
        // same yyyyMMdd shape; a shorter string makes substring throw, which updateTrackStatus
        // catches.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String trackCreateTime = TrackManager.getInstance().trackDataBase.getTrackCreateTime();

        if (trackCreateTime != null && !TextUtils.isEmpty(trackCreateTime)) {
            String currentDate = simpleDateFormat.format(System.currentTimeMillis());

            if (currentDate != null && !TextUtils.isEmpty(currentDate)) {
                String trackDate = trackCreateTime.substring(0, 8);

                MZLog.MZStabilityLog("checkTrack currentDate->" + currentDate + "    trackCreateTime->" + trackDate);

                // 跨天
                if (!TextUtils.isEmpty(currentDate)) {
                    // Returns true on any date mismatch, even when no XHMainActivity is shown, so
                    // that round's track update is skipped.
                    if (!trackDate.equals(currentDate)) {

                        Activity activity = MapzoneApplication.getInstance().getShowActivity();

                        if (activity instanceof XHMainActivity) {

                            int trackSettingPattern = Integer.valueOf(MapzoneConfig.getInstance().getIntValue("track_setting_pattern", 0));

                            MZLog.MZStabilityLog("checkTrack: trackSettingPattern->" + trackSettingPattern);

                            // Only pattern 0, also the default when unset, closes the track
                            // service; other patterns keep recording.
                            if (trackSettingPattern == 0) {
                                ((XHMainActivity) activity).closeTrackService();
                            }
                        }
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
