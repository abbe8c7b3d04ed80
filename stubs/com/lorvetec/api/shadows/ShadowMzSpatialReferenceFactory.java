// Stand-in for the native GIS engine (its libraries cannot be had): the natives of
// mzSpatialReferenceFactory that the program calls (see Srs).
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialreference.mzSpatialReferenceFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzSpatialReferenceFactory.class, isInAndroidSdk = false)
public class ShadowMzSpatialReferenceFactory {



    @Implementation
    protected int mzSpatialReferenceFactory_GetSridByProj4String(String proj4) {
        return Srs.sridOf(proj4);
    }
}
