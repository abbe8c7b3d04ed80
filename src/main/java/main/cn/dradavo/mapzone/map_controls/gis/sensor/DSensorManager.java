/*
 * Derives device orientation from the accelerometer and magnetometer and pushes it to a listener.
 * startDProcessedSensor looks up both sensors and registers one anonymous listener for both at UI
 * rate. That listener keeps the latest reading from each sensor. Once both have arrived, every
 * later event from either sensor produces a rotation matrix and orientation angles. Each delivered
 * event carries the caller's type code plus the accuracy and timestamp of the sensor event that
 * triggered it.
 */
package main.cn.dradavo.mapzone.map_controls.gis.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import main.cn.dradavo.mapzone.map_controls.gis.sensor.interfaces.DProcessedEventListener;

/**
 * 启动处理后的传感器：方向由重力与磁场算出（弧度），交给监听者
 */
public class DSensorManager {

    /**
     * @return 启动成功为 true；设备缺少所需传感器为 false
     */
    public static boolean startDProcessedSensor(Context context, final int type, final DProcessedEventListener listener) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return false;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // If either sensor is missing, orientation cannot be computed, so nothing is registered
        // and the method returns false.
        if (accelerometer == null || magnetic == null) {
            return false;
        }
        SensorEventListener sensorListener = new SensorEventListener() {
            // These buffers persist across callbacks and hold the latest accelerometer and
            // magnetic readings. The has-flags keep the computation from using a still-zero vector
            // before the first reading of each type arrives.
            private final float[] gravity = new float[3];
            private final float[] geomagnetic = new float[3];
            private boolean hasGravity;
            private boolean hasGeomagnetic;
            private final float[] rotation = new float[9];

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // The values are copied because the platform may reuse event.values after the
                    // callback returns.
                    System.arraycopy(event.values, 0, gravity, 0, 3);
                    hasGravity = true;
                } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    System.arraycopy(event.values, 0, geomagnetic, 0, 3);
                    hasGeomagnetic = true;
                }
                // getRotationMatrix returns false when the inputs are unusable, for example in
                // free fall when gravity is near zero. In that case no event is sent for this
                // callback.
                if (hasGravity && hasGeomagnetic
                        && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                    // A new array is made for each event, so a listener holding an earlier event's
                    // values does not see them overwritten.
                    float[] orientation = new float[3];
                    SensorManager.getOrientation(rotation, orientation);
                    listener.onProcessedValueChanged(new DSensorEvent(type, event.accuracy, event.timestamp, orientation));
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // Registering the same listener for both sensors routes both streams into one callback
        // that shares the buffers above.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(sensorListener, magnetic, SensorManager.SENSOR_DELAY_UI);
        return true;
    }
}
