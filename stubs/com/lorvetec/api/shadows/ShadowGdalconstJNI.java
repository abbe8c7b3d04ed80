// Stand-in for GDAL's native part (not to be had for Android): the constant that the program reads
// (gdalconstConstants.GA_ReadOnly); GDAL's other constants read as 0 under the stand-in.
package com.lorvetec.api.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.gdal.gdalconst.gdalconstJNI", isInAndroidSdk = false)
public class ShadowGdalconstJNI {
    /** GDAL's value of GA_ReadOnly. */
    static final int GA_READONLY = 0;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int GA_ReadOnly_get() {
        return GA_READONLY;
    }
}
