/*
 * Keeps the main map's GPS widgets up to date: the satellite bar icon, the satellite count, the
 * accuracy text and the status message. The constructor registers the helper with EventBus, so
 * GpsMessageEvent posts reach updateGpsMessage on the main thread; it also sets a default display.
 * The field used links the two update paths. While no real satellite count has been stored, each
 * accuracy update also picks the bar level. The stored accuracyValue also sets the message colour
 * for event codes 22 and 34.
 */
package com.zallabex.zmnmodule.helper.module_helper;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.gpsstatus.GpsMessageEvent;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc: GPS状态提醒
 */
public class XHMainGpsStatusHelper {
    private XHMainActivity xhMainActivity;
    private ImageView img_main_map_gps_satellite;
    private TextView tv_main_map_gps_satellite_count;
    private TextView tv_main_map_gps_accuracy;
    private TextView tv_main_map_gps_remind_message;
    /**
     * Last accuracy passed to updateGpsAccuracy, capped at 500, with -1 meaning unknown;
     * getColorByAccuracyValue reads it.
     */
    private int accuracyValue;
    /**
     * Stays -1 until updateGpsMessage handles a first event while the screen is on.
     */
    private int lastEventCode = -1;
    /**
     * Last satellite count from a real source, meaning a source other than 100. While it is 0,
     * accuracy updates set the bars.
     */
    private int used = 0;

    /**
     * Fields are assigned before defaultGPSMessageStatus because that call writes to every view.
     * updateGPSSatellite does not null-check its two views, so those must be non-null.
     */
    public XHMainGpsStatusHelper(XHMainActivity xhMainActivity, ImageView img_main_map_gps_satellite, TextView tv_main_map_gps_satellite_count, TextView tv_main_map_gps_accuracy, TextView tv_main_map_gps_remind_message) {
        this.xhMainActivity = xhMainActivity;
        this.img_main_map_gps_satellite = img_main_map_gps_satellite;
        this.tv_main_map_gps_satellite_count = tv_main_map_gps_satellite_count;
        this.tv_main_map_gps_accuracy = tv_main_map_gps_accuracy;
        this.tv_main_map_gps_remind_message = tv_main_map_gps_remind_message;

        // Sets the "startlocationbynetwork" flag to true in the shared MapzoneConfig on every
        // construction.
        MapzoneConfig.getInstance().putBoolean("startlocationbynetwork", true);

        // Registration is what lets the @Subscribe method below receive posted GpsMessageEvent
        // instances.
        EventBus.getDefault().register(this);
        defaultGPSMessageStatus();
    }

    /**
     * 默认的GPS信息
     */
    private void defaultGPSMessageStatus() {
        // Shows zero satellites and unknown accuracy; because used is still 0,
        // updateGpsAccuracy(-1) redraws the same zero-bar state.
        updateGPSSatellite(0, 0);
        updateGpsAccuracy(-1);
        // Chooses the starting message from the GPS provider setting: code 1 when it is disabled,
        // code 21 (searching) when it is enabled.
        if (!isGPSOpenState(xhMainActivity)) {
            updateGpsMessage(new GpsMessageEvent(1));
        } else {
            updateGpsMessage(new GpsMessageEvent(21));
        }
    }

