/*
 * Drives the patrol-card status bar at the top of the main activity: it looks up the views once
 * and then shows the card's battery, storage, signal, connection, expiry, remaining days, patrol
 * state and location. Most update methods post their view changes through runOnUiThread, so they
 * can be called from worker threads. updateLocation changes views directly and acts only while
 * TrackStatusManager reports status 1. The isSucceedLocation flag is set by the patrol-state and
 * location updates and read back through getLocation. Taps on the bluetooth area and on the
 * location hint icon open other activities.
 */
package com.zallabex.zmnmodule.helper.module_helper;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.CardExplainActivity;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.activity.XhCardActivity;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.patrolcards.bean.LocationBean;
import com.zallabex.zmnmodule.utils.LocationUtil;

/**
 * 巡护蓝牙状态辅助类
 */
public class XHMainBluetoothStatusHelper {

    /**
     * 蓝牙是否连接状态
     */
    private ImageView iv_bluetooth_state;
    /**
     * 信号强弱
     */
    private TextView tv_signal;
    /**
     * 电池量
     */
    private TextView tv_electric_quantity;
    /**
     * 闪存量
     */
    private TextView tv_data_memory;
    /**
     * 巡护状态
     */
    private TextView tv_patrol_state;
    /**
     * 部分蓝牙连接状态信息，如电量不足等
     */
    private TextView tv_connect_state;
    /**
     * 顶部蓝牙设备部分
     */
    private LinearLayout ll_main_map_bluetooth;

    private TextView tv_location_gps;

    private LinearLayout locationExplainLayout;

    private ImageView locationExplainImg;

    private XHMainActivity xhMainActivity;
    /**
     * This is true only after updateLocation has seen the fix bit set; every patrol-state update
     * and every location without the bit sets it back to false.
     */
    boolean isSucceedLocation = false;

    public XHMainBluetoothStatusHelper(XHMainActivity xhMainActivity) {
        this.xhMainActivity = xhMainActivity;
        // Views are looked up once here, so the activity's layout must already be set when this
        // helper is created.
        initView();
    }

    private void initView() {
        iv_bluetooth_state = xhMainActivity.findViewById(R.id.iv_bluetooth_state);
        tv_signal = xhMainActivity.findViewById(R.id.tv_signal);
        tv_electric_quantity = xhMainActivity.findViewById(R.id.tv_electric_quantity);
        tv_data_memory = xhMainActivity.findViewById(R.id.tv_memory);
        tv_patrol_state = xhMainActivity.findViewById(R.id.tv_patrol_state);
        tv_connect_state = xhMainActivity.findViewById(R.id.tv_connect_state);
        ll_main_map_bluetooth = xhMainActivity.findViewById(R.id.ll_main_map_bluetooth);
        tv_location_gps = (TextView) xhMainActivity.findViewById(R.id.tv_location_gps);
        locationExplainLayout = (LinearLayout) xhMainActivity.findViewById(R.id.location_explain_layout);
        locationExplainImg = (ImageView) xhMainActivity.findViewById(R.id.location_explain_img);
        ll_main_map_bluetooth.setOnClickListener(onClickListener);
        locationExplainImg.setOnClickListener(onClickListener);
    }

    /**
     * 更新设备的电池量
     *
     * @param electricQuantity 电池量百分比
     */
    public void updateElectricQuantity(int electricQuantity) {
        // Type 1 makes updateTextAndColor use the battery label; any other type uses the storage
        // label.
        updateTextAndColor(1, tv_electric_quantity, electricQuantity);
    }

    /**
     * The card's expiry time (seconds since the epoch), 0 while unknown.
     */
    private long expireSeconds;

