/*
 * Feeds position fixes, provider state changes, satellite counts and raw NMEA sentences from
 * Android's LocationManager to registered MzLocationCallBack listeners. initProvider reads a
 * config flag and starts either GPS only or GPS plus network. Both location listeners keep the
 * best fix seen so far in mLocation, chosen by isBetterLocation, and then pass it to every
 * callback. A pending auto-fix set by startAutoFixGPS is used on the next fix to compute a static
 * longitude/latitude offset, which is stored in MapzoneConfig and reloaded by the constructor. The
 * stop and close methods unregister listeners, and currentLocationType decides whether the network
 * listener must be removed as well.
 */
package main.cn.dradavo.mapzone.map_controls.gis.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.calvira.dradavo.Interface.IGpsProvider;
import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.Iterator;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * GPS位置提供者
 */
public class GpsLocationProvider implements IGpsProvider {

    /**
     * Shared instance returned by getInstance; it is built from the first context passed in, and
     * later contexts are ignored.
     */
    private static GpsLocationProvider mzGpsLocationProvider;

    /**
     * Loading the offset here overwrites the static gpsOffsetLng/gpsOffsetLat, so each new
     * instance rereads the stored values from MapzoneConfig.
     */
    public GpsLocationProvider(Context context) {
        this.context = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        loadGPSOffset();
    }
    public static GpsLocationProvider getInstance(Context context) {
        if (mzGpsLocationProvider == null) {
            mzGpsLocationProvider = new GpsLocationProvider(context);
        }
        return mzGpsLocationProvider;
    }

    public long getLocationUpdateMinTime() {
        return mLocationUpdateMinTime;
    }

    /**
     * Null callbacks and callbacks already in the list (compared by equals) are ignored, so each
     * callback is notified at most once per event.
     */
    public synchronized void registerCallBack(MzLocationCallBack callBack) {
        if (null == callBack) {
            return;
        }
        if (callBackList.contains(callBack)) {
            return;
        }
        callBackList.add(callBack);
    }

    /**
     * Returns true when the callback is null or not registered, so false can only come from remove
     * itself.
     */
    public synchronized boolean unRegisterCallBack(MzLocationCallBack callBack) {
        if (null == callBack) {
            return true;
        }
        if (!callBackList.contains(callBack)) {
            return true;
        }
        return callBackList.remove(callBack);
    }

    /**
     * Takes effect only at the next start call, because the value is read when updates are
     * requested.
     */
    public void setLocationUpdateMinTime(long mLocationUpdateMinTime) {
        this.mLocationUpdateMinTime = mLocationUpdateMinTime;
    }

    public float getLocationUpdateMinDistance() {
        return mLocationUpdateMinDistance;
    }

    public void setLocationUpdateMinDistance(float mLocationUpdateMinDistance) {
        this.mLocationUpdateMinDistance = mLocationUpdateMinDistance;
    }

    /**
     * Updates are requested only if the GPS provider is enabled, but isLocation becomes true even
     * when it is disabled. If registration throws, false is returned.
     */
    public boolean startLocationProvider() {

        try {
            // 首先从GPS位置提供者中获得数据
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // With min time and distance both 0 by default, the manager delivers every fix it
                // produces.
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        mLocationUpdateMinTime,
                        mLocationUpdateMinDistance,
                        gpsLocationListener);

                //针对GPS的状态监听
                mLocationManager.addGpsStatusListener(gpsStatusListener);

                //针对GPS的NMEA监听
                mLocationManager.addNmeaListener(gpsStatusNmeaListener);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        isLocation = true;
        return isLocation;
    }

    /**
     * Set only by initProvider; the stop and close methods read it to decide whether
     * networkListener must also be removed.
     */
    private int currentLocationType=1;//1:gps ; 2:network ;

    /**
     * 同时从GPS和网络位置提供者获取位置信息
     *
     * @return
     */
    public boolean startNetworkAndGPSLocationProvider() {
        // Each provider is requested only if enabled, but the status and NMEA listeners are added
        // either way; any exception returns false before isLocation is set.
        try {
            // 首先从GPS位置提供者中获得数据
            if (mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        mLocationUpdateMinTime,
                        mLocationUpdateMinDistance, gpsLocationListener);
            }

            if (mLocationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // 从网络中获取位置
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        mLocationUpdateMinTime,
                        mLocationUpdateMinDistance, networkListener);
            }

