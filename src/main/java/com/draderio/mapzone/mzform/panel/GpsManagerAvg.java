/*
 * Keeps the averaging-mode flag in one process-wide instance, so every GpsFragment reads and
 * restores the same setting.
 */
package com.draderio.mapzone.mzform.panel;

public class GpsManagerAvg {
    private static GpsManagerAvg gpsManagerAvg = null;
    private boolean isUsedAverageValue = false;

    private GpsManagerAvg() {
    }

    /**
     * Created lazily on the first call; the flag starts false.
     */
    public static GpsManagerAvg getInstance() {
        if (gpsManagerAvg == null) {
            synchronized (GpsManagerAvg.class){
                gpsManagerAvg=new GpsManagerAvg();
            }
        }
        return gpsManagerAvg;
    }

    public boolean isUsedAverageValue() {
        return isUsedAverageValue;
    }

    public void setUsedAverageValue(boolean usedAverageValue) {
        isUsedAverageValue = usedAverageValue;
    }
}
