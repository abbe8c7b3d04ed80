/*
 * Shows live position fixes and satellite counts in a panel, and keeps the latest fix in a
 * GPSStatistics object that is handed to a listener when the user confirms. setContentView
 * inflates the panel, binds its text views through init, and chooses the GPS provider, or the
 * network provider if GPS is off. It then registers a location listener that feeds showLocation
 * and a GPS status listener that feeds updateNumStatus. The confirm button passes the statistic to
 * GPSPanelListener.closePanelListener. Closing by either button goes through closePanel, which
 * unregisters both listeners.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.GPSDateCorrect;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

 public class Uni_GPSFragment extends Uni_BaseFragment implements Uni_BaseFragmentPanel {

    private String title;
    private View parentView;
    private Context mContext;
    private LocationManager locationManager;
    private TextView editText;
    private String locationProvider;
    private TextView lonText;
    private TextView latText;
    private TextView altiText;
    private TextView accuracyText;
    private TextView avgLonText;
    private TextView avgLatText;
    private TextView avgAltText;
    private TextView satelliteCountText;
    private TextView gpsTimeText;
    private GPSPanelListener panelListener;
    private Button btn_finish;
    private Button btn_back;
     private GPSStatistics statistic = null;
     private int panel = 0 ;

     public int getPanel() {
         return panel;
     }

     public void setPanel(int panel) {
         this.panel = panel;
     }

     /**
      * Keeps the context, which is used later to inflate the layout and to look up the location
      * service.
      */
     public Uni_GPSFragment(Context context, String title, TextView editText) {
        super(context);
        mContext = context;
        this.editText = editText;
        this.title = title;
    }

    @Override
    public void onResume_try() throws Exception {
        // Calls afterPanelShow on every resume, not just the first.
        super.onResume_try();
        if (panelListener != null) {
            panelListener.afterPanelShow(this);
        }
    }

    @Override
    protected void setContentView(View contentView) {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        parentView = contentView;
        // Inflated without attaching to the parent, because it is added to the common content
        // container further down.
        View view = LayoutInflater.from(mContext).inflate(R.layout.uni_gps_statistic_panel, (ViewGroup) contentView, false);

        LinearLayout ll_uni_common_content = contentView.findViewById(R.id.uni_panel_common_content);
        LinearLayout ll_uni_common_tittle = contentView.findViewById(R.id.ll_uni_panel_common_title);
        ll_uni_common_tittle.setVisibility(View.GONE);

        ImageView btn_common_sure = contentView.findViewById(R.id.btn_common_sure);
        btn_common_sure.setImageResource(R.drawable.panelsure);
        // Both buttons share onClickListener, which tells them apart by view id.
        contentView.findViewById(R.id.btn_common_sure).setOnClickListener(onClickListener);

        ImageView btn_common_cancel = contentView.findViewById(R.id.btn_common_clear);
        btn_common_cancel.setImageResource(R.drawable.panelcancel);
        contentView.findViewById(R.id.btn_common_clear).setOnClickListener(onClickListener);

        TextView tv_panel_title = contentView.findViewById(R.id.uni_common_title_tv);
        tv_panel_title.setText(title);

        // This must happen before init, because init finds the value views by searching from
        // parentView.
        ll_uni_common_content.addView(view);

        // 初始化布局控件
        init();
        // 初始化GPS
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. If neither GPS nor network is enabled,
        // no listeners are registered and the text views keep their layout defaults.
        List<String> prodiversList = locationManager.getProviders(true);
        if (prodiversList.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (prodiversList.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }
        // Asks for a fix at most every 2000 ms, with a minimum distance of 0, so updates are not
        // filtered by movement.
        locationManager.requestLocationUpdates(locationProvider, 2 * 1000, 0, listener);
        // The satellite listener is added even when the chosen provider is network.
        locationManager.addGpsStatusListener(statusListener);
    }

    /**
     * 初始化面板控件
     */
    private void init() {

        // Ids are looked up by resource name through Uni_ResourceUtil.
        lonText = parentView.findViewById(Uni_ResourceUtil.getId(mContext, "long_curr"));
        latText = parentView.findViewById(Uni_ResourceUtil.getId(mContext, "lati_curr"));
        gpsTimeText = parentView.findViewById(Uni_ResourceUtil.getId(mContext, "gps_get_time"));
        altiText = parentView.findViewById(Uni_ResourceUtil.getId(mContext, "alti_curr"));
        accuracyText = parentView.findViewById(Uni_ResourceUtil.getId(mContext, "gps_accuracy"));
        satelliteCountText = parentView.findViewById(Uni_ResourceUtil.getId(mContext, "satellite_count"));
        avgLonText = parentView.findViewById(Uni_ResourceUtil.getId(mContext, "avg_lon_txt"));
        avgLatText = parentView.findViewById(Uni_ResourceUtil.getId(mContext, "avg_lat_txt"));
        avgAltText = parentView.findViewById(Uni_ResourceUtil.getId(mContext, "avg_alt_txt"));
    }

    /**
     * Callbacks for the panel's owner. closePanelListener must be implemented; afterPanelShow does
     * nothing unless overridden.
     */
    public abstract static class GPSPanelListener {
        /**
         * 关闭面板监听
         *
         * @param showing
         * @param isDone
         * @param statistic
         */
        public abstract void closePanelListener(Uni_GPSFragment showing, boolean isDone, GPSStatistics statistic);

        public void afterPanelShow(Uni_GPSFragment showing) {

        }
    }

    private GPSPanelListener getPanelListener() {
        return panelListener;
    }

    public void setPanelListener(GPSPanelListener panelListener) {
        this.panelListener = panelListener;
    }

     /**
      * Confirm reports isDone true with the current statistic and then closes. Clear closes
      * without notifying the listener. statistic stays null until the first fix arrives, so
      * confirming before any fix passes null.
      */
     public MzOnClickListener onClickListener = new MzOnClickListener() {
         @Override
         public void onClick_try(View v) throws Exception {
             int id = v.getId();
             if (id == R.id.btn_common_sure) {
                 getPanelListener().closePanelListener(Uni_GPSFragment.this, true, statistic);
                 closePanel();
             } else if (id == R.id.btn_common_clear) {
                 closePanel();
             }
         }
     };

    /**
     * Fills the views and the statistic from one fix. For example, a longitude of 116.3912345678
     * is shown as "116.3912346" with seven decimals, and as "116.391" in the avg view through df.
     */
    private void showLocation(Location location) {
        if (null == location) {
            return;
        }
        // statistic refers to the object returned by GPSStatistics.getInstance(), and it is
        // overwritten with each new fix.
        statistic = GPSStatistics.getInstance();

        DecimalFormat coordFormat = new DecimalFormat("#.0000000");
        String lon = coordFormat.format(location.getLongitude());
        String lat = coordFormat.format(location.getLatitude());
        lonText.setText(lon);
        latText.setText(lat);
        altiText.setText(df.format(location.getAltitude()));
        // Accuracy is shown as the raw float text, for example "5.0".
        accuracyText.setText(location.getAccuracy() + "");

        // 录入统计当前的经纬度
        statistic.setLongitude(location.getLongitude());
        statistic.setLatitude(location.getLatitude());
        statistic.setAccuracy(location.getAccuracy());
        statistic.setAltitude(location.getAltitude());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The fix time goes through GPSDateCorrect.correctGpsTime and is then formatted as a date
        // only, with no time of day.
        String date = format.format(new Date(GPSDateCorrect.correctGpsTime(location.getTime())));
        gpsTimeText.setText(date + "");
        statistic.setGpsTime(date);
        // The avg views receive the values of the current fix, rounded to at most three decimals.
        avgLonText.setText(df.format(location.getLongitude()));
        avgLatText.setText(df.format(location.getLatitude()));
        avgAltText.setText(df.format(location.getAltitude()));
    }

    public void showPanel() {


        show();
    }

    @Override
    public void closePanel() {
        // locationManager is still null if setContentView never ran. Removing both listeners stops
        // callbacks from updating views after the panel closes.
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
            locationManager.removeGpsStatusListener(statusListener);
        }
        close();
    }

    // 搜星数监听
    private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            try {
                // Fetches a fresh GpsStatus on each event and counts its satellites.
                LocationManager lManager = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));
                @SuppressLint("MissingPermission") GpsStatus gStatus = lManager.getGpsStatus(null);
                String str = updateNumStatus(event, gStatus);
                // Falls back to "0" if the count string is empty.
                if ("".equals(str)) {
                    str = "0";
                }
                satelliteCountText.setText(str);
                // 未搜到卫星时显示获取中
                if(str.equals("0")){
                    lonText.setText("获取中…");
                    latText.setText("获取中…");
                    altiText.setText("获取中…");
                    satelliteCountText.setText("获取中…");
                    gpsTimeText.setText("获取中…");
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed, so a failing status callback does not
                // propagate out of the listener.
                e.printStackTrace();
            }
        }
    };

    LocationListener listener = new LocationListener() {
        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {
        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {
        }

        // Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {
            // Exceptions are printed rather than rethrown, so a bad fix cannot escape the location
            // callback.
            try {
                LocationManager status = (LocationManager) (mContext.getSystemService(Context.LOCATION_SERVICE));
                // Fixes are displayed only while the chosen provider is enabled.
                if (status.isProviderEnabled(locationProvider)) {
                    showLocation(location);
                    Log.i("123","进入了");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared formatter for altitude and the avg views: at most three decimals and no trailing
     * zeros. It also has no forced integer digit, so 0.25 formats as ".25".
     */
    DecimalFormat df = new DecimalFormat("#.###");


    /**
     * Returns the number of satellites in the status snapshot as a string. The event argument is
     * not consulted. The list is cleared first, so only the latest snapshot is counted, and the
     * loop stops once the count passes getMaxSatellites.
     */
    public String updateNumStatus(int event, GpsStatus status) {
        int count = 0;
        int max = status.getMaxSatellites();
        Iterator<GpsSatellite> its = status.getSatellites().iterator();
        numSateList.clear();
        while (its.hasNext() && count <= max) {
            GpsSatellite s = its.next();
            numSateList.add(s);
            count++;

        }
        return numSateList.size() + "";
    }
    /**
     * Reused on each updateNumStatus call to hold the satellites of the latest snapshot.
     */
    private List<GpsSatellite> numSateList = new ArrayList<GpsSatellite>();

}
