/*
 * Shows live GNSS status: fix state, longitude, latitude, altitude, accuracy, corrected date and
 * time, satellite count and a sky plot. The fragment registers itself as a location callback with
 * the bound service of the hosting GpsControlActivity only once startGPS is called, and
 * gpsIsStrart then decides whether onResume re-registers and whether onPause and closeGPS
 * unregister. gpsStatusChanged caches the satellite list and the used count, which the next
 * locationChanged writes to the count text and hands to the SatellitesView. NMEA GSA sentences set
 * the fix-dimension label, and isLocationing lets the first location change the status text just
 * once until startGPS resets it.
 */
package cn.dradavo.mapzone.fragment;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.GpsControlActivity;
import cn.dradavo.mapzone.wiget.SatellitesView;

import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.utils.GPSDateCorrect;
import com.calvira.dradavo.utils.MZLog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SatelliteFragment extends MzTryFragment implements MzLocationCallBack {

    public static final String LOG_TAG = "GpsViewActivity";
    /**
     * getInstance creates an instance lazily, but onCreateView_try overwrites this field with
     * whichever instance inflated a view, so getInstance returns the most recent one.
     */
    private static SatelliteFragment fragment;
    private View contextView;
    /**
     * Satellite count passed in by the last gpsStatusChanged; it is shown in brackets after the
     * list size, e.g. "12 ( 8 )".
     */
    private int used;
    private List<GpsSatellite> satelliteList;

    // UI elements
    private TextView satelliteSize;

    private TextView gpsState;

    private TextView lonText;
    private TextView latText;

    private TextView GPSTimeText;
    private TextView GPSDateText;
    private TextView AltitudeText;
    private TextView AccuracyText;

    private SatellitesView satellitesView;
    private GpsControlActivity activity;

    /**
     * This pattern yields date and time separated by a single space, which locationChanged splits
     * into its two halves.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private long CurrentTime = 0;

    /**
     * True from startGPS until closeGPS; it guards every register and unregister call, so the
     * listener is never removed unless it was added.
     */
    private boolean gpsIsStrart = false;
    /**
     * Stays true until the first non-null location; while it is true, gpsStatusChanged keeps the
     * searching text on screen.
     */
    private boolean isLocationing = true;

    public static SatelliteFragment getInstance() {

        if (null == fragment) {

            fragment = new SatelliteFragment();
        }

        return fragment;

    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        this.contextView = inflater.inflate(R.layout.satellite_view_layout, container, false);
        // The host must be a GpsControlActivity: its bound service is used by every register and
        // unregister call.
        this.activity = (GpsControlActivity) this.getActivity();

        initView();

        // clearUI writes to the views that initView has just looked up, so it must come after it.
        clearUI();
        String info = "GNSS位置信息初始化";
        setActionInfo(info);
        MZLog.MZStabilityLog("SatelliteFragment，GNSS位置信息");

        return contextView;
    }

    /**
     * Needs onCreateView_try to have run, since it uses the activity and satellitesView set there.
     */
    public void startGPS() {
        this.activity.getBoundService().registerGPSChangeListen(this);
        isLocationing = true;
        gpsIsStrart = true;
        satellitesView.startDrawGPS();
    }

    private void initView() {
        this.satelliteSize = (TextView) this.contextView.findViewById(R.id.satellite_size_text);
        this.gpsState = (TextView) this.contextView.findViewById(R.id.tv_gps_state);
        this.lonText = (TextView) this.contextView.findViewById(R.id.lon_text);
        this.latText = (TextView) this.contextView.findViewById(R.id.lat_text);
        this.GPSTimeText = (TextView) this.contextView.findViewById(R.id.gps_time_text);
        this.AltitudeText = (TextView) this.contextView.findViewById(R.id.altitude_text);
        this.AccuracyText = (TextView) this.contextView.findViewById(R.id.acc_text);
        this.satellitesView = (SatellitesView) this.contextView.findViewById(R.id.satellites_view);

        // GPS日期
        this.GPSDateText = (TextView) this.contextView.findViewById(R.id.satellite_date);
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        if (gpsIsStrart) {
            // Undoes the unregister done in onPause_try, but only while GPS is started.
            this.activity.getBoundService().registerGPSChangeListen(this);
        }
    }

    @Override
    public void locationChanged(Location location) {

        if (location == null) {
            return;
        }

        if (isLocationing) {
            this.gpsState.setText("已定位");
            isLocationing = false;
        }

        // The fix time goes through GPSDateCorrect before it is formatted, so every time shown
        // here is the corrected one.
        this.CurrentTime = GPSDateCorrect.correctGpsTime(location.getTime());

        String datatime = dateFormat.format(new Date(this.CurrentTime));
        // With the pattern above, index 0 holds the yyyy-MM-dd part and index 1 holds the HH:mm:ss
        // part.
        String seasonTime[] = datatime.split(" ");
        String seasonDate = seasonTime[0];
        String seasonData = seasonTime[1];

        // 绘制GPS卫星数量，经度，纬度，高度，时间
        this.GPSTimeText.setText((seasonData));
        this.GPSDateText.setText((seasonDate));

        // "#.00" gives two decimals and "#.000000" gives six; "#" drops a leading zero, so 0.5 is
        // shown as ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        DecimalFormat df2 = new DecimalFormat("#.000000");

        this.lonText.setText(df2.format(location.getLongitude()) + "");
        this.latText.setText(df2.format(location.getLatitude()) + "");
        this.AltitudeText.setText(df.format(location.getAltitude()) + "");
        this.AccuracyText.setText(df.format(location.getAccuracy()) + "");

        // The list stays null until the first gpsStatusChanged, so the count and the sky plot wait
        // for it.
        if (this.satelliteList != null) {
            this.satelliteSize.setText(this.satelliteList.size() + " ( " + this.used + " )");
        }

        if (this.satelliteList != null) {
            this.satellitesView.repaintSatellites(this.satelliteList);
        }

    }

    @Override
    public void gpsStatusChanged(int status, int satellitesNumber) {

        // Each callback rebuilds a fresh list from the service's current GpsStatus, copying the
        // Iterable so that the field holds a plain List.
        GpsStatus gpsStatus = this.activity.getBoundService().getGpsStatus();

        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();

        List<GpsSatellite> satelliteList = new ArrayList<GpsSatellite>();

        for (GpsSatellite satellite : satellites) {
            satelliteList.add(satellite);
        }

        // The used count comes from the callback argument, not from counting the list.
        this.used = satellitesNumber;

        this.satelliteList = satelliteList;

        if (isLocationing) {
            this.gpsState.setText("定位中...");
        }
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
    public void gpsStatusNmeaChanged(long timestamp, String nmeaSentence) {

        // Only $GPGSA sentences are read; in NMEA 0183 their third comma field is the fix mode (1
        // none, 2 2D, 3 3D), and any other value shows the searching text and placeholder
        // readings.
        if (nmeaSentence.startsWith("$GPGSA")) {

            String modeinUse = nmeaSentence.split(",")[2];

            // activity not fixed
            if (modeinUse == null) {
                modeinUse = "1";
            }

            if (modeinUse.equals("3")) {
                this.gpsState.setText("3D");
            } else if (modeinUse.equals("2")) {
                this.gpsState.setText("2D");
            } else {
                this.gpsState.setText("定位中...");
                clearUI2();
            }

        }

    }

    @Override
    public void onPause_try() throws Exception {

        super.onPause_try();

        // gpsIsStrart is left true here so that onResume_try registers again.
        this.satellitesView.onPause();
        if (gpsIsStrart) {
            this.activity.getBoundService().unRegisterGPSChangeListen(this);
        }

    }

    @Override
    public void onDestroy_try() throws Exception {
        this.satellitesView.onDestroy();
        // closeGPS unregisters the listener and resets gpsIsStrart before the base class tears
        // down.
        closeGPS();
        super.onDestroy_try();

    }

    /**
     * Unregisters only if GPS was started, but always clears the sky plot and the readings.
     */
    public void closeGPS() {
        if (gpsIsStrart) {
            this.activity.getBoundService().unRegisterGPSChangeListen(this);
            gpsIsStrart = false;
        }
        this.satellitesView.clear();
        clearUI();
    }

    /**
     * Reset to the no-position state with plain zeros, used at creation and by closeGPS.
     */
    private void clearUI() {

        this.gpsState.setText("无位置信息");
        this.AccuracyText.setText("0");
        this.lonText.setText("0");
        this.latText.setText("0");
        this.AltitudeText.setText("0");
        this.GPSTimeText.setText("00:00:00");
        this.satelliteSize.setText("0");
        this.GPSDateText.setText("");

    }

    /**
     * Placeholder readings shown when a GSA sentence reports no 2D or 3D fix.
     */
    private void clearUI2() {

        this.gpsState.setText("定位中...");
        this.AccuracyText.setText("00.0");
        this.lonText.setText("000.0000000");
        this.latText.setText("00.0000000");
        this.AltitudeText.setText("00.000");
        this.GPSTimeText.setText("00:00:00");
        this.satelliteSize.setText("0");
        this.GPSDateText.setText("0");

    }

}
