// Stand-in for the native GIS engine (its libraries cannot be had): the natives of
// mzCoordinateTransform, through proj4j (see Srs).
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialreference.mzCoordinateTransform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzCoordinateTransform.class, isInAndroidSdk = false)
public class ShadowMzCoordinateTransform {

    private static Srs.Transform t(long h) {
        return Handles.get(h, Srs.Transform.class);
    }

    @Implementation
    protected long mzCoordinateTransformation_Create() {
        return Handles.put(new Srs.Transform());
    }

    @Implementation
    protected void mzCoordinateTransformation_Destroy(long handle) {
        Handles.remove(handle);
    }



    @Implementation
    protected boolean mzCoordinateTransformation_SetCoordinateSystem(long handle, int src, int dst, double[] params) {
        Srs.Transform t = t(handle);
        return t != null && t.set(src, dst, params);
    }

    @Implementation
    protected boolean mzCoordinateTransformation_transformByPt(long handle, double[] pts) {
        Srs.Transform t = t(handle);
        if (t == null || !t.ready() || pts == null) return false;
        double[] xy = new double[2];
        for (int i = 0; i + 1 < pts.length; i += 2) {
            xy[0] = pts[i];
            xy[1] = pts[i + 1];
            t.apply(xy);
            pts[i] = xy[0];
            pts[i + 1] = xy[1];
        }
        return true;
    }

    @Implementation
    protected boolean mzCoordinateTransformation_transformByGeo(long handle, long pGeo) {
        Srs.Transform t = t(handle);
        Geo g = Geo.of(pGeo);
        if (t == null || !t.ready() || g == null) return false;
        g.map(t::apply);
        g.srid = t.dst;
        return true;
    }
}