    /**
     * 更新精度
     *
     * @param accuracyValue
     */
    public void updateGpsAccuracy(int accuracyValue) {
        // Caps high values only; for example 800 becomes 500 and then shows a single bar.
        accuracyValue = accuracyValue > 500 ? 500 : accuracyValue;
        this.accuracyValue = accuracyValue;
        //更新GPS精度
        if (accuracyValue == -1) {
            // Only the accuracy view gets null checks, so a null accuracy view just skips the
            // text.
            if (tv_main_map_gps_accuracy != null)
                tv_main_map_gps_accuracy.setText("精度" + " " + "-m");
        } else {
            if (tv_main_map_gps_accuracy != null)
                tv_main_map_gps_accuracy.setText("精度" + accuracyValue + "m");
        }

        // 没有卫星数据时按精度显示信号格数
        if (used == 0) {
            // Bar levels from accuracy: -1 -> 0, 500 -> 1, under 50 -> 5, 50-99 -> 4, 100-199 -> 3,
            // 200-499 -> 2. Passing source 100 leaves this.used at 0, so the branch keeps applying.
            if (accuracyValue == -1) {
                updateGPSSatellite(100, 0);
            } else if (accuracyValue == 500) {
                updateGPSSatellite(100, 1);
            } else if (accuracyValue < 50) {
                updateGPSSatellite(100, 5);
            } else if (accuracyValue < 100) {
                updateGPSSatellite(100, 4);
            } else if (accuracyValue < 200) {
                updateGPSSatellite(100, 3);
            } else if (accuracyValue < 500) {
                updateGPSSatellite(100, 2);
            }
        }
    }

    /**
     * 更新卫星数量
     *
     * @param source 为100时表示由精度推算，不记录卫星数量
     * @param used
     */
    public void updateGPSSatellite(int source, int used) {
        // Any other source value records the count. Once a non-zero count is stored, accuracy
        // updates stop moving the bars until a real source reports 0 again.
        if (source != 100) {
            this.used = used;
        }
        // Shows the parameter, not the field, so a value derived from accuracy appears as the
        // count; accuracy 30 gives 5 bars and the text "5".
        tv_main_map_gps_satellite_count.setText(String.valueOf(used));
        // Maps count to icon: 0 gives wifi_1 in the grey colour, 1 gives wifi_2, 2 gives wifi_3, 3
        // or 4 give wifi_4, and anything else gives wifi_5.
        if (used == 0) {
            img_main_map_gps_satellite.setImageResource(R.drawable.wifi_1);
            tv_main_map_gps_satellite_count.setTextColor(xhMainActivity.getResources().getColor(R.color.gps_satellite_count_ddd));
        } else if (used == 1) {
            img_main_map_gps_satellite.setImageResource(R.drawable.wifi_2);
            tv_main_map_gps_satellite_count.setTextColor(xhMainActivity.getResources().getColor(R.color.gps_satellite_count_3C93FC));
        } else if (used == 2) {
            img_main_map_gps_satellite.setImageResource(R.drawable.wifi_3);
            tv_main_map_gps_satellite_count.setTextColor(xhMainActivity.getResources().getColor(R.color.gps_satellite_count_3C93FC));
        } else if (used == 3 || used == 4) {
            img_main_map_gps_satellite.setImageResource(R.drawable.wifi_4);
            tv_main_map_gps_satellite_count.setTextColor(xhMainActivity.getResources().getColor(R.color.gps_satellite_count_3C93FC));
        } else {
            img_main_map_gps_satellite.setImageResource(R.drawable.wifi_5);
            tv_main_map_gps_satellite_count.setTextColor(xhMainActivity.getResources().getColor(R.color.gps_satellite_count_3C93FC));
        }
    }

