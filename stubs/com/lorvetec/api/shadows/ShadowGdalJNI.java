// Stand-in for GDAL's native part (not to be had for Android): the JNI calls that GDAL's Java
// classes make while they are built. The native library is not loaded.
package com.lorvetec.api.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.gdal.gdal.gdalJNI", isInAndroidSdk = false)
public class ShadowGdalJNI {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long Dataset_SWIGUpcast(long ptr) {
        return ptr;
    }

    @Implementation
    protected static long Band_SWIGUpcast(long ptr) {
        return ptr;
    }
}
