/*
 * Runs a bound Android service that starts GPS updates from the system LocationManager as soon as
 * it is created, keeps the latest fix, and passes each fix and each satellite count to the
 * registered LocationCallBack objects. A client binds, gets this instance through
 * LocalBinder.getService, and then registers callbacks. The isLocation flag records whether
 * updates are requested, and pauseLocation, resumeLocation and startLocation switch it. onDestroy
 * calls closeGPS to remove both listeners. initLocation, which onCreate runs, must come before any
 * method that uses mLocationManager.
 */
package main.com.mapzone_utils_camera;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;

public class LocationService extends Service implements LocationListener {

    private LocationManager mLocationManager;
    /**
     * Both thresholds stay 0 here, so requestLocationUpdates is given no time or distance limit
     * between updates.
     */
    private long mLocationUpdateMinTime = 0;//GPS信息搜集的时间间隔
    private float mLocationUpdateMinDistance = 0.f;//GPS信息搜集的距离间隔
    /**
     * Set true only after a request succeeds; startLocation reads it to avoid registering a second
     * time.
     */
    private boolean isLocation;// 是否获取位置信息

    /**
     * The last fix passed to onLocationChanged; it stays null until the first fix arrives.
     */
    private Location mLocation;
    /**
     * Registration checks contains first, so the same callback (by equals) is added only once.
     */
    private final ArrayList<LocationCallBack> callBackList = new ArrayList<>();

    private final IBinder mBinder = new LocalBinder();// 内部类的实例用来返回service类

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is cached before callbacks run, so a callback that calls getLastKnownLocation
        // sees this fix.
        mLocation = location;
        for (LocationCallBack locationCallBackListener : callBackList) {
            locationCallBackListener.locationChanged(mLocation);
        }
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



