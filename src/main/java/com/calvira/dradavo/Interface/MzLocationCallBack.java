/*
 * Listener for location fixes, provider enable and disable events, provider status changes, and
 * raw GPS status and NMEA events, as registered through ILocationService.registerGPSChangeListen.
 */
package com.calvira.dradavo.Interface;

import android.location.Location;
import android.os.Bundle;

public interface MzLocationCallBack {
    void locationChanged(Location location);

    void onProviderDisabled(String provider);

    void onProviderEnabled(String provider);

    void onStatusChanged(String provider, int status, Bundle extras);

    void gpsStatusNmeaChanged(long timestamp, String nmea);

    void gpsStatusChanged(int event, int status);
}