    /**
     * Shows the card's expiry date in the connection state line.
     */
    public void reflectionUpdateExpireDate(long expireSeconds) {
        this.expireSeconds = expireSeconds;
        // The seconds are multiplied by 1000 to get the milliseconds Date expects. The date is
        // formatted in the device's default time zone, and the text replaces whatever the
        // connection line showed.
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(expireSeconds * 1000));
        xhMainActivity.runOnUiThread(() -> tv_connect_state.setText("有效期至" + date));
    }

    /**
     * Shows the days the card has left: the given number, or when it is 0 the days up to the
     * expiry date set last; an expired card is shown in red.
     */
    public void reflectionUpdateRemainingDays(int remainingDays) {
        long days = remainingDays;
        // Only an argument of 0 falls back to the stored expiry. Long division truncates toward
        // zero: an expiry 2.5 days ahead gives 2, and one half a day past gives 0, which is not
        // shown as expired.
        if (days == 0 && expireSeconds > 0) {
            days = (expireSeconds * 1000 - System.currentTimeMillis()) / (24L * 3600 * 1000);
        }
        final long shownDays = days;
        xhMainActivity.runOnUiThread(() -> {
            if (shownDays < 0) {
                tv_connect_state.setText("巡护卡已过期");
                tv_connect_state.setTextColor(xhMainActivity.getResources().getColor(R.color.red));
            } else {
                // A trailing " 剩余N天" left by an earlier call is stripped before appending, so the
                // suffix is replaced instead of stacked; for example "有效期至X 剩余5天" with 3 days
                // becomes "有效期至X 剩余3天".
                tv_connect_state.setText(tv_connect_state.getText().toString().replaceFirst(" 剩余\\d+天$", "") + " 剩余" + shownDays + "天");
                tv_connect_state.setTextColor(xhMainActivity.getResources().getColor(R.color.black));
            }
        });
    }

    /**
     * 更新设备的剩余存储
     */
    public void updateResidualSpace(int residualSpace) {
        updateTextAndColor(2, tv_data_memory, residualSpace);
    }

    /**
     * 更新巡护状态，定位中/未开启巡护
     */
    public void updatePatrolState(boolean isPatrolling) {
        xhMainActivity.runOnUiThread(() -> {
            // Both branches reset isSucceedLocation and hide the hint icon; only the patrolling
            // branch shows the coordinate line, which updateLocation fills in later.
            if (isPatrolling) {
                tv_patrol_state.setText("定位中");
                isSucceedLocation = false;
                tv_patrol_state.setTextColor(xhMainActivity.getResources().getColor(R.color.red));
                locationExplainImg.setVisibility(View.GONE);
                tv_location_gps.setVisibility(View.VISIBLE);
            } else {
                tv_patrol_state.setText("未开启巡护");
                isSucceedLocation = false;
                tv_patrol_state.setTextColor(xhMainActivity.getResources().getColor(R.color.black));
                locationExplainImg.setVisibility(View.GONE);
                tv_location_gps.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 更新设备的信号强弱
     *
     * @param signalLevel     信号等级，0为无信号
     * @param signalMax       最大值
     * @param bluetoothIsConn 蓝牙是否已连接
     */
    public void updateSignalState(int signalLevel, int signalMax, boolean bluetoothIsConn) {
        xhMainActivity.runOnUiThread(() -> {
            int textColor;
            int colorGray = xhMainActivity.getResources().getColor(R.color.gray);
            //蓝牙已经连接上
            if (bluetoothIsConn) {
                String signalStr = null;
                // Level 0 shows gray "无", 1 red "低", 2 to 4 brown "中", and any other value green
                // "强"; for example level 3 of 5 shows "信号:中(3/5)" in brown.
                if (signalLevel == 0) {
                    textColor = xhMainActivity.getResources().getColor(R.color.gray);
                    signalStr = "无";
                } else {
                    //1 低
                    if (signalLevel == 1) {
                        textColor = xhMainActivity.getResources().getColor(R.color.red);
                        signalStr = "低";
                    } else if (signalLevel == 2 || signalLevel == 3 || signalLevel == 4) {
                        textColor = xhMainActivity.getResources().getColor(R.color.color_brown);
                        signalStr = "中";
                    } else {
                        textColor = xhMainActivity.getResources().getColor(R.color.green);
                        signalStr = "强";
                    }
                }
                tv_signal.setText("信号:" + signalStr + "(" + signalLevel + "/" + signalMax + ")");

                tv_signal.setTextColor(textColor);
            } else {
                tv_signal.setText("信号:" + "-/-");
                tv_signal.setTextColor(colorGray);
            }
        });
    }

    /**
     * 更新蓝牙连接状态
     */
    public void updateBluConnectState(int connectState, String bluConnN) {
        xhMainActivity.runOnUiThread(() -> {
            // Only state 1 counts as connected and hides the message line; any other state shows
            // bluConnN in it.
            if (1 == connectState) {
                iv_bluetooth_state.setBackgroundResource(R.drawable.ic_lianjie);
                tv_connect_state.setVisibility(View.GONE);
            } else {
                iv_bluetooth_state.setBackgroundResource(R.drawable.ic_weilianjie);
                tv_connect_state.setVisibility(View.VISIBLE);
                tv_connect_state.setText(bluConnN);
            }
        });
    }

    public void updateTextAndColor(int type, TextView textView, int value) {
        xhMainActivity.runOnUiThread(() -> {
            // Bands are 70–100 green, 30–69 brown and anything else red, including values above
            // 100 or below 0; for example 45 with type 1 shows brown "电量:45%".
            if (value >= 70 && value <= 100) {
                textView.setTextColor(xhMainActivity.getResources().getColor(R.color.green));
            } else if (value >= 30 && value <= 69) {
                textView.setTextColor(xhMainActivity.getResources().getColor(R.color.color_brown));
            } else {
                textView.setTextColor(xhMainActivity.getResources().getColor(R.color.red));
            }
            if (type == 1) {
                textView.setText("电量:" + value + "%");
            } else {
                textView.setText("剩余存储:" + value + "%");
            }
        });
    }

    /**
     * 更新位置信息
     */
    public void updateLocation(LocationBean locationBean) {
        // Unlike the other updates, this method does not post to the UI thread, so it has to be
        // called on that thread to touch the views.
        int currentTrackStatus = TrackStatusManager.getInstance().getCurrent_track_status();
        if (currentTrackStatus == 1) {
            long l = (long) locationBean.getType();
            // The last binary digit is the lowest bit of the type: type 5 is "101" and shows
            // coordinates, type 4 is "100" and shows "定位中".
            String binaryString = Integer.toBinaryString((int) l);
            String substring = binaryString.substring(binaryString.length() - 1);
            if (substring.equals("1")) {
                String lon_bai_du = LocationUtil.changeToDFM(locationBean.getLon());
                String lat_bai_du = LocationUtil.changeToDFM(locationBean.getLat());
                tv_location_gps.setText("经度:" + lon_bai_du + "," + "纬度:" + lat_bai_du);
                tv_patrol_state.setText("正在巡护");
                isSucceedLocation = true;
                locationExplainImg.setVisibility(View.GONE);
                tv_patrol_state.setTextColor(xhMainActivity.getResources().getColor(R.color.black));
            } else {
                tv_location_gps.setText("定位中...");
                tv_patrol_state.setText("定位中");
                isSucceedLocation = false;
                // Without a fix the hint icon becomes visible, and a tap on it opens the
                // explanation page only while it is shown.
                locationExplainImg.setVisibility(View.VISIBLE);
                tv_patrol_state.setTextColor(xhMainActivity.getResources().getColor(R.color.red));
            }

        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A tap anywhere on the bluetooth area opens XhCardActivity with no extras.
            if (v.getId() == R.id.ll_main_map_bluetooth) {
                Intent intent = new Intent(xhMainActivity, XhCardActivity.class);
                xhMainActivity.startActivity(intent);
            }

            if (v.getId() == R.id.location_explain_img) {
                if (locationExplainImg.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(xhMainActivity, CardExplainActivity.class);
                    // The type extra "location_notice" is passed so the explanation page receives
                    // which notice was requested.
                    intent.putExtra("type", "location_notice");
                    xhMainActivity.startActivity(intent);
                }
            }
        }
    };

    /**
     * Returns whether the most recent patrol-state or location update left a successful fix, as
     * recorded in isSucceedLocation.
     */
    public boolean getLocation() {
        return isSucceedLocation;
    }
}
