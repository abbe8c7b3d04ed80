/*
 * Gets one acceptable position fix for GrayscaleUpdateHelper and reports it back. onCreate
 * publishes the static instance, goes foreground on Android O and later, and schedules a
 * two-minute timeout message; onStartCommand subscribes to GpsLocationProvider. locationChanged
 * accepts only fixes inside a fixed longitude/latitude box with speed from 0 up to 40 and accuracy
 * under 400. It saves each accepted fix to MapzoneConfig and schedules a message five seconds
 * later. The first message handled releases the provider and passes the fix, or null, to
 * onLocationFinished, which stops this service.
 */
package com.dradavo.update.grauscaleupdate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dradavo.update.R;
import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.utils.MapzoneConfig;

public class UpdateLocationService extends Service implements MzLocationCallBack {

    private final IBinder mBinder =  new GPSServiceBinder();
    private GpsLocationProvider gpsLocationProvider;
    public static UpdateLocationService instance;

    /**
     * Set by the first message handled, so later messages, such as the two-minute timeout after an
     * accepted fix, and later fixes are ignored; a new service instance starts again at false.
     */
    private boolean isExcuteUpdate =false;
    /**
     * Holds the latest accepted fix. It stays null if none is accepted before the timeout, and the
     * helper then uses the saved position.
     */
    public Location mLocation;

    /**
     * Any message triggers the report, whatever its what value. The no-argument Handler uses the
     * looper of the thread that creates the service.
     */
    public Handler updateHandler =new  Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.e("GrayscaleUpdateManger", "handleMessage");
            if(gpsLocationProvider !=null){
                gpsLocationProvider.unRegisterCallBack();
                gpsLocationProvider.stopLocationProvider();
                gpsLocationProvider =null;
            }
            if(isExcuteUpdate){
                return;
            }
            isExcuteUpdate =true;
            if(mLocation !=null){
                GrayscaleUpdateHelper.getInstance().onLocationFinished(mLocation);
            }else{
                GrayscaleUpdateHelper.getInstance().onLocationFinished(null);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return  mBinder;
    }

    public class GPSServiceBinder extends Binder {
        public UpdateLocationService getService() {
            // 返回GPSService对象
            return UpdateLocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("GrayscaleUpdateManger", "onCreate");
        instance =this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundService();
        }
        // 2*60*1000 = 120000 ms; this timeout makes sure the helper is told even when no fix
        // passes the filters.
        updateHandler.sendEmptyMessageDelayed(1,2*60*1000);
    }

    public static UpdateLocationService getInstanse() {
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("GrayscaleUpdateManger", "onStartCommand");
        // Every start command initialises the provider again and registers the callback again.
        initLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reuses the existing provider if there is one and reinitialises it; otherwise it gets one
     * from GpsLocationProvider.getInstance.
     */
    public void initLocation() {
        if (gpsLocationProvider == null) {
            Log.e("GrayscaleUpdateManger", "gpsLocationProvider null");
            gpsLocationProvider = GpsLocationProvider.getInstance(this);
            gpsLocationProvider.initProvider();
        }else{
            gpsLocationProvider.initProvider();
        }
        gpsLocationProvider.registerCallBack(this);
        Log.e("GrayscaleUpdateManger", "initLocation");
    }

    //设置前台
    private void setForegroundService() {
        Log.e("GrayscaleUpdateManger", "setForegroundService");
        String channelID = "update";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel =
                    new NotificationChannel(channelID, getString(R.string.app_name) + "更新服务",
                            NotificationManager.IMPORTANCE_MIN);
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.enableVibration(false);
            mNM.createNotificationChannel(channel);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelID);

            mBuilder.setVibrate(null);
            mBuilder.setVibrate(new long[]{0});
            mBuilder.setSound(null);
            mBuilder.setLights(0, 0, 0);

            // 7000 is the ID of the foreground notification. Calling this from onCreate meets the
            // need to go foreground soon after startForegroundService.
            startForeground(7000, mBuilder.build());
        }
        Log.e("GrayscaleUpdateManger", "startForeground");
    }

    @Override
    public void locationChanged(Location location) {

        // Fixes that arrive after the report has gone out are dropped without being stored.
        if(isExcuteUpdate){
            return;
        }
        Log.e("GrayscaleUpdateManger", "location: " + location.getLongitude() + "    " + location.getLatitude() + "   " + location.getProvider());
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        Log.e("GrayscaleUpdateManger", "location: " + longitude + "    " + latitude + "   " + location.getProvider());
        if (!withTheScopeOfChina(longitude, latitude)) {
            return;
        }
        float speed = location.getSpeed();
        float accuracy = location.getAccuracy();
        Log.e("GrayscaleUpdateManger", "speed: " + speed + "    accuracy" + accuracy);
        // Speed 12 with accuracy 30 passes. Speed 45, accuracy 400 or a negative speed each fails
        // the filter.
        if (!(speed < 40f && speed >= 0f && accuracy < 400f)) {
            return;
        }

        //发送消息。。关闭定位。。上传


        Log.e("GrayscaleUpdateManger", "locations.add(location): " + longitude + "    " + latitude + "   " + location.getProvider());
        this.mLocation =location;
        // Saved as "longitude:latitude", the format onLocationFinished reads back when it gets
        // null.
        String value =location.getLongitude()+":"+location.getLatitude();
        MapzoneConfig.getInstance().putString(GrayScaleUpdateStrings.UPDATE_LOCATION, value);
        // Each accepted fix schedules another message 5000 ms later. The first to run reports
        // mLocation, which may already hold a newer accepted fix; the rest see the flag and
        // return.
        updateHandler.sendEmptyMessageDelayed(1,5*1000);
    }


    @Override
    public void gpsStatusChanged(int event, int svCount) {

    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        Log.e("GrayscaleUpdateManger", "onProviderEnabled: ");
        // Re-subscribes when a provider becomes enabled, since the earlier registration may not
        // have produced fixes.
        initLocation();
    }

    @Override
    public void onDestroy() {
        // Clearing pending messages stops the timeout or a delayed report from running after the
        // service is stopped.
        updateHandler.removeCallbacksAndMessages(null);
        if(gpsLocationProvider !=null){
            gpsLocationProvider.unRegisterCallBack();
            gpsLocationProvider.stopLocationProvider();
            gpsLocationProvider =null;
        }
        // Clears the static reference only if it still points at this instance, so a newer
        // instance is left in place.
        if(instance ==this){
            instance =null;
        }
        super.onDestroy();
    }

    @Override
    public void onProviderDisabled(String s) {
        Log.e("GPSstatus", "onProviderDisabled: ");
    }


    //GPS是否开启
    public boolean gpsIsOpen(Context context) {
        // True if either the GPS provider or the network provider is enabled; false when
        // LocationManager is unavailable.
        boolean isOpen = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
            //通过GPS定位
            isOpen =locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)||locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return isOpen;
    }


    //判断经纬度是否在中国范围内
    private boolean withTheScopeOfChina(double longitude, double latitude) {

        // The bounds are inclusive: longitude 116.4 with latitude 39.9 is inside, and longitude
        // 140 is outside.
        if (longitude < 73.635679 || longitude > 135.744953
                || latitude < 4.021766 || latitude > 53.684336) {
            return false;
        } else {
            return true;
        }
    }


}
