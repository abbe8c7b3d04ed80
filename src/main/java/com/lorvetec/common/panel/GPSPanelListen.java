package com.lorvetec.common.panel;

/**
 * gps面板回调接口
 */
public interface GPSPanelListen {
    /**
     * gps坐标值改变
     *
     * @param x 横坐标
     * @param y 纵坐标
     * @param h 高度
     * @return 返回false，直接保存，返回true，后续处理之后自行保存
     */
    boolean onGPSValueChange(double x, double y, double h);
}
