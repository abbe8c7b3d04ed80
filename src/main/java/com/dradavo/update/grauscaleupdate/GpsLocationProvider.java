/*
 * Wraps the platform LocationManager as one lazily created shared instance that attaches its own
 * listeners for GPS fixes, optional network fixes, satellite status and NMEA sentences, and passes
 * location, provider, satellite and NMEA events on to the registered MzLocationCallBack list.
 * initProvider, or one of the two start methods, must run before any events arrive. The start
 * methods record in currentLocationType which listeners were requested, so stopLocationProvider,
 * closeLocation and closeGPS remove the matching set. Fixes from either provider go through
 * isBetterLocation, which decides whether to replace the cached mLocation that
 * getLastKnownLocation returns. A longitude/latitude offset pair is read from MapzoneConfig into
 * static fields at construction, and can be persisted or reset to zero.
 */
package com.dradavo.update.grauscaleupdate;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 位置管理器
 *
 */
public class GpsLocationProvider {
    /**
     * Shared instance; getInstance creates it on the first call and afterwards returns it,
     * ignoring the Context passed on later calls.
     */
    private static GpsLocationProvider mzGpsLocationProvider = null;
    /**
     * LocationManager负责Location Service的管理，我们可以通过getSystemService获得系统service，
     * 由于实际运行中，存在多种Location Service（例如：基于卫星的GPS，基于手机信号的Mobile定位），
     * 所以我们在使用LocationManager的时候，需要根据实际情况，选择不同的Service。
     */
    private final LocationManager mLocationManager;
    /**
     * Kept for the fine-location permission check in initProvider.
     */
    private final Context context;
    /**
     * 最后一次的有效的Loc
     */
    private Location mLocation = null;
    /**
     * 是否定位
     */
    private boolean isLocation;
    /**
     * Listener的更新时间
     */
    private long mLocationUpdateMinTime = 0;
    /**
     * Listener的更新间距
     */
    private float mLocationUpdateMinDistance = 0;
    /**
     * Every listener loops over this list on each event; registerCallBack skips nulls and entries
     * already present by equals, and unRegisterCallBack empties it entirely.
     */
    private final ArrayList<MzLocationCallBack> callBackList = new ArrayList<>();
    /**
     * 是否启动自动校正
     */
    private boolean isStartAutoFixGPS = false;
    /**
     * Keys under which the two offsets are stored in MapzoneConfig as decimal strings.
     */
    public final String GPSOFFSET_LNG = "GPSOFFSET_LNG";// 记录 经度
    public final String GPSOFFSET_LAT = "GPSOFFSET_LAT"; // 记录 纬度

    /**
     * Static, so every instance and the static isInGPSAutoFixing see whichever values were loaded
     * or cleared last.
     */
    public static double gpsOffsetLng = 0;// 经度 矫正值
    public static double gpsOffsetLat = 0;// 纬度 矫正值

    /**
     * Set by the start methods: 1 means both network and GPS updates may have been requested, 2
     * means GPS only; the stop methods read it to decide whether networkListener must also be
     * removed.
     */
    private int currentLocationType = 1;// 1 默认值 network 2 GPS

    public static GpsLocationProvider getInstance(Context context) {
        if (mzGpsLocationProvider == null) {
            mzGpsLocationProvider = new GpsLocationProvider(context);
        }
        return mzGpsLocationProvider;
    }

