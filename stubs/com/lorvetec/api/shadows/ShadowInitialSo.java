// Stand-in for the native GIS engine (its libraries cannot be had): under the stand-in the engine
// is the Java in this folder, so loading its libraries does nothing.
package com.lorvetec.api.shadows;

import com.lorvetec.api.InitialSo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = InitialSo.class, isInAndroidSdk = false)
public class ShadowInitialSo {

    @Implementation
    protected static void LoadLib() {
    }
}