            //针对GPS的状态监听
            mLocationManager.addGpsStatusListener(gpsStatusListener);

            //针对GPS的NMEA监听
            mLocationManager.addNmeaListener(gpsStatusNmeaListener);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        isLocation = true;
        return isLocation;
    }

    /**
     * Forwards every raw NMEA sentence to all callbacks without filtering.
     */
    private GpsStatus.NmeaListener gpsStatusNmeaListener = new GpsStatus.NmeaListener() {
        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
            Iterator<MzLocationCallBack> iterator = callBackList.iterator();
            while (iterator.hasNext()) {
                MzLocationCallBack callBack = iterator.next();
                callBack.gpsStatusNmeaChanged(timestamp, nmea);
            }
        }
    };

    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            try {
                switch (event) {
                    case GpsStatus.GPS_EVENT_STARTED:
                        ////事件描述 GPS启动
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        ////事件描述 GPS停止
                        break;
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        ////事件描述 GPS定位启动
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        /**
                         * 事件描述
                         * 获取卫星颗数的默认最大值
                         * 初始化颗数
                         */
                        GpsStatus gpsStatus = getGpsStatus();
                        // getGpsStatus refills one reused GpsStatus object instead of allocating a
                        // new one for each event.
                        int maxSatellites = gpsStatus.getMaxSatellites();
                        int currSatellites = 0;
                        int usedSatellites = 0;
                        /**
                         * 创建一个迭代器保存所有卫星
                         */
                        Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
                        // Counts the satellites the iterator yields and how many of them were used
                        // in the fix; the loop stops once the count passes maxSatellites.
                        while (iterator.hasNext() && currSatellites <= maxSatellites) {
                            currSatellites++;
                            GpsSatellite satellites = iterator.next();
                            if (satellites.usedInFix()) {
                                // 在定位中使用的卫星数
                                usedSatellites++;
                            }
                        }
                        // Callbacks receive both counts, for example 9 visible and 6 used.
                        Iterator<MzLocationCallBack> locationItem = callBackList.iterator();
                        while (locationItem.hasNext()) {
                            MzLocationCallBack callBack = locationItem.next();
                            callBack.gpsStatusChanged(currSatellites, usedSatellites);
                        }
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                // An exception from the status query or from any callback ends this event, and
                // later callbacks are not notified for it.
                MapControl.saveError(e);
            }
        }
    };


    private GpsStatus gpsStatus;

    /**
     * The first call passes null, so LocationManager allocates the object; later calls fill that
     * same instance in place, and callers holding an earlier reference see it change.
     */
    public GpsStatus getGpsStatus() {
        if (gpsStatus == null) {
            gpsStatus = mLocationManager.getGpsStatus(gpsStatus);
        } else {
            mLocationManager.getGpsStatus(gpsStatus);
        }
        return gpsStatus;
    }


    private boolean isLocation;

    /**
     * Registered for GPS_PROVIDER by both start methods.
     */
    LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                // mLocation only advances when the new fix wins isBetterLocation, but the
                // callbacks below are always notified, possibly with the previous fix.
                if (isBetterLocation(location, GpsLocationProvider.this.mLocation)) {
                    mLocation = location;
                }
                //自动校正GPS单击事件启动，需要自动校正
                if (isStartAutoFixGPS) {
                    // A pending auto-fix is applied once, to the first fix after startAutoFixGPS,
                    // and then cleared; it runs before the callbacks, so they are notified after
                    // the new offsets are set.
                    calcGPSOffsetFixValue(mLocation, mapCenterForFixGPS);//进行校正
                    isStartAutoFixGPS = false;
                }
                Iterator<MzLocationCallBack> iterator = callBackList.iterator();
                while (iterator.hasNext()) {
                    MzLocationCallBack callBack = iterator.next();
                    callBack.locationChanged(mLocation);
                }
            } catch (Exception e) {
                // An exception in one callback skips the remaining callbacks for this fix.
                MapControl.saveError(e);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Provider被disable时候将触发该方法
            try {
                Iterator<MzLocationCallBack> iterator = callBackList.iterator();
                while (iterator.hasNext()) {
                    MzLocationCallBack callBack = iterator.next();
                    callBack.onProviderDisabled(provider);
                }
            } catch (Exception e) {
                MapControl.saveError(e);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Provider被enable时候将触发该方法
            try {
                Iterator<MzLocationCallBack> iterator = callBackList.iterator();
                while (iterator.hasNext()) {
                    MzLocationCallBack callBack = iterator.next();
                    callBack.onProviderEnabled(provider);
                }
            } catch (Exception e) {
                MapControl.saveError(e);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider的状态在可用、暂时不可用和无服务三个状态
            try {
                Iterator<MzLocationCallBack> iterator = callBackList.iterator();
                while (iterator.hasNext()) {
                    MzLocationCallBack callBack = iterator.next();
                    callBack.onStatusChanged(provider, status, extras);
                }
            } catch (Exception e) {
                MapControl.saveError(e);
            }
        }
    };

    /**
     * Same handling as gpsLocationListener but for NETWORK_PROVIDER; both listeners write the
     * shared mLocation, so a network fix can replace a GPS fix whenever isBetterLocation prefers
     * it.
     */
    LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                if (isBetterLocation(location, GpsLocationProvider.this.mLocation)) {
                    mLocation = location;
                }
                //自动校正GPS单击事件启动，需要自动校正
                if (isStartAutoFixGPS) {
                    calcGPSOffsetFixValue(mLocation, mapCenterForFixGPS);//进行校正
                    isStartAutoFixGPS = false;
                }
                Iterator<MzLocationCallBack> iterator = callBackList.iterator();
                while (iterator.hasNext()) {
                    MzLocationCallBack callBack = iterator.next();
                    callBack.locationChanged(mLocation);
                }
            } catch (Exception e) {
                MapControl.saveError(e);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Provider被disable时候将触发该方法
            try {
                Iterator<MzLocationCallBack> iterator = callBackList.iterator();
                while (iterator.hasNext()) {
                    MzLocationCallBack callBack = iterator.next();
                    callBack.onProviderDisabled(provider);
                }
            } catch (Exception e) {
                MapControl.saveError(e);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            try {
                Iterator<MzLocationCallBack> iterator = callBackList.iterator();
                while (iterator.hasNext()) {
                    MzLocationCallBack callBack = iterator.next();
                    callBack.onProviderEnabled(provider);
                }
            } catch (Exception e) {
                MapControl.saveError(e);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            try {
                Iterator<MzLocationCallBack> iterator = callBackList.iterator();
                while (iterator.hasNext()) {
                    MzLocationCallBack callBack = iterator.next();
                    callBack.onStatusChanged(provider, status, extras);
                }
            } catch (Exception e) {
                MapControl.saveError(e);
            }
        }
    };

    /**
     * The config key "startlocationbynetwork" selects mode 1 (GPS only) or mode 2 (GPS plus
     * network); the boolean results of the start methods are discarded.
     */
    public void initProvider() {
        // 根据配置决定只使用GPS定位，还是同时开启网络定位
        boolean startLocationByNetwork = MapzoneConfig.getInstance().getBoolean("startlocationbynetwork");
        if (!startLocationByNetwork) {
            currentLocationType=1;
            startLocationProvider();
        } else {
            currentLocationType=2;
            startNetworkAndGPSLocationProvider();
        }
    }

    /**
     * Removes everything either start method registered and clears isLocation.
     */
    public void stopLocationProvider() {

        mLocationManager.removeGpsStatusListener(gpsStatusListener);
        mLocationManager.removeNmeaListener(gpsStatusNmeaListener);
        if (currentLocationType==2){
            mLocationManager.removeUpdates(networkListener);
        }
        mLocationManager.removeUpdates(gpsLocationListener);
        isLocation = false;
    }

    /**
     * 判断GPS是否有效。
     *
     * @return boolean true为有效，false为无效
     */
    public synchronized boolean isProviderEnabled() {
        // Reflects the system GPS setting, not whether this provider has been started.
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public Location getLastKnownLocation() {
        return mLocation;
    }

    /**
     * Returns the single shared locationPoint, overwritten on every call, with longitude as X and
     * latitude as Y in WGS84; null until a first fix arrives.
     */
    public GeoPoint getGeoPointFromLocation() {
        if (getLastKnownLocation() == null) {
            return null;
        }
        locationPoint.setXY(getLastKnownLocation().getLongitude(), getLastKnownLocation().getLatitude());
        return locationPoint;
    }

    /**
     * Removes only the location listeners; the GPS status and NMEA listeners stay registered.
     */
    public void closeLocation() {
        isLocation = false;
        if (currentLocationType==2){
            mLocationManager.removeUpdates(networkListener);
        }
        mLocationManager.removeUpdates(gpsLocationListener);
    }


    public boolean isLocation() {
        return isLocation;
    }

    /**
     * Removes updates and the status and NMEA listeners. Returns false only if a
     * removal throws.
     */
    public boolean closeGPS() {
        // Unlike stopLocationProvider, this leaves isLocation unchanged.
        try {
            if (mLocationManager != null) {
                if (currentLocationType==2){
                    mLocationManager.removeUpdates(networkListener);
                }
                mLocationManager.removeUpdates(gpsLocationListener);
                mLocationManager.removeGpsStatusListener(gpsStatusListener);
                mLocationManager.removeNmeaListener(gpsStatusNmeaListener);
            }
            return true;
        } catch (Exception e) {
            MapControl.saveError(e);
            return false;
        }
    }

    /**
     * 120000 ms; a fix this much newer or older than the current best is decided on time alone.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    // 用来判断一个接收到的位置信息是否为最好的一个

    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // 如果对象为空,那么新位置总是比没有好.
            return true;
        }

        // 检查位置是否新
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // 如果有一段时间, 使用新的位置是比较好的.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;// 2分钟
        // For example, a new fix 150000 ms after the best returns true at once, and one 130000 ms
        // before it returns false.
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // 如果是显著的新2分钟,必须更新,返回true
        if (isSignificantlyNewer) {
            return true;
            // 如果显著的老,必须不更新
        } else if (isSignificantlyOlder) {
            return false;
        }

        // 检查位置精度新的还是从不同的提供商的
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                .getAccuracy());
        // Accuracy is a radius in meters, so smaller is better; the int cast truncates, so a
        // difference of 0.7 m becomes 0 and counts as neither more nor less accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // 检测是否从同一提供商的位置信息
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // 决定位置是更好
        if (isMoreAccurate) {
            // For example, a new fix at 15 m against a best of 30 m gives a delta of -15, so it
            // wins even if it is up to two minutes older.
            return true;

        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            // A newer fix that is up to 200 m less accurate wins only from the same provider; a
            // delta of 220 returns false even from GPS after GPS.
            return true;
        }
        return false;
    }

    /**
     * 检查两个提供商是否相同
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Defaults of 0 ms and 0 m ask for updates as often as the provider sends them.
     */
    private long mLocationUpdateMinTime = 0;

    private float mLocationUpdateMinDistance = 0;

    private final LocationManager mLocationManager;

    private Location mLocation;

    /**
     * Holds callbacks in registration order, and every notification loop walks them in that order.
     */
    private final ArrayList<MzLocationCallBack> callBackList = new ArrayList<>();

    /**
     * Keys under which the offsets are stored in MapzoneConfig as decimal strings.
     */
    public final String GPSOFFSET_LNG = "GPSOFFSET_LNG";
    public final String GPSOFFSET_LAT = "GPSOFFSET_LAT";
    /**
     * Reused by getGeoPointFromLocation for every call.
     */
    private GeoPoint locationPoint = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);

    /**
     * Set by startAutoFixGPS and cleared by the first location listener call that applies the fix.
     */
    private boolean isStartAutoFixGPS = false;
    private GeoPoint mapCenterForFixGPS = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
    private final Context context;

    /// <summary>
    ///     GPS静态偏移量（经、纬度）
    ///     0:不偏移
    /// </summary>
    public static double gpsOffsetLng;
    /**
     * Static, so all instances and isInGPSAutoFixing share one offset pair, in degrees of
     * longitude and latitude.
     */
    public static double gpsOffsetLat;

    /// <summary>
    ///     启动自动校正，下次收到位置时根据该点计算偏移量
    /// </summary>
    public void startAutoFixGPS(GeoPoint mapCenterForFixGPS) {
        // The offset is not computed here; it is computed on the next location update against this
        // point, which calcGPSOffsetFixValue projects to WGS84.
        isStartAutoFixGPS = true;
        this.mapCenterForFixGPS = mapCenterForFixGPS;
    }

    /// <summary>
    ///     计算动偏移量，根据mapCenterForFixGPS（经纬坐标）进行校正
    /// </summary>
    /// <param name="currLocation"></param>
    /// <param name="MapCenterForFixGPS"></param>
    public void calcGPSOffsetFixValue(Location currLocation, GeoPoint MapCenterForFixGPS) {
        // Shadows the locationPoint field; a new point is built so the shared one is left
        // untouched.
        GeoPoint locationPoint = new GeoPoint(CoordinateSystem.createWGS84(), currLocation.getLongitude(), currLocation.getLatitude());
        GeoPoint WGS84MapCenterForFixGPS = new GeoPoint(locationPoint.getCoordinateSystem(), 0, 0);
        // Projects the map center into WGS84 so that both points are in the same units before
        // subtracting.
        CoordinateSystem.projectPoint(MapCenterForFixGPS, WGS84MapCenterForFixGPS);

        // Offset equals map center minus fix; for example, a center at 116.4102 and a fix at
        // 116.4000 give a gpsOffsetLng of 0.0102.
        gpsOffsetLng = WGS84MapCenterForFixGPS.getX() - locationPoint.getX();
        gpsOffsetLat = WGS84MapCenterForFixGPS.getY() - locationPoint.getY();

        // Stored so that the constructor reloads the offset on the next start.
        saveGPSOffset(gpsOffsetLng, gpsOffsetLat);
        Toast.makeText(context, "自动校正成功, dx(" + gpsOffsetLng + ")dy(" + gpsOffsetLat + ")", Toast.LENGTH_LONG).show();
    }

    private void loadGPSOffset() {
        // Missing keys default to "0", which means no offset; a stored string that is not a number
        // makes Double.valueOf throw from the constructor.
        String _GPSOFFSET_LNG = MapzoneConfig.getInstance().getString(GPSOFFSET_LNG, "0");
        String _GPSOFFSET_LAT = MapzoneConfig.getInstance().getString(GPSOFFSET_LAT, "0");
        gpsOffsetLng = Double.valueOf(_GPSOFFSET_LNG);
        gpsOffsetLat = Double.valueOf(_GPSOFFSET_LAT);
    }

    /**
     * Only stores the values; the static fields are not changed here.
     */
    public void saveGPSOffset(double gpsOffsetLng, double gpsOffsetLat) {
        MapzoneConfig.getInstance().putString(GPSOFFSET_LNG, String.valueOf(gpsOffsetLng));
        MapzoneConfig.getInstance().putString(GPSOFFSET_LAT, String.valueOf(gpsOffsetLat));
    }

    /// <summary>
    ///     手动清除坐标，不使用校正
    /// </summary>
    public void clearAutoFixGPS() {
        // Resets both the stored strings and the static fields, so isInGPSAutoFixing then returns
        // false.
        MapzoneConfig.getInstance().putString(GPSOFFSET_LNG, "0");
        MapzoneConfig.getInstance().putString(GPSOFFSET_LAT, "0");
        gpsOffsetLng = 0;
        gpsOffsetLat = 0;
    }

    /// <summary>
    ///     判断是否在进行自动校正
    /// </summary>
    /// <value></value>
    public static boolean isInGPSAutoFixing() {
        // True when either offset is nonzero, for example after a successful auto-fix, and not
        // merely while one is pending.
        return gpsOffsetLng != 0 || gpsOffsetLat != 0;
    }
}