    public GpsLocationProvider(Context context) {
        this.context = context;
        // A null service is only logged and construction continues.
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            Log.e("GpsLocationProvider", "mLocationManager:  null");
        }
        //设置GPS信号修正值
        loadGPSOffset();
    }

    /**
     * 注册callBack
     *
     * @param callBack 回调接口
     */
    public synchronized void registerCallBack(MzLocationCallBack callBack) {
        if (callBack != null) {
            if (!callBackList.contains(callBack)) {
                callBackList.add(callBack);
            }
        }

    }

    /**
     * 取消注册callBack
     *
     */
    @SuppressWarnings("unused")
    public synchronized void unRegisterCallBack() {
        // Takes no argument, so it drops every registered callback rather than a single one.
        callBackList.clear();
    }

    /**
     * 设置Listener的更新时间
     *
     * @param time 更新时间
     */
    public void setLocationUpdateMinTime(long time) {
        this.mLocationUpdateMinTime = time;
    }

    /**
     * 查询Listener更新的间距
     *
     * @return Listener更新的间距
     */
    public float getLocationUpdateMinDistance() {
        return mLocationUpdateMinDistance;
    }

    /**
     * 设置Listener更新的间距
     *
     * @param mLocationUpdateMinDistance 更新的间距
     */
    public void setLocationUpdateMinDistance(float mLocationUpdateMinDistance) {
        this.mLocationUpdateMinDistance = mLocationUpdateMinDistance;
    }

    /**
     * 开始GPS定位
     *
     * @return 是否已开始定位
     */

    public boolean startGpsLocationProvider() {

        // Recorded before the enabled check, so the stop methods know that only the GPS listener
        // can be attached.
        currentLocationType = 2;
        // Updates are requested only while GPS is switched on, but the status and NMEA listeners
        // are added and isLocation becomes true either way, so true does not mean fixes will
        // arrive.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { // 判断定位服务是否启动
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, // 提供器类型
                    mLocationUpdateMinTime, // 更新数据时间：毫秒，为0时全速更新
                    mLocationUpdateMinDistance, // 更新数据需要移动的最小距离：米
                    gpsLocationListener);// 监听器（listener）
        }
        mLocationManager.addGpsStatusListener(gpsStatusListener);
        mLocationManager.addNmeaListener(gpsStatusNmeaListener);
        isLocation = true;
        return isLocation;
    }

    public boolean startNetworkAndGPSLocationProvider() {

        // Marks that networkListener may be registered, so stopping also removes it.
        currentLocationType = 1;
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { // 判断定位服务是否启动
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, // 提供器类型
                    mLocationUpdateMinTime, // 更新数据时间：毫秒，为0时全速更新
                    mLocationUpdateMinDistance, // 更新数据需要移动的最小距离：米
                    gpsLocationListener);// 监听器（listener）
        }
        // Each provider is checked and requested separately, so a disabled network provider still
        // leaves GPS updates running and vice versa.
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, // 提供器类型
                    mLocationUpdateMinTime, // 更新数据时间：毫秒，为0时全速更新
                    mLocationUpdateMinDistance, // 更新数据需要移动的最小距离：米
                    networkListener);// 监听器（listener）
        }

        mLocationManager.addGpsStatusListener(gpsStatusListener);
        mLocationManager.addNmeaListener(gpsStatusNmeaListener);
        isLocation = true;
        return isLocation;
    }

    public void initProvider() {
        // On Android 11 (API 30) and later, both providers are started only when fine location
        // permission is granted and GPS alone otherwise; older versions always start both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.e("init","android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R");
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.e("init","android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R");
                startNetworkAndGPSLocationProvider();
            } else {
                startGpsLocationProvider();
            }
        } else {
            startNetworkAndGPSLocationProvider();
        }
    }


    /**
     * 停止定位
     */
    public void stopLocationProvider() {
        // Type 1 also removes networkListener; both branches drop the status, NMEA and GPS
        // listeners.
        if (currentLocationType == 1){
            mLocationManager.removeGpsStatusListener(gpsStatusListener);
            mLocationManager.removeNmeaListener(gpsStatusNmeaListener);
            mLocationManager.removeUpdates(networkListener);
            mLocationManager.removeUpdates(gpsLocationListener);
        }else {
            mLocationManager.removeGpsStatusListener(gpsStatusListener);
            mLocationManager.removeNmeaListener(gpsStatusNmeaListener);
            mLocationManager.removeUpdates(gpsLocationListener);
        }
        isLocation = false;
    }

    /**
     * 获取最新的位置
     *
     * @return 当前最新
     */
    public Location getLastKnownLocation() {
        // Returns the best fix kept by the listeners, or null until the first one arrives.
        return mLocation;
    }

    private GpsStatus.NmeaListener gpsStatusNmeaListener = new GpsStatus.NmeaListener() {

        @Override
        public void onNmeaReceived(long l, String s) {
            // Forwards each raw sentence with its timestamp to every callback unchanged.
            for (MzLocationCallBack callBack : callBackList) {
                callBack.gpsStatusNmeaChanged(l, s);
            }
        }
    };

    /**
     * 缓存的GpsStatus
     */
    @SuppressWarnings("deprecation")
    private GpsStatus gpsStatus = null;

    /**
     * 监听卫星状态，发送卫星总数和参与定位的卫星数
     */
    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

        public void onGpsStatusChanged(int statusType) {

            switch (statusType) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    break;

                // Only satellite status updates reach the callbacks; first fix, started and
                // stopped events are ignored.
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    try {
                        @SuppressWarnings("deprecation")
                        GpsStatus status = getGpsStatus();
                        int maxSatellites = status.getMaxSatellites();
                        Iterator<GpsSatellite> it = status.getSatellites()
                                .iterator();
                        int count = 0;
                        int index = 0;
                        // count is the number of satellites seen and index the number used in the
                        // fix; the loop also stops once count passes maxSatellites, e.g. with
                        // maxSatellites 3 it inspects at most four satellites.
                        while (it.hasNext() && count <= maxSatellites) {
                            if (it.next().usedInFix()) {
                                index++;
                            }
                            count++;
                        }
                        for (MzLocationCallBack callBack : callBackList) {
                            callBack.gpsStatusChanged(count, index);
                        }
                    } catch (Exception e) {
                        // Any failure, such as a null status, is logged and the callbacks are
                        // skipped for this event.
                        MZLog.MZStabilityLog(e.toString());
                    }
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    break;
            }
        }
    };

    /**
     * 获取当前GPS信号源
     *
     * @return GpsStatus
     */
    @SuppressWarnings({"unused", "deprecation"})
    public GpsStatus getGpsStatus() {
        if (gpsStatus == null) {
            // The first call lets LocationManager allocate the status object; later calls refill
            // the same cached object in place.
            gpsStatus = mLocationManager.getGpsStatus(gpsStatus);
        } else {
            mLocationManager.getGpsStatus(gpsStatus);
        }
        return gpsStatus;
    }

    LocationListener gpsLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            // An exception from any callback is logged, and the callbacks after it in the list are
            // not called for this fix.
            try {
                // 如果是更好的，设置为有效的
                if (isBetterLocation(location, mLocation)) {
                    mLocation = location;
                }
                // The first fix after the auto-fix flag was set clears it.
                if (isStartAutoFixGPS) {
                    isStartAutoFixGPS = false;
                }
                // 发送更新
                for (MzLocationCallBack callBack : callBackList) {
                    // Callbacks receive the cached best fix, not necessarily the one just
                    // delivered, so a rejected fix repeats the previous location.
                    callBack.locationChanged(mLocation);
                }
            } catch (Exception e) {
                MZLog.MZStabilityLog(e.toString());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

            try {
                for (MzLocationCallBack callBack : callBackList) {
                    callBack.onProviderDisabled(provider);
                }
            } catch (Exception e) {
                MZLog.MZStabilityLog(e.toString());
            }
        }

        @Override
        public void onProviderEnabled(String provider) {

            try {
                for (MzLocationCallBack callBack : callBackList) {
                    callBack.onProviderEnabled(provider);
                }
            } catch (Exception e) {
                MZLog.MZStabilityLog(e.toString());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            try {
                for (MzLocationCallBack callBack : callBackList) {
                    callBack.onStatusChanged(provider, status, extras);
                }
            } catch (Exception e) {
                MZLog.MZStabilityLog(e.toString());
            }
        }
    };

    /**
     * Same handling as gpsLocationListener for the network provider, writing the same mLocation so
     * fixes from both sources compete in isBetterLocation.
     */
    LocationListener networkListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            try {
                // 如果是更好的，设置为有效的
                if (isBetterLocation(location, mLocation)) {
                    mLocation = location;
                }
                if (isStartAutoFixGPS) {
                    isStartAutoFixGPS = false;
                }
                // 发送更新
                for (MzLocationCallBack callBack : callBackList) {
                    callBack.locationChanged(mLocation);
                }
            } catch (Exception e) {
                MZLog.MZStabilityLog(e.toString());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

            try {
                for (MzLocationCallBack callBack : callBackList) {
                    callBack.onProviderDisabled(provider);
                }
            } catch (Exception e) {
                MZLog.MZStabilityLog(e.toString());
            }
        }

        @Override
        public void onProviderEnabled(String provider) {

            try {
                for (MzLocationCallBack callBack : callBackList) {
                    callBack.onProviderEnabled(provider);
                }
            } catch (Exception e) {
                MZLog.MZStabilityLog(e.toString());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            try {
                for (MzLocationCallBack callBack : callBackList) {
                    callBack.onStatusChanged(provider, status, extras);
                }
            } catch (Exception e) {
                MZLog.MZStabilityLog(e.toString());
            }
        }
    };

    /**
     * 获取Provider状态
     *
     * @return true=已打开
     */
    public synchronized boolean isProviderEnabled() {
        // Reports only the GPS provider, not the network one.
        return mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Removes location updates but leaves the satellite status and NMEA listeners attached, unlike
     * stopLocationProvider and closeGPS.
     */
    public void closeLocation() {
        isLocation = false;
        if (currentLocationType == 1){
            mLocationManager.removeUpdates(networkListener);
        }
        mLocationManager.removeUpdates(gpsLocationListener);
    }

    public boolean isLocation() {
        return isLocation;
    }

    /**
     * 关闭GPS
     */
    public boolean closeGPS() {
        // Returns false only when a removal throws; a null manager still yields true.
        try {
            if (mLocationManager != null) {
                if (currentLocationType == 1){
                    mLocationManager.removeUpdates(networkListener);
                }
                mLocationManager.removeUpdates(gpsLocationListener);
                mLocationManager.removeGpsStatusListener(gpsStatusListener);
                mLocationManager.removeNmeaListener(gpsStatusNmeaListener);
            }
            return true;
        } catch (Exception e) {
            MZLog.MZStabilityLog(e.toString());
            return false;
        }
    }

    /**
     * 加载GPS矫正值
     * <p>
     * 分别获取最终应该显示的gps的lat和lon
     */
    private void loadGPSOffset() {
        // Missing keys default to "0", giving a zero offset; a stored value that Double.valueOf
        // cannot parse throws NumberFormatException out of the constructor.
        String longStr = MapzoneConfig.getInstance().getString(GPSOFFSET_LNG, "0");
        String latStr = MapzoneConfig.getInstance().getString(GPSOFFSET_LAT, "0");

        gpsOffsetLng = Double.valueOf(longStr);
        gpsOffsetLat = Double.valueOf(latStr);
    }

    /**
     * Only persists the values; the static offset fields keep their current values until the next
     * load, whereas clearAutoFixGPS updates both storage and fields.
     */
    public void saveGPSOffset(double gpsOffsetLng, double gpsOffsetLat) {

        MapzoneConfig.getInstance().putString(GPSOFFSET_LNG, String.valueOf(gpsOffsetLng));
        MapzoneConfig.getInstance().putString(GPSOFFSET_LAT, String.valueOf(gpsOffsetLat));
    }

    public void clearAutoFixGPS() {
        MapzoneConfig.getInstance().putString(GPSOFFSET_LNG, "0");
        MapzoneConfig.getInstance().putString(GPSOFFSET_LAT, "0");

        gpsOffsetLng = 0;
        gpsOffsetLat = 0;
    }

    /**
     * 判断是否使用了自动矫正gps
     */
    public static boolean isInGPSAutoFixing() {
        // A nonzero offset on either axis counts as auto-fixing.
        return gpsOffsetLng != 0 || gpsOffsetLat != 0;
    }

    /**
     * Two minutes in milliseconds, compared with the difference between Location.getTime values.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * 定位比较原则
     *
     * @param location           候选的新地址
     * @param currentBestLocation 当前的地址
     *
     * @return boolean 如果以地址1为主要地址返回true
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // With no current best, the candidate is always accepted.
        if (currentBestLocation == null) {
            // 初始地址返回true
            return true;
        }

        // 根据新地址的时间产生增量
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Age decides first: a candidate 3 minutes newer is accepted and one 3 minutes older is
        // rejected, without looking at accuracy.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // 如果在2分钟后，那么用它
        if (isSignificantlyNewer) {
            return true;
            // 如果比上一个早2分钟以上，那么就选老的以为更足够的时间占优势
        } else if (isSignificantlyOlder) {
            return false;
        }

        // 有距离偏差
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                .getAccuracy());
        // The difference is truncated to whole meters: accuracies 15.0 and 10.5 give (int) 4.5 =
        // 4, so the candidate counts as less accurate, while 10.9 against 10.5 gives 0 and counts
        // as neither.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Within two minutes a candidate wins if more accurate, or newer and not less accurate, or
        // newer, at most 200 m worse and from the same provider; e.g. 30 s newer and 50 m worse is
        // accepted from gps against gps but rejected from network against gps.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // 检查提供者是否一致
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // 根据以上规则的合并决定使用哪一种provider
        return isMoreAccurate
                || (isNewer && !isLessAccurate)
                || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
    }

    /**
     * 判断provider是否相同
     *
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same; null against a named provider does not.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
