/*
 * Passes a geometry handle and two distances to a native extract routine. Nothing is returned to
 * the caller.
 */
package com.lorvetec.api.geometry;

public class mzGeoExtract {
    public static void geoExtract(mzGeometry geometry, double joinDis, double differenceDis){
        mzGeoExtract_GeoExtract(geometry.GetHandle(), joinDis, differenceDis);
    }

    private static native void mzGeoExtract_GeoExtract(long ptr, double joinDis, double differenceDis);
}
