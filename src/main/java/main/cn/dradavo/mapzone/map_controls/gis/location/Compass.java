/*
 * A lazily created singleton that starts one processed orientation sensor stream and passes each
 * reading to registered listeners as whole degrees. The first getInstance call fixes the context
 * and starts the sensor; contexts passed later are ignored. Listeners are stored in a map keyed by
 * themselves, so registering the same one twice has no effect.
 */
package main.cn.dradavo.mapzone.map_controls.gis.location;

import android.content.Context;
import android.hardware.Sensor;

import java.util.HashMap;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.sensor.DSensorEvent;
import main.cn.dradavo.mapzone.map_controls.gis.sensor.DSensorManager;
import main.cn.dradavo.mapzone.map_controls.gis.sensor.interfaces.DProcessedEventListener;

public class Compass {
    private Context context;
    private static Compass compass;

    private Compass() {
    }

    private Compass(Context context) {
        this.context = context;
        initServices();
    }

    public static Compass getInstance(Context context) {
        if (compass == null) {
            compass = new Compass(context);
        }
        return compass;
    }

    /**
     * Used as a set; the order in which listeners are notified is not fixed.
     */
    private HashMap<CompassListener, CompassListener> compassListens = new HashMap<>();

    public void registerCompassListen(CompassListener compassListener) {
        if (!compassListens.containsKey(compassListener)) {
            compassListens.put(compassListener, compassListener);
        }
    }

    /**
     * Returns the removed listener, or null if it was not registered.
     */
    public CompassListener unRegisterCompassListen(CompassListener compassListener) {
        if (compassListens.containsKey(compassListener)) {
            return compassListens.remove(compassListener);
        }
        return null;
    }

    private void initServices() {
        DSensorManager.startDProcessedSensor(context, Sensor.TYPE_ORIENTATION, processedEventListener);
    }

    DProcessedEventListener processedEventListener = new DProcessedEventListener() {
        @Override
        public void onProcessedValueChanged(DSensorEvent event) {
            // values[0] is converted from radians to degrees and rounded. For example, -0.5 rad
            // gives -29, and adding 360 yields 331.
            int degree = (int) Math.round(Math.toDegrees(event.values[0]));
            if (degree < 0) {
                degree += 360;
                degree %= 360;
            }
            onCompassChanged(degree, event);
        }
    };

    private void onCompassChanged(float degree, DSensorEvent event) {
        for (Map.Entry<CompassListener, CompassListener> entry : compassListens.entrySet()) {
            entry.getValue().onCompassChanged(degree, event);
        }
    }

    public interface CompassListener {
        void onCompassChanged(float degree, DSensorEvent event);

        void onCompassStart();

        void onCompassClose();
    }
}
