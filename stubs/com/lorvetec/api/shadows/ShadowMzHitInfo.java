// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzHitInfo.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzHitInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzHitInfo.class, isInAndroidSdk = false)
public class ShadowMzHitInfo {

    private static ShadowMzSpatialAnylize.Hit hit(long h) {
        ShadowMzSpatialAnylize.Hit x = Handles.get(h, ShadowMzSpatialAnylize.Hit.class);
        return x == null ? new ShadowMzSpatialAnylize.Hit(false, -1, -1, -1) : x;
    }

    @Implementation
    protected int mzHitInfo_IsAtPoint(long hitInfo) { return hit(hitInfo).atPoint ? 1 : 0; }

    @Implementation
    protected int mzHitInfo_PathIndex(long hitInfo) { return hit(hitInfo).path; }

    @Implementation
    protected int mzHitInfo_PointIndex(long hitInfo) { return hit(hitInfo).point; }

    @Implementation
    protected int mzHitInfo_PolygonIndex(long hitInfo) { return hit(hitInfo).polygon; }
}
