// Stand-in for GDAL's native part (not to be had for Android): osr's transform factory, through
// proj4j (see Srs).
package com.lorvetec.api.shadows;

import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = osr.class, isInAndroidSdk = false)
public class ShadowOsr {

    @Implementation
    protected static CoordinateTransformation CreateCoordinateTransformation(SpatialReference src, SpatialReference dst) {
        String a = ShadowSpatialReference.proj4(src), b = ShadowSpatialReference.proj4(dst);
        if (a.isEmpty() || b.isEmpty()) return null;
        try {
            CRSFactory f = new CRSFactory();
            // Coordinates go through proj4j rather than the PROJ library that GDAL uses, so
            // results can differ slightly from real GDAL.
            org.locationtech.proj4j.CoordinateTransform t = new CoordinateTransformFactory()
                    .createTransform(f.createFromParameters("src", a), f.createFromParameters("dst", b));
            CoordinateTransformation ct = new CoordinateTransformation(Handles.put(t), false);
            Gdal.state.put(ct, t);
            return ct;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
