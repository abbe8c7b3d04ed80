/*
 * Contract for a location service that starts, pauses, resumes and closes location updates,
 * reports GPS state, and returns the latest Location and GpsStatus. Listeners of type
 * MzLocationCallBack are added and removed through the register and unregister methods. gpsIsOpen
 * comes in two overloads, one of which takes a Context.
 */
package com.calvira.dradavo.Interface;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;

public interface ILocationService {

    boolean closeGPS();


    Location getCurrentGPSLoction();

    GpsStatus getGpsStatus();

    IGpsProvider getGpsLocationProvider();

    boolean isLocation();

    void pauseLocation();

    void resumeLocation();

    void startLocation();

    void closeLocation();

    void registerGPSChangeListen(MzLocationCallBack mzLocationCallBack);

    void unRegisterGPSChangeListen(MzLocationCallBack mzLocationCallBack);

    boolean gpsIsOpen();
    boolean gpsIsOpen(Context context);

    Location getLocation();
}
