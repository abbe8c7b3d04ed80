/*
 * Callback contract for receiving a processed sensor event as a DSensorEvent.
 */
package main.cn.dradavo.mapzone.map_controls.gis.sensor.interfaces;

import main.cn.dradavo.mapzone.map_controls.gis.sensor.DSensorEvent;

public interface DProcessedEventListener {
    void onProcessedValueChanged(DSensorEvent event);
}
