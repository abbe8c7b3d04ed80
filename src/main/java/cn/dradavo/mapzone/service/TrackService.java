/*
 * Runs GPS track recording as an Android service. onStartCommand registers a screen on/off
 * receiver, hooks the service into GpsLocationProvider as its location callback and, unless the
 * run is being continued, starts the TrackManager track on a background thread. Each fix then goes
 * through locationChanged: network fixes are rejected, GPS fixes become saved TrackPoints, a
 * GpsMessageEvent status code is posted, the map is redrawn while the screen is on, and
 * TrackListeners are told. A notification built in onCreate keeps the service in the foreground on
 * Android 8 and later, and onDestroy clears the saved track flags, stops the track and removes the
 * notification.
 */
package cn.dradavo.mapzone.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.gpsstatus.GpsMessageEvent;
import cn.dradavo.mapzone.listen.TrackListener;

import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述：轨迹定位服务
 */

public class TrackService extends Service implements MzLocationCallBack {

    /**
     * Returned from onBind so that bound clients can reach this service through getService.
     */
    private final IBinder mBinder = new GPSServiceBinder();
    private GpsLocationProvider gpsLocationProvider;
    private TrackManager track;
    /**
     * Set to the running service in onCreate and read through getInstanse.
     */
    public static TrackService instanse;
    private NotificationManager notificationManager;
    private RemoteViews remoteView;
    private NotificationCompat.Builder builder;
    /**
     * Epoch milliseconds of the track start, set by startGpsRecord and read by the notification
     * handler.
     */
    private long startTime;
    /**
     * Last status code posted on EventBus. It stays -1 until the first code is set, and it is
     * posted again when a point is rejected for any reason other than low accuracy.
     */
    private int lastEventCode = -1;

    public TrackService() {
        super();
    }

    /**
     * When the flag is true, the provider is neither set up nor registered, so no fixes arrive
     * here; only startTime is refreshed. When it is false, registration is repeated on every call.
     */
    public void initLocation(boolean isStartTrackCardsService) {
    	MZLog.MZStabilityLog("TrackService->initLocation");
        if (!isStartTrackCardsService) {
            if (gpsLocationProvider == null) {
                //通过单例模式，获取唯一GpsLocationProvider对象
                gpsLocationProvider = GpsLocationProvider.getInstance(this);
                gpsLocationProvider.initProvider();
            }
            //注册定位监听返回接口,注册后,才可以通过locationChanged接收GPS定位信息
            gpsLocationProvider.registerCallBack(this);
        }
        startGpsRecord();
    }

    // 启动记录 GPS
    private void startGpsRecord() {
    	MZLog.MZStabilityLog("TrackService->startGpsRecord");
        // Empty or "0" start times give the current time, and a start time that fails to parse
        // gives 0.
        startTime = transStringtoLong(TrackManager.getInstance().getStartTime());
    }

    // 退出Service
    public void endService() {
    	MZLog.MZStabilityLog("TrackService->endService");
        if (track != null) {
            track.stopTrack();
            track = null;
        }
        if (gpsLocationProvider != null) {
            gpsLocationProvider.unRegisterCallBack(this);
        }
    }

    private void setForegroundService() {
    	MZLog.MZStabilityLog("TrackService->setForegroundService");
        // Id 2000 is shared with the handler's notify and with cancel in onDestroy. The builder
        // must already exist, so createNotification runs first.
        startForeground(2000, builder.build());
    }

    public static TrackService getInstanse() {
        return instanse;
    }

