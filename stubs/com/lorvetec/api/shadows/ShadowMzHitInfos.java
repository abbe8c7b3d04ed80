// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzHitInfos
// that the program calls.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzHitInfos;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzHitInfos.class, isInAndroidSdk = false)
public class ShadowMzHitInfos {

    @Implementation
    protected void mzHitInfos_Destroy(long hitInfos) {
        Handles.remove(hitInfos);
    }

    @Implementation
    protected long mzHitInfos_GetHitInfo(long hitInfos, int index) {
        ShadowMzSpatialAnylize.Hits h = Handles.get(hitInfos, ShadowMzSpatialAnylize.Hits.class);
        return h == null || index < 0 || index >= h.items.size() ? 0 : Handles.put(h.items.get(index));
    }

    @Implementation
    protected int mzHitInfos_GetHitInfoCount(long hitInfos) {
        ShadowMzSpatialAnylize.Hits h = Handles.get(hitInfos, ShadowMzSpatialAnylize.Hits.class);
        return h == null ? 0 : h.items.size();
    }

    @Implementation
    protected int mzHitInfos_GetHitedCount(long hitInfos) {
        return mzHitInfos_GetHitInfoCount(hitInfos);
    }
}
