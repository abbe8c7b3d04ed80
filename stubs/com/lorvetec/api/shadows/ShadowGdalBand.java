// Stand-in for GDAL's native part (not to be had for Android): the Band calls that the program
// makes, on an ESRI ASCII grid (see Gdal).
package com.lorvetec.api.shadows;

import org.gdal.gdal.Band;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = Band.class, isInAndroidSdk = false)
public class ShadowGdalBand {
    @RealObject
    private Band real;

    @Implementation
    protected int ReadRaster(int x, int y, int w, int h, float[] buf) {
        Gdal.Grid g = (Gdal.Grid) Gdal.state.get(real);
        return g == null ? 3 : g.read(x, y, w, h, buf);
    }

    @Implementation
    protected void delete() {
        Gdal.state.remove(real);
    }
}
