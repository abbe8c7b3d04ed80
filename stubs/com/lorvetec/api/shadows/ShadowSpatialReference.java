// Stand-in for GDAL's native part (not to be had for Android): the SpatialReference calls that the
// program makes; a reference is held as a proj4 definition (see Gdal and Srs).
package com.lorvetec.api.shadows;

import org.gdal.osr.SpatialReference;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = SpatialReference.class, isInAndroidSdk = false)
public class ShadowSpatialReference {
    /** OGRERR_NONE and OGRERR_CORRUPT_DATA. */
    static final int OK = 0, CORRUPT = 5;

    @RealObject
    private SpatialReference real;

    static String proj4(Object sr) {
        Object p = Gdal.state.get(sr);
        return p instanceof String ? (String) p : "";
    }

    @Implementation
    protected int ImportFromWkt(String wkt) {
        String p = Gdal.proj4OfWkt(wkt);
        Gdal.state.put(real, p);
        return p.isEmpty() ? CORRUPT : OK;
    }

    /** The WKT read above already takes ESRI's names. */
    @Implementation
    protected int MorphFromESRI() {
        return OK;
    }

    @Implementation
    protected String ExportToProj4() {
        return proj4(real);
    }

    @Implementation
    protected int IsSame(SpatialReference other) {
        String a = proj4(real), b = proj4(other);
        return !a.isEmpty() && Srs.params(a).equals(Srs.params(b)) ? 1 : 0;
    }
}
