// Stand-in for the native GIS engine (its libraries cannot be had): mzGeoClip's native, the part
// of the source geometry inside the clip geometry (JTS).
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzGeoClip;

import org.locationtech.jts.geom.Geometry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzGeoClip.class, isInAndroidSdk = false)
public class ShadowMzGeoClip {

    @Implementation
    protected static long mzGeoClip_GeoClip(long ptrSource, long ptrClip) {
        Geo a = Geo.of(ptrSource), b = Geo.of(ptrClip);
        if (a == null || b == null) return 0;
        Geometry r = a.toJts().intersection(b.toJts());
        if (r.isEmpty()) return 0;
        Geo g = Geo.result(r, a);
        return g == null ? 0 : Handles.put(g);
    }
}
