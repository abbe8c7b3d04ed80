/*
 * GPS provider that does nothing: registering a listener always reports false and unregistering
 * has no effect.
 */
package com.lorvetec.common.bean;

import java.util.List;

public class DefaultGpsProvider implements IGPSProvider {
    @Override
    public boolean registerGpsLister(String context, String updateGpsDistance, GPSListener gpsListener, List<String> lstLayerId) {
        return false;
    }

    @Override
    public void unRegisterGpsLister(GPSListener gpsListener) {
    }
}
