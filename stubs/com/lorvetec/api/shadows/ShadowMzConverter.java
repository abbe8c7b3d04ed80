// Stand-in for the native GIS engine (its libraries cannot be had): the geometry coding natives of
// mzConverter that the program calls (WKT and WKB blobs, through JTS).
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzConverter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzConverter.class, isInAndroidSdk = false)
public class ShadowMzConverter {

    @Implementation
    protected static String mzConverter_mzGeom2WKT(long ptr) {
        Geo g = Geo.of(ptr);
        return g == null ? null : Geo.toWkt(g);
    }

    @Implementation
    protected static long mzConverter_WKT2mzGeom(String pWKT) {
        Geo g = pWKT == null ? null : Geo.fromWkt(pWKT);
        return g == null ? 0 : Handles.put(g);
    }

    @Implementation
    protected static long mzConverter_Blob2mzGeom(byte[] buff, int szBlob) {
        Geo g = Geo.fromWkb(buff);
        return g == null ? 0 : Handles.put(g);
    }

    @Implementation
    protected static byte[] mzConverter_mzGeom2Blob(long ptr, int version) {
        Geo g = Geo.of(ptr);
        return g == null ? null : Geo.toWkb(g);
    }
}