    /**
     * Returned from onBind so that a client in the same process can reach the running service
     * object directly.
     */
    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    //onUnbind()是在service与client完全解除绑定时被回调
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
        // Updates start on creation, so binding the service is enough to begin GPS requests.
        initLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Both listeners are removed before super.onDestroy so the LocationManager stops calling
        // into the destroyed service.
        closeGPS();
        super.onDestroy();
    }

    /**
     * Every other method that uses mLocationManager relies on this having run.
     */
    public void initLocation() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        startLocationProvider();
    }

    /**
     * 开启GPS信息的获取
     */
    public boolean startLocationProvider() {
        // A missing location permission throws SecurityException, which sets the flag false and
        // returns false.
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mLocationUpdateMinTime, mLocationUpdateMinDistance, this);
            mLocationManager.addGpsStatusListener(gpsStatusListener);
            isLocation = true;// 设置已经开启
            return isLocation;
        } catch (SecurityException se) {
            isLocation = false;
        }
        return false;
    }

    /**
     * Resumes only when the flag is false, so repeated calls do not register the listeners twice.
     */
    public synchronized void startLocation() {
        if (!isLocation()) {
            resumeLocation();
        }
    }

    /**
     * Returns null when the permission check throws SecurityException.
     */
    public GpsStatus getGpsStatus() {
        GpsStatus gpsStatus = null;
        try {
            gpsStatus = mLocationManager.getGpsStatus(null);
        } catch (SecurityException se) {
            // 没有Android.permisson.ACCESS_FINE_LOCATION权限
        }
        return gpsStatus;
    }

    /**
     * 暂停GPS信息的获取
     */
    public synchronized void pauseLocation() {
        mLocationManager.removeGpsStatusListener(gpsStatusListener);// 移除GPS状态信息监听
        try {
            mLocationManager.removeUpdates(this);
        } catch (SecurityException se) {

        }
        // The flag is cleared even when removeUpdates threw.
        isLocation = false;// 设置已经停止
    }

    /**
     * 继续GPS信息的获取
     */
    public synchronized void resumeLocation() {
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    mLocationUpdateMinTime,
                    mLocationUpdateMinDistance, this);
            mLocationManager.addGpsStatusListener(gpsStatusListener);// 添加GPS状态信息监听
            isLocation = true;// 设置已经开启（不一定存在GPS信息）
        } catch (SecurityException se) {
            // 没有Android.permisson.ACCESS_FINE_LOCATION权限
        }
    }




    /**
     * The null check lets this run before initLocation. It returns false only when removal throws
     * something other than the SecurityException caught around removeUpdates.
     */
    public boolean closeGPS() {
        boolean bool = true;
        try {
            if (mLocationManager != null) {
                try{
                mLocationManager.removeUpdates(this);
                }catch (SecurityException se){

                }
                mLocationManager.removeGpsStatusListener(gpsStatusListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        }
        return bool;
    }

    /**
     * 判断GPS信息是否获取
     *
     * @return
     */
    public synchronized boolean isLocation() {
        return isLocation;
    }


    /**
     * Unlike pauseLocation, this stops location updates but leaves the GPS status listener
     * registered, so satellite callbacks keep coming.
     */
    public void closeLocation() {
        isLocation = false;
        try {
            mLocationManager.removeUpdates(this);
        } catch (SecurityException se) {

        }
    }

    /**
     * 判断GPS是否已经打开了
     *
     * @return
     */
    public synchronized boolean gpsIsOpen() {
        return mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    /**
     * 判断GPS是否已经打开了
     *
     * @return
     */
    public synchronized static boolean gpsIsOpen(Context context) {
        // Static form for callers without a bound service; it asks the system LocationManager
        // obtained from the given context.
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }



    /**
     * Same rules as registerCallBack: null and duplicates are ignored, but this method is not
     * synchronized.
     */
    public void registerGPSChangeListen(LocationCallBack locationCallBackListener) {
        if (locationCallBackListener != null) {
            if (!callBackList.contains(locationCallBackListener)) {
                callBackList.add(locationCallBackListener);
            }
        }
    }

    public void unRegisterGPSChangeListen(LocationCallBack locationCallBackListener) {
        this.unRegisterCallBack(locationCallBackListener);
    }

    public Location getCurrentGPSLoction() {
        return getLastKnownLocation();
    }

    /**
     * 获取最后一次GPS定位信息，经度/纬度等等
     * 可能会为 null。
     *
     * @return
     */
    public synchronized Location getLastKnownLocation() {
        return mLocation;
    }

    /**
     * Returns true when there is nothing to remove (null or absent); otherwise returns the result
     * of remove.
     */
    public synchronized boolean unRegisterCallBack(LocationCallBack callBack) {
        if (callBack == null || !callBackList.contains(callBack)) {
            return true;
        }
        return callBackList.remove(callBack);
    }

    public synchronized void registerCallBack(LocationCallBack callBack) {
        if (callBack != null && !callBackList.contains(callBack)) {
            callBackList.add(callBack);
        }
    }

    /**
     * GPS状态信息监听
     */
    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Only satellite status events are handled; every other event is ignored.
            switch (event) {
                /**
                 * 卫星状态改变
                 */
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // 获取当前状态
                    GpsStatus gpsStatus = getGpsStatus();
                    // 获取卫星颗数的默认最大值
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    // 创建一个迭代器保存所有卫星
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    int count = 0;
                    int inFixCount = 0;
                    // The count <= maxSatellites test allows at most maxSatellites + 1 steps; for
                    // example, with a maximum of 3 and 5 satellites listed, count ends at 4.
                    while (iters.hasNext() && count <= maxSatellites) {
                        if (iters.next().usedInFix()) {
                            inFixCount++;
                        }
                        count++;
                    }
                    // Each callback gets the number counted and the number used in the fix; for
                    // example, 4 counted with 2 used gives gpsStatusChanged(4, 2).
                    for (LocationCallBack locationCallBackListener : callBackList) {
                        locationCallBackListener.gpsStatusChanged(count, inFixCount);
                    }
                    break;
            }
        }
    };


    /**
     * Implemented by clients; both methods are called from the service's listener callbacks.
     */
    public interface LocationCallBack {
        public void locationChanged(Location location);

        public void gpsStatusChanged(int count, int inFixCount);
    }

}
