/*
 * Bound background service that drives periodic work from a Handler that ticks every 90 seconds,
 * starting in onCreate. Each tick logs the real interval, refreshes ServerStatus from connectivity
 * plus a ping and updates the duration of a running track. When login status is not 1 and the
 * server is reachable, the tick also runs the XhLoopMessage heartbeat and the event and track
 * auto-uploads. A connectivity receiver is registered in onCreate and onRebind and removed in
 * onUnbind or onDestroy. Location fixes from the platform listener or from MzLocationCallBack are
 * filtered and passed on to the registered OnLocationChangedListeners.
 */
package com.zallabex.zmnmodule.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.NetworkUtils;
import com.zallabex.zmnmodule.helper.map_status.OnLocationChangedListener;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.server_status.ServerStatus;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.LoginStatus;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.receiver.ZmnReceriver;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.net.AutoUploadUtils;
import com.zallabex.zmnmodule.utils.net.MyLocationUploadTask;
import com.zallabex.zmnmodule.utils.net.PingUtils;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

public class ZmnLocationService extends ZmnService implements
        LocationListener, GpsStatus.Listener, MzLocationCallBack {


    private ZmnReceriver zmnReceriver = new ZmnReceriver();

    public void startPatrol() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity broadcasts feed ServerStatus through the listener added below. The receiver
        // is unregistered in onUnbind or onDestroy, and registered again in onRebind.
        registerReceiver(zmnReceriver, intentFilter);


        zmnReceriver.addConnectionChangedListener(ServerStatus.getInstance());

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "ZmnLocationService--启动轮询");

        // The first tick runs 90 s after creation; setting startTime here makes that tick log a
        // difference of about 90000 ms.
        saveTrackTimeHandler.sendEmptyMessageDelayed(0,90000);
        startTime = System.currentTimeMillis();
    }

    /**
     * Kept in registration order; duplicates are allowed and each copy is called.
     */
    private List<OnLocationChangedListener> locationChangedListeners = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        saveTrackTimeHandler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(zmnReceriver);
        } catch (IllegalArgumentException e) {
            // already unregistered in onUnbind
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        try {
            unregisterReceiver(zmnReceriver);
            // This shares a try block with unregisterReceiver, so if that call throws, the track
            // listener is not unregistered.
            MyLocationUploadTask.getInstance().unregisterTrackListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again, and onRebind is where the receiver is registered again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(zmnReceriver, intentFilter);
    }


    /**
     * Wall-clock time of the previous tick, used only for the logged interval.
     */
    long startTime = 0 ;
    /**
     * Number of ticks completed; it is logged before the increment, so the first tick logs 0.
     */
    int count = 0;

    /**
     * Built with the looper of the thread that constructs the service, which for a Service is the
     * main thread, so every tick runs there.
     */
    Handler saveTrackTimeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            long currentTimeMillis = System.currentTimeMillis();
            long diff = currentTimeMillis - startTime;
            startTime = currentTimeMillis;
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "ZmnLocationService轮询" + count + "次,相差时间： " + diff + "-------");
            checkNetStatus();
            updateTrackStatus();
            // isValidOnLineLoginStatus runs first and may start an online login as a side effect.
            // With 90 s ticks, the whole-minute throttle in XhLoopMessage (90 / 60 = 1) lets each
            // tick's heartbeat through.
            if(isValidOnLineLoginStatus() && ServerStatus.getInstance().isConnect()){
                XhLoopMessage.getAsyncMessage();
                AutoUploadUtils.autoUploadEvent();
                AutoUploadUtils.autoUploadTrack();
            }

            // Clearing any pending message 0 first keeps exactly one tick queued.
            saveTrackTimeHandler.removeMessages(0);
            saveTrackTimeHandler.sendEmptyMessageDelayed(0,90000);
            count ++ ;

        }
    };

    /**
     * Acts only while the track status is 1 and the main track database, user phone and track
     * create time are all present. It reloads the current track, parses its yyyyMMddHHmmss start
     * time and writes the current time, the unchanged distance and the seconds since start; a
     * start 10 minutes ago stores 600. An empty or unparseable start time leaves the record
     * untouched.
     */
    private void updateTrackStatus() {
        int current_track_status = TrackStatusManager.getInstance().getCurrent_track_status();
        if (current_track_status == 1) {
            TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();
            String user = UserManager.getInstance().getXhUser().getUser_phone_num();
            String currentTrackCreateTime = trackDataBaseMain == null ? null : trackDataBaseMain.getTrackCreateTime();

            if (trackDataBaseMain == null || TextUtils.isEmpty(user) || TextUtils.isEmpty(currentTrackCreateTime)) {
                return;
            }

            TrackBean trackBean = trackDataBaseMain.queryTrackByCreateTime(user, currentTrackCreateTime);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // This local Date shadows the startTime field, which is not touched here.
            Date startTime = null;
            try {
                if(!TextUtils.isEmpty(trackBean.getStartTime())) {
                    startTime = simpleDateFormat.parse(trackBean.getStartTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (startTime != null) {
                long start = startTime.getTime();
                long end = System.currentTimeMillis();
                //时间差
                long diff = (end - start) / 1000;
                trackDataBaseMain.updateData(DateUtils.getDateTimeNow(5, end), trackBean.getTrackDistance(), diff);
            }
        }
    }

    /**
     * Status 1, which XhLoopMessage also treats as blocking polls, starts an online login and
     * skips this tick's uploads, so a successful login only takes effect on a later tick.
     */
    private boolean isValidOnLineLoginStatus() {
        LoginStatus loginStatus = LoginStatus.getInstance();
        int currentLoginStatus = loginStatus.getCurrentLoginStatus();
        if (1 == currentLoginStatus) {
            //尝试在线登陆
            new BackOnLineLogin().onLineLogin();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Needs both a network type other than NETWORK_NO and a connected state. Only then is an
     * external site pinged and ServerStatus set from the result; otherwise ServerStatus is set to
     * false at once.
     */
    private void checkNetStatus() {
        boolean isConnectedWifi = NetworkUtils.getNetworkType() != NetworkUtils.NetworkType.NETWORK_NO;
        boolean isConnect = NetworkUtils.isConnected();
        if(isConnect && isConnectedWifi){
            //网络连接正常，再次判断是否可以访问服务器
                PingUtils.checkNetListener( "http://www.baidu.com",new PingUtils.NetPingResultListener() {
                    @Override
                    public void onPingResult(boolean isSuccess, String resultStr) {

                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + " ZmnLocationService-ping服务器：http://www.baidu.com：状态：" + isSuccess + ":结果:" + resultStr);
                        if (isSuccess) {
                            ServerStatus.getInstance().setConnect(true);
                        } else {
                            ServerStatus.getInstance().setConnect(false);
                        }
                    }
                });

        }else{
            ServerStatus.getInstance().setConnect(false);
        }
    }


    /**
     * Uses the same lazy single-binder logic as ZmnService.onBind, with the inherited binder
     * field, and also logs the binding thread's name.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(StringUtils.TAG, "bind = " + Thread.currentThread().getName());
        if (binder == null) {
            binder = new ZmnBinder(this);
        }
        return binder;
    }

    /**
     * Appends without a duplicate check, so adding the same listener twice makes it receive every
     * fix twice.
     */
    public void setLocationChangedListener(OnLocationChangedListener onLocationChangedListener) {
        this.locationChangedListeners.add(onLocationChangedListener);
    }

    /**
     * ArrayList.remove drops only the first matching occurrence.
     */
    public void removeLocationChangedListener(OnLocationChangedListener onLocationChangedListener) {
        this.locationChangedListeners.remove(onLocationChangedListener);
    }


    @Override
    public void onLocationChanged(Location location) {
        // Fixes from the platform LocationListener go through the same filter as
        // MzLocationCallBack fixes.
        locationChanged(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }

    @Override
    public void locationChanged(Location location) {
        if(location == null){
            return;
        }
        // Fixes with a latitude or longitude below 1 are dropped, which includes 0,0 and any
        // negative coordinate, such as a longitude of -73.9.
        if(location.getLatitude() < 1 || location.getLongitude() < 1 ){
            return;
        }
        for (OnLocationChangedListener o : locationChangedListeners) {
            o.onLocationChangedListener(location);
        }
    }

    @Override
    public void gpsStatusChanged(int gpsStatus, int satelliteCount) {

    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {

    }

    public boolean gpsIsOpen(Context context) {
        return Utils.gpsIsOpen(context);
    }


    /**
     * 获取用户手机号
     */
    public String getUserPhoneNum() {
        String user_phone_num = "noLogin";
        if(LoginSet.userLogin.isLogin()){
            user_phone_num = LoginSet.userLogin.getUser();
        }
        // When not logged in, or when the login user is empty, this falls back to last_login_phone
        // from the user_info preferences. If that is empty too, the result stays "noLogin" or the
        // empty login user.
        if(user_phone_num.equals("noLogin") || TextUtils.isEmpty(user_phone_num)){
            SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            if(sp != null){
                String default_phone = sp.getString("last_login_phone", "");
                if(!TextUtils.isEmpty(default_phone)){
                    user_phone_num = default_phone;
                }
            }
        }
        return user_phone_num;
    }

}
