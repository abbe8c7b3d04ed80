/*
 * Holds the compass state a view draws: visibility, a target angle, the current azimuth and one
 * listener. Setting the azimuth stores it and then notifies the listener, if there is one. Setting
 * a new listener replaces the old one. onStart and onStop are empty hooks that IndicatorView calls
 * when it is attached to and detached from a window.
 */
package main.com.mapzone_utils_camera.indicator;

/**
 *
 * 方位数据实体类，数值以及设置
 *
 */

public class IndicatorModel {
    private boolean isShow;  // 是否显示方位模块
    private int targetedAngle; // 角度
    private int azimuth; // 方位角（正北）
    private IndicatorListener indicatorListener; //方位模块绘制监听

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public int getTargetedAngle() {
        return targetedAngle;
    }

    public void setTargetedAngle(int targetedAngle) {
        this.targetedAngle = targetedAngle;
    }

    public int getAzimuth() {
        return azimuth;
    }

    /***
     * 设置方位值并刷新绘制
     * @param azimuth
     */
    public void setAzimuth(int azimuth) {
        // Stored before the listener is notified, so a redraw that reads getAzimuth sees the new
        // value.
        this.azimuth = azimuth;
        if (indicatorListener != null) {
            indicatorListener.onAzimuthChanged(azimuth);
        }
    }

    public IndicatorListener getIndicatorListener() {
        return indicatorListener;
    }

    public void setIndicatorListener(IndicatorListener indicatorListener) {
        this.indicatorListener = indicatorListener;
    }

    public void onStart() {

    }

    public void onStop() {

    }


    /***
     * Indicator Listener
     * 方位更新进行方位模块绘制
     */
    public interface IndicatorListener {

        void onAzimuthChanged(float a);

    }
}
