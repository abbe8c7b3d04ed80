/* The device's motion sensors where Robolectric differs from a device: Robolectric's sensor
   service lists no sensor and reports nothing. Here the device has an accelerometer and a
   magnetometer, and tilt reports the device held upright (portrait) with its camera turned some
   degrees up or down, as the two sensors read it then. */
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public final class DeviceSensors {
    private DeviceSensors() {
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The device's accelerometer and magnetometer, for the listeners that screens register. */
    public static void install() {
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /**
     * Held upright, the camera turned degreesUp above the horizon (below it when negative): gravity
     * along the screen and, tilted, through it; the earth's field pointing north (ahead) and down.
     * Reported 60 times, as a device reports it while it is held still.
     */
    public static void tilt(double degreesUp) {
        double a = Math.toRadians(degreesUp);
        float g = SensorManager.GRAVITY_EARTH;
        float[] gravity = {0, (float) (g * Math.cos(a)), (float) (-g * Math.sin(a))};
        float[] field = {0, -30, -20};
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensors().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        for (int i = 0; i < 60; i++) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity.clone()).build());
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, field.clone()).build());
        }
    }
}
