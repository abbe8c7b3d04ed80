/*
 * Event record holding a type, accuracy, timestamp and value array. The array is stored as passed,
 * not copied.
 */
package main.cn.dradavo.mapzone.map_controls.gis.sensor;

/**
 * 处理后的传感器值：方向传感器为 [方位角, 俯仰角, 横滚角]（弧度）
 */
public class DSensorEvent {
    public final int sensorType;
    public final float[] values;
    public final int accuracy;
    public final long timestamp;

    public DSensorEvent(int sensorType, int accuracy, long timestamp, float[] values) {
        this.sensorType = sensorType;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.values = values;
    }
}
