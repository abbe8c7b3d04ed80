// Stand-in for GDAL's native part (not to be had for Android): the JNI call that builds a
// SpatialReference. The native library is not loaded.
package com.lorvetec.api.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.gdal.osr.osrJNI", isInAndroidSdk = false)
public class ShadowOsrJNI {

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** A fresh handle for an empty spatial reference. */
    @Implementation
    protected static long new_SpatialReference__SWIG_1() {
        return Handles.put(new Object());
    }
}
