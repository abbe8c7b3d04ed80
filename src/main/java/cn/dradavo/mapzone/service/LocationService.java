/*
 * Runs an Android service that owns the GPS location provider and passes each provider callback on
 * to registered listeners. onCreate makes the service foreground on Android O and later, then
 * initLocation starts the provider and registers the service as its callback. onDestroy undoes
 * both and cancels notification 2000. Clients get the instance through LocalBinder, either by a
 * normal bind or, on O and later, through the static ServiceConnection that onStartCommand calls
 * directly. The ILocationService methods mostly delegate to the provider.
 */
package cn.dradavo.mapzone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.Interface.IGpsProvider;
import com.calvira.dradavo.Interface.ILocationService;
import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.error.TryRunMethod;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.notify.NotifyManager;

public class LocationService extends Service implements MzLocationCallBack, ILocationService {
    private final IBinder mBinder = new LocalBinder();
    private GpsLocationProvider gpsLocationProvider;

    /**
     * Static so it can be set before the service instance exists; onStartCommand reads it on every
     * start.
     */
    public static void setmConnection(ServiceConnection mConnection) {
        LocationService.mConnection = mConnection;
    }

    private static ServiceConnection mConnection;
    private boolean isFirstStart = false;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Listeners that receive the forwarded provider callbacks; registration skips a listener
     * already in the list, so each gets every event once.
     */
    private ArrayList<MzLocationCallBack> mzlocationCallBack = new ArrayList<>();

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isFirstStart = true;
        // On Android O and later a started service must call startForeground promptly, so this
        // runs before the provider is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundService();
        }
        initLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Hands the binder to the stored connection with a null component name, without any
            // bindService call. This repeats on every start command, so the connection can be
            // notified more than once.
            if (mConnection != null) {
                mConnection.onServiceConnected(null, mBinder);
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are cleared before the provider stops, so any callback arriving in between
        // reaches no one.
        if (mzlocationCallBack != null) {
            mzlocationCallBack.clear();
        }
        if (gpsLocationProvider != null) {
            gpsLocationProvider.stopLocationProvider();
            gpsLocationProvider.unRegisterCallBack(this);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id as startForeground uses, so this removes the foreground notification.
        notificationManager.cancel(2000);
    }

    public void initLocation() {
        // A second call stops the running provider before starting it again.
        if (gpsLocationProvider == null) {
            gpsLocationProvider = GpsLocationProvider.getInstance(this);
        } else {
            gpsLocationProvider.stopLocationProvider();
        }
        gpsLocationProvider.initProvider();
        gpsLocationProvider.registerCallBack(this);
    }


    private void setForegroundService() {
        Notification notification = NotifyManager.createLocationNotification(this);
        startForeground(2000, notification);
    }


    @Override
    public synchronized void startLocation() {
        // 未在定位时才恢复定位
        if (!gpsLocationProvider.isLocation()) {
            resumeLocation();
        }
    }

    @Override
    public synchronized void pauseLocation() {
        gpsLocationProvider.stopLocationProvider();
    }

    @Override
    public synchronized void resumeLocation() {
        gpsLocationProvider.initProvider();
    }

    @Override
    public boolean closeGPS() {
        return gpsLocationProvider.closeGPS();
    }

    @Override
    public synchronized boolean isLocation() {
        return gpsLocationProvider.isLocation();
    }

    @Override
    public synchronized Location getLocation() {
        Location location = gpsLocationProvider.getLastKnownLocation();
        return location;
    }

    @Override
    public void closeLocation() {
        gpsLocationProvider.closeLocation();
    }

    @Override
    public synchronized boolean gpsIsOpen() {
        return gpsLocationProvider.isProviderEnabled();
    }

    @Override
    public synchronized boolean gpsIsOpen(Context context) {
        // Asks Utils with the caller's context rather than the provider, unlike the no-argument
        // overload.
        return Utils.gpsIsOpen(context);
    }

    @Override
    public void registerGPSChangeListen(MzLocationCallBack mzlocationCallBack) {
        // contains uses equals, so a listener already in the list is not added again.
        if (this.mzlocationCallBack != null && !this.mzlocationCallBack.contains(mzlocationCallBack)) {
            this.mzlocationCallBack.add(mzlocationCallBack);
        }
    }

    @Override
    public void unRegisterGPSChangeListen(MzLocationCallBack mzlocationCallBack) {
        if (this.mzlocationCallBack != null && this.mzlocationCallBack.contains(mzlocationCallBack)) {
            this.mzlocationCallBack.remove(mzlocationCallBack);
        }
    }


    @Override
    public Location getCurrentGPSLoction() {
        return gpsLocationProvider.getLastKnownLocation();
    }

    //卫星，经度，纬度等信息
    @Override
    public GpsStatus getGpsStatus() {
        return gpsLocationProvider.getGpsStatus();
    }

    @Override
    public IGpsProvider getGpsLocationProvider() {
        return gpsLocationProvider;
    }

    @Override
    public void locationChanged(final Location location) {
        new TryRunMethod(this) {
            @Override
            public void run_try(Context mContext) throws Exception {
                // Iterates over a copy, so listeners may register or unregister during dispatch.
                // Each listener gets its own Location copy, so a change made by one is not seen by
                // the others.
                for (MzLocationCallBack mzCallBack : new ArrayList<>(mzlocationCallBack)) {
                    Location location1 = new Location(location);
                    mzCallBack.locationChanged(location1);
                }
            }
        };
    }

    @Override
    public void gpsStatusChanged(int event, int status) {
        // This and the loops below iterate the live list, so listeners must not register or
        // unregister from inside these callbacks.
        for (MzLocationCallBack mzCallBack : mzlocationCallBack) {
            mzCallBack.gpsStatusChanged(event, status);
        }
    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {
        for (MzLocationCallBack mzCallBack : mzlocationCallBack) {
            mzCallBack.gpsStatusNmeaChanged(timestamp, nmea);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        for (MzLocationCallBack mzCallBack : mzlocationCallBack) {
            mzCallBack.onStatusChanged(s, i, bundle);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        for (MzLocationCallBack mzCallBack : mzlocationCallBack) {
            mzCallBack.onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        for (MzLocationCallBack mzCallBack : mzlocationCallBack) {
            mzCallBack.onProviderDisabled(provider);
        }
    }

}
