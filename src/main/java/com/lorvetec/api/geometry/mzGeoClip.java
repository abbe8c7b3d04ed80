/*
 * Clips a source geometry by a clip geometry in native code and wraps the new result with
 * ownership through mzGeometry.CreateGeometry. A zero result gives null, and both arguments must
 * be non-null.
 */
package com.lorvetec.api.geometry;

public class mzGeoClip {

    public static mzGeometry geoClip(mzGeometry ptrSource,mzGeometry ptrClip ){
        long p = mzGeoClip_GeoClip(ptrSource.GetHandle(),ptrClip.GetHandle());
        return (p==0)? null:mzGeometry.CreateGeometry(p, true);
    }

    private static native  long mzGeoClip_GeoClip(long ptrSource, long ptrClip);
}
