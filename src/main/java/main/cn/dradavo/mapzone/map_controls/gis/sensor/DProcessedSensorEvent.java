package main.cn.dradavo.mapzone.map_controls.gis.sensor;

/**
 * 一次处理后的传感器事件（按类型分发给 DSensorEventListener）
 */
public class DProcessedSensorEvent {
}
