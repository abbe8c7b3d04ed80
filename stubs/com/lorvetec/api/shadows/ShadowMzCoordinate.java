// Stand-in for the native GIS engine (its libraries cannot be had): the coordinate calculation
// library that the parameter calculation screen calls. That library is opened with a key pair
// (CoorPassword); this stand-in accepts no key, so the calculation stays locked and gives no result.
package com.lorvetec.api.shadows;

import com.lorvetec.api.coordinate.mzCoordinate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzCoordinate.class, isInAndroidSdk = false)
public class ShadowMzCoordinate {

    @Implementation
    protected static void CoorPassword(long password1, long password2) {
        // No key opens the stand-in's calculator.
    }

    @Implementation
    protected static double[] P5CALC_CalculateByXY(double[] x, double[] y, int iCount, double iLon0, double jLat0,
                                                   double nDx, double nDy, int calType, int saver) {
        return null;
    }
}
