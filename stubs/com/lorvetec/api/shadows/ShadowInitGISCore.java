// Stand-in for the native GIS engine (its libraries cannot be had): under the stand-in the engine
// is the Java in this folder, so loading its libraries does nothing.
package com.lorvetec.api.shadows;

import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = InitGISCore.class, isInAndroidSdk = false)
public class ShadowInitGISCore {

    @Implementation
    protected static void LoadLib() {
    }
}