    @Override
    public void onCreate() {
    	MZLog.MZStabilityLog("TrackService->onCreate");
        new TryRunMethod(this) {

            @Override
            public void run_try(Context activity) throws Exception {
                // The manager must be set before createNotification, because
                // createNotificationChannel uses it.
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                instanse = TrackService.this;
                builder = createNotification();
                // Below Android 8 the service is not put in the foreground here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setForegroundService();
                }
            }
        };
    }


    private NotificationCompat.Builder createNotification() {
    	MZLog.MZStabilityLog("TrackService->createNotification");
        // Kept in a field so that other code can change the bar's views through getRemoteViews.
        remoteView = new RemoteViews(getPackageName(), R.layout.track_notification_bar);
        //点击通知栏，跳转到应用首页。
        Intent intent = new Intent(this, MapzoneApplication.getInstance().getMainActivityClass());
        intent.setAction("OPEN_FROM_NOTICE_BAR");
        // 设置点击事件
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later the channel must exist before posting, and it uses the same
            // id "zmngj" as the builder below.
            createNotificationChannel();
        }
        builder = new NotificationCompat.Builder(this, "zmngj");
        // 构造builder对象
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContent(remoteView)
                .setTicker("轨迹通知栏启动")
                // 通知栏不会被清除
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        // The vibration pattern ends as a single 0 ms entry, with no sound and lights off, so
        // refreshes of the ongoing notification stay silent.
        builder.setVibrate(null);
        builder.setVibrate(new long[]{0});
        builder.setSound(null);
        builder.setLights(0, 0, 0);
        return builder;
    }

    private void createNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(
                "zmngj",
                getString(R.string.app_name) + "轨迹服务",
                NotificationManager.IMPORTANCE_MIN);
        notificationChannel.setSound(null, null);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(false);

        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * These getters let other code edit the bar layout or builder and then re-post it under id
     * 2000.
     */
    public RemoteViews getRemoteViews() {
        return remoteView;
    }

    public NotificationCompat.Builder getNotificationBuild() {
        return builder;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	MZLog.MZStabilityLog("TrackService->onStartCommand");
        //注册监听服务
        if (mScreenReceiver == null) {
            mScreenReceiver = new ScreenBroadcastReceiver();
            initScreenReceiver();
        }
        // A null intent, as on a restart, counts as false for both extras.
        initLocation(intent != null && intent.getBooleanExtra("isStartTrackCardsService", false));
        boolean isContinue = intent != null && intent.getBooleanExtra("isContinue", false);
        // Fixes that arrive before this assignment are dropped by the null check in
        // locationChanged. startTrack runs on the shared thread pool so that it stays off the main
        // thread, while a continued run keeps the existing track without calling startTrack.
        track = TrackManager.getInstance();
        if (!isContinue) {
        	AsyncTask.THREAD_POOL_EXECUTOR.execute(()->{
        		track.startTrack();
        	});
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private ScreenBroadcastReceiver mScreenReceiver;

    private void initScreenReceiver() {
    	MZLog.MZStabilityLog("TrackService->initScreenReceiver");
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        //注册监听
        registerReceiver(mScreenReceiver, screenFilter);
    }

    public void stopScreenStateUpdate() {
    	MZLog.MZStabilityLog("TrackService->stopScreenStateUpdate");
        // This is called from onDestroy and needs the receiver to have been registered by
        // onStartCommand, because unregisterReceiver throws for a receiver that is not registered.
        unregisterReceiver(mScreenReceiver);
    }

    /**
     * Starts true, so drawing is on until the first screen-off broadcast arrives.
     */
    private boolean screenForDrawTrack = true;

    @Override
    public void locationChanged(Location location) {
        // Fixes are ignored before onStartCommand sets track and after endService clears it.
        if (track != null) {
            Log.e("GPS状态", "TrackService，轨迹记录中 : "+location.getProvider()+"  location位置 x:" + location.getLongitude() + " y:" +location.getLatitude() + " 精度：" +location.getAccuracy());
            MZLog.MZStabilityLog("TrackService，轨迹记录中 : "+location.getProvider()+"  location位置 x:" + location.getLongitude() + " y:" +location.getLatitude() + " 精度：" +location.getAccuracy());
            // Network fixes are never recorded; they only post code 31.
            if(location.getProvider().equals("network")) {
                lastEventCode = 31;
                EventBus.getDefault().post(new GpsMessageEvent(lastEventCode));
                return;
            }
            // addPoint returns null for a rejected fix and leaves the reason in
            // addPointErrorString.
            TrackPoint trackPoint = track.addPoint(location);

            if(trackPoint == null) {
                MZLog.MZStabilityLog("TrackService->trackPoint == null");
                // A reason containing "GPS精度过低" posts 32. Any other rejection re-posts
                // lastEventCode, for example 34 after an accepted point, or -1 if no code was set
                // yet.
                if(track.addPointErrorString.toString().contains("GPS精度过低")){
                    lastEventCode = 32;
                    EventBus.getDefault().post(new GpsMessageEvent(lastEventCode));
                }else{
                    EventBus.getDefault().post(new GpsMessageEvent(lastEventCode));
                }
                return;
            }
            if (trackPoint != null) {
                // The point is saved before 34 is posted, and the map redraw is skipped while the
                // screen is off.
                track.saveTrackPoint(trackPoint);
                lastEventCode = 34;
                EventBus.getDefault().post(new GpsMessageEvent(lastEventCode));
                if (screenForDrawTrack) {
                    MapzoneApplication.getInstance().getMainMapControl().refreshAll();
                }
            }
            // Listeners hear only about accepted points, because every rejection returns earlier.
            onTrackStatusListener(location, trackPoint);
        }
    }

    /**
     * Follows the same steps as locationChanged but does not notify TrackListeners. It is public
     * so that callers can feed fixes in directly.
     */
    public void continueLocationChanged(Location location) {
        if (track != null) {
            Log.e("GPS状态", "TrackService，轨迹记录中 : "+location.getProvider()+"  location位置 x:" + location.getLongitude() + " y:" +location.getLatitude() + " 精度：" +location.getAccuracy());
            MZLog.MZStabilityLog("TrackService，轨迹记录中 : "+location.getProvider()+"  location位置 x:" + location.getLongitude() + " y:" +location.getLatitude() + " 精度：" +location.getAccuracy());
            if(location.getProvider().equals("network")) {
                lastEventCode = 31;
                EventBus.getDefault().post(new GpsMessageEvent(lastEventCode));
                return;
            }
            TrackPoint trackPoint = track.addPoint(location);

            if(trackPoint == null) {
                MZLog.MZStabilityLog("TrackService->trackPoint == null");
                if(track.addPointErrorString.toString().contains("GPS精度过低")){
                    lastEventCode = 32;
                    EventBus.getDefault().post(new GpsMessageEvent(lastEventCode));
                }else{
                    EventBus.getDefault().post(new GpsMessageEvent(lastEventCode));
                }
                return;
            }
            if (trackPoint != null) {
                track.saveTrackPoint(trackPoint);
                lastEventCode = 34;
                EventBus.getDefault().post(new GpsMessageEvent(lastEventCode));
                if (screenForDrawTrack) {
                    MapzoneApplication.getInstance().getMainMapControl().refreshAll();
                }
            }
        }
    }


    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        /**
         * Holds the action of the latest broadcast received.
         */
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 开屏打开绘制轨迹
                screenForDrawTrack = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                //熄屏停止绘制
                screenForDrawTrack = false;
            }
        }
    }

    private void onTrackStatusListener(Location location,
                                       TrackPoint trackPoint) {
        // The list is fetched from the application on each call, and a null list is skipped.
        List<TrackListener> trackListeners = MapzoneApplication.getInstance().getTrackListeners();
        if (trackListeners != null) {
            for (TrackListener trackListener : trackListeners) {
                trackListener.onTrackStatusChanged(location, trackPoint);
            }
        }
    }

    private void registerNotificationBar() {


    }

    /**
     * Throttles notification refreshes. With lastTime at 1000, a message at 1040 is dropped and
     * one at 1051 refreshes. Because lastTime starts at 0, the first message always passes.
     */
    private MzHandler mHandler = new MzHandler(null) {

        long currentTime = 0;
        long lastTime = 0;

        @Override
        public void handleMessage_try(Message m) throws Exception {

            currentTime = System.currentTimeMillis();

            // 限制刷新频率，两次刷新间隔需超过50毫秒
            if ((currentTime - lastTime) > 50) {
                setContext(TrackService.this);
                setActionInfo("刷新轨迹通知栏");

                long during = currentTime - startTime;
                if (remoteView != null) {
                    // Re-posts under id 2000, replacing the foreground notification with the
                    // builder's current content.
                    notificationManager.notify(2000, builder.build());
                }
                lastTime = currentTime;
            }
        }

    };

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
    	MZLog.MZStabilityLog("TrackService->onDestroy");
        // Clears the saved open flag and creation time so that the track is no longer recorded as
        // open.
        MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
        MapzoneConfig.getInstance().putString("TRACKCREATETIME", "");
        endService();
        stopScreenStateUpdate();
        //消除通知
        notificationManager.cancel(2000);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void gpsStatusChanged(int gpsStatusEvent, int status) {

    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public class GPSServiceBinder extends Binder {
        public TrackService getService() {
            return TrackService.this;
        }
    }

    private final String TAG = "TrackService";

    /**
     * Strings containing "-" are parsed as yyyy-MM-dd_HH-mm-ss and all others as yyyyMMddHHmmss,
     * both in the default time zone. On a ParseException the result stays 0.
     */
    private long transStringtoLong(String timeText) {
        if(TextUtils.isEmpty(timeText) || timeText.equals("0")){
            return System.currentTimeMillis();
        }
        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        if (timeText.contains("-")) {
            formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        }
        Date dt2 = null;
        long lTime = 0;
        try {
            dt2 = formatter.parse(timeText);
            lTime = dt2.getTime();
        } catch (ParseException e) {
            Log.e(TAG, "ParseException:" + e.getMessage());
        }
        return lTime;
    }

    /**
     * Hours do not wrap at 24. For example, 3,725,000 ms gives hours 1, minutes 125000/60000=2 and
     * seconds 5000/1000=5, which formats as "01:02:05".
     */
    public String formatDuring(long during) {
        StringBuffer buffer = new StringBuffer();
        // 计算时间差: 时,分,秒
        int hours = (int) Math.floor(during / 3600 / 1000);
        long minutes = (during % 3600000) / 60000;
        long seconds = during % 60000 / 1000;
        if (hours < 10)
            buffer.append("0");
        buffer.append(hours).append(":");
        if (minutes < 10)
            buffer.append("0");
        buffer.append(minutes).append(":");
        if (seconds < 10)
            buffer.append("0");
        buffer.append(seconds);
        return buffer.toString();
    }
}
