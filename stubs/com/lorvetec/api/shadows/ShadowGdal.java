// Stand-in for GDAL's native part (not to be had for Android): gdal's calls that the program makes.
// Rasters open from ESRI ASCII grids (see Gdal).
package com.lorvetec.api.shadows;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

@Implements(value = gdal.class, isInAndroidSdk = false)
public class ShadowGdal {

    @Implementation
    protected static void AllRegister() {
    }

    @Implementation
    protected static void SetConfigOption(String key, String value) {
        if (key != null) Gdal.config.put(key, value);
    }

    /** The raster at path, or null when it does not open (as GDAL gives it). */
    @Implementation
    protected static Dataset Open(String path, int access) {
        Gdal.Grid grid = path == null ? null : Gdal.Grid.read(path);
        if (grid == null) return null;
        try {
            Constructor<Dataset> c = Dataset.class.getDeclaredConstructor(long.class, boolean.class);
            c.setAccessible(true);
            Dataset ds = c.newInstance(Handles.put(grid), false);
            Gdal.state.put(ds, grid);
            return ds;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
