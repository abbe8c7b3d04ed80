package main.com.mapzone_utils_camera.indicator;

/**
 * IndicatorListener
 * 方位模块绘制监听
 *
 */

public interface IndicatorListener {
}
