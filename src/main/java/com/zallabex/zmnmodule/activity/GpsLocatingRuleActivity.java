/*
 * Shows a fixed, numbered list of factors that affect GPS positioning and track recording. The
 * text is built once during creation and placed under a heading in a text view.
 */
package com.zallabex.zmnmodule.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.zallabex.zmnmodule.R;

public class GpsLocatingRuleActivity extends MzTitleBarActivity {

    private TextView tv_gps_locating_rule, tv_gps_locating_title;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setTitle("GPS定位");
        setContentView(R.layout.activity_gps_locating_rule);
        initView();
    }

    private void initView() {
        tv_gps_locating_rule = (TextView) findViewById(R.id.tv_gps_locating_rule);
        tv_gps_locating_title = (TextView) findViewById(R.id.tv_gps_locating_title);
        tv_gps_locating_title.setText("影响GPS定位和轨迹记录的因素:");
        StringBuilder stringBuilder = getRules();
        tv_gps_locating_rule.setText(stringBuilder.toString());

    }


    /**
     * Returns false to the base class's back-key hook, and MzTitleBarActivity decides what that
     * value means.
     */
    @Override
    protected boolean keycodeBack() {
        return false;
    }

    /**
     * Builds twelve numbered entries, each ending in a newline, so the text view shows one factor
     * per line and leaves a trailing blank line.
     */
    private StringBuilder getRules() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("1、手机需要支持GPS硬件模块，通过4G、wifi网络定位偏差较大，影响轨迹记录结果。\n");
        stringBuilder.append("2、手机需要开启高精度定位权限。\n");
        stringBuilder.append("3、封闭空间会影响gps信号，如房间内、隧道、地下、密集建筑区等，会导致GPS接收到的卫星信号弱，甚至接收不到卫星信号。\n");
        stringBuilder.append("4、阴天、雷雨天会影响GPS信号。\n");
        stringBuilder.append("5、在高压线、变电站、无线发射塔等附近时，会影响GPS信号。\n");
        stringBuilder.append("6、水面会反射卫星信号，产生多路径效应，致使GPS计算结果不准确。\n");
        stringBuilder.append("7、封闭的金属空间会导致GPS信号弱，比如：火车、汽车等。\n");
        stringBuilder.append("8、林木特别密集的地方会影响GPS信号。\n");
        stringBuilder.append("9、手机硬件老化，GPS模块信号接收器不稳定，影响轨迹绘制效果。\n");
        stringBuilder.append("10、不同手机中的gps芯片，接收到的gps信号精度有误差。\n");
        stringBuilder.append("11、手机电量较低时，会影响熄屏或后台轨迹记录的稳定性，一般需要保持电量在50%以上。\n");
        stringBuilder.append("12、手机正常的工作温度一般在1-35摄氏度，最佳温度是22摄氏度左右，手机工作温度接近或超出边界值，会导致手机电池性能不稳定，从而导致系统运行不稳定。\n");

        return stringBuilder;
    }

}
