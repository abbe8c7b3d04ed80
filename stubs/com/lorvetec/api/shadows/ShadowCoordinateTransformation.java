// Stand-in for GDAL's native part (not to be had for Android): the point transform that the program
// calls, through proj4j.
package com.lorvetec.api.shadows;

import org.gdal.osr.CoordinateTransformation;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = CoordinateTransformation.class, isInAndroidSdk = false)
public class ShadowCoordinateTransformation {
    @RealObject
    private CoordinateTransformation real;

    @Implementation
    protected double[] TransformPoint(double x, double y, double z) {
        CoordinateTransform t = (CoordinateTransform) Gdal.state.get(real);
        if (t == null) return new double[]{x, y, z};
        ProjCoordinate out = new ProjCoordinate();
        t.transform(new ProjCoordinate(x, y, z), out);
        return new double[]{out.x, out.y, Double.isNaN(out.z) ? z : out.z};
    }
}
