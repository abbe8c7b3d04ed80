/*
 * Callback contract for sensor changes, passing an int type along with a DProcessedSensorEvent.
 */
package main.cn.dradavo.mapzone.map_controls.gis.sensor.interfaces;

import main.cn.dradavo.mapzone.map_controls.gis.sensor.DProcessedSensorEvent;

public interface DSensorEventListener {
    void onDSensorChanged(int type, DProcessedSensorEvent event);
}
