package main.cn.dradavo.mapzone.map_controls.mapcontrol.events;

import main.cn.dradavo.mapzone.map_controls.mapbox.api.ILatLng;

/**
 * Map Events Receiver Interface: catch events like single tap, long press events on
 * Map and call listeners.
 */
public interface MapEventsReceiver {
    /**
     * Both helpers receive map coordinates, not screen pixels. The result tells whether the event
     * was handled.
     */
    boolean longPressHelper(ILatLng p);

    boolean singleTapUpHelper(ILatLng p);
}