    /**
     * 更新显示GPS状态信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGpsMessage(GpsMessageEvent event) {
        int eventCode = event.eventCode;
        Log.e("GPS状态 eventCode", "lastEventCode:  " + lastEventCode + " , eventCode: " + eventCode);
        // With the screen off, the message is not updated and lastEventCode is not changed; the
        // log line above still records every event.
        if (!isScreenOn()) {
            return;
        }
        // Codes 21, 32, 31, 1 and 23 always show red; 22 and 34 take their colour from accuracy.
        // An unknown code leaves the text as it was but is still stored as lastEventCode.
        switch (eventCode) {
            case 21:
                tv_main_map_gps_remind_message.setText("正在搜索GPS信号");
                tv_main_map_gps_remind_message.setTextColor(getRemindMessageTextColor(GPSStatusColor.RED));
                break;
            case 32:
                tv_main_map_gps_remind_message.setText("轨迹不记录，GPS精度太低");
                tv_main_map_gps_remind_message.setTextColor(getRemindMessageTextColor(GPSStatusColor.RED));
                break;
            case 34:
                tv_main_map_gps_remind_message.setText("正在使用GPS定位，轨迹正常记录");
                // The colour uses whatever accuracy was stored last, so an accuracy update must
                // come before this event for the colour to match it.
                tv_main_map_gps_remind_message.setTextColor(getColorByAccuracyValue());
                break;
            case 22:
                tv_main_map_gps_remind_message.setText("正在使用GPS定位");
                tv_main_map_gps_remind_message.setTextColor(getColorByAccuracyValue());
                break;
            case 31:
                tv_main_map_gps_remind_message.setText("网络定位，不记入轨迹");
                tv_main_map_gps_remind_message.setTextColor(getRemindMessageTextColor(GPSStatusColor.RED));
                break;
            case 1:
                tv_main_map_gps_remind_message.setText("GPS未开启，请开启定位服务");
                tv_main_map_gps_remind_message.setTextColor(getRemindMessageTextColor(GPSStatusColor.RED));
                break;
            case 23:
                tv_main_map_gps_remind_message.setText("正在使用网络定位");
                tv_main_map_gps_remind_message.setTextColor(getRemindMessageTextColor(GPSStatusColor.RED));
                break;
            default:
                break;
        }
        lastEventCode = eventCode;
    }

    /**
     * 根据GPS精度返回显示的字体颜色
     *
     * @return
     */
    private int getColorByAccuracyValue() {
        // Up to 10 m gives blue, 11 to 50 m gives yellow, and above 50 m gives red. Unknown
        // accuracy (-1) falls in the first band and shows blue; a capped 500 shows red.
        if (accuracyValue <= 10) {
            return getRemindMessageTextColor(GPSStatusColor.BLUE);
        } else if (accuracyValue > 10 && accuracyValue <= 50) {
            return getRemindMessageTextColor(GPSStatusColor.YELLOW);
        } else {
            return getRemindMessageTextColor(GPSStatusColor.RED);
        }
    }

    /**
     * 根据类型返回颜色
     *
     * @param gpsStatusColor
     * @return
     */
    private int getRemindMessageTextColor(GPSStatusColor gpsStatusColor) {
        // Each enum value sets its own id, so the initial value only stands until the switch runs.
        int colorId = R.color.gps_blue;
        switch (gpsStatusColor) {
            case RED:
                colorId = R.color.red;
                break;
            case YELLOW:
                colorId = R.color.gold;
                break;
            case BLUE:
                colorId = R.color.gps_blue;
                break;
        }
        // Resolves the colour resource against the activity passed to the constructor.
        return xhMainActivity.getResources().getColor(colorId);
    }

    public enum GPSStatusColor {
        RED,
        YELLOW,
        BLUE
    }

    /*********************************************************************获取系统信息*********************************************************************/

    /**
     * 判断GPS是否开启
     *
     * @param context
     * @return true 表示开启
     */
    public boolean isGPSOpenState(Context context) {
        // Reports only whether the GPS provider is switched on in settings, not whether a fix
        // exists.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 判断网络定位服务是否开启
     *
     * @param context
     * @return
     */
    public boolean isNetworkOpenState(Context context) {
        // Same check as above, but for the network location provider.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 判断是否有网络
     *
     * @param context
     * @return
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        int networkType = -1;
        // Returns true only when an active network exists and reports itself available; otherwise
        // the type stays at -1.
        if (networkInfo != null && networkInfo.isAvailable()) {
            networkType = networkInfo.getType();
        }
        return networkType != -1;
    }

    /**
     * Lets callers read the code of the last event shown while the screen was on.
     */
    public int getLastEventCode() {
        return lastEventCode;
    }

    /**
     * 判断屏幕是否处于亮屏状态
     *
     * @return
     */
    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) xhMainActivity.getSystemService(Context.POWER_SERVICE);
        // On API 20 and later, isInteractive reports whether the device is interactive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            //API 20
            return pm.isInteractive();
        } else {
            // Below API 20 the screen counts as on, so message updates are never skipped there.
            return true;
        }
    }
}
