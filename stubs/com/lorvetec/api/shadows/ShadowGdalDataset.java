// Stand-in for GDAL's native part (not to be had for Android): the Dataset calls that the program
// makes, on an ESRI ASCII grid (see Gdal).
package com.lorvetec.api.shadows;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;

@Implements(value = Dataset.class, isInAndroidSdk = false)
public class ShadowGdalDataset {
    @RealObject
    private Dataset real;

    private Gdal.Grid grid() {
        return (Gdal.Grid) Gdal.state.get(real);
    }

    @Implementation
    protected double[] GetGeoTransform() {
        Gdal.Grid g = grid();
        return g == null ? new double[]{0, 1, 0, 0, 0, 1} : g.geoTransform.clone();
    }

    @Implementation
    protected String GetProjectionRef() {
        Gdal.Grid g = grid();
        return g == null || g.wkt == null ? "" : g.wkt;
    }

    /** Band 1 is the grid's only band. */
    @Implementation
    protected Band GetRasterBand(int n) {
        Gdal.Grid g = grid();
        if (g == null || n != 1) return null;
        try {
            Constructor<Band> c = Band.class.getDeclaredConstructor(long.class, boolean.class);
            c.setAccessible(true);
            Band b = c.newInstance(Handles.put(new Object()), false);
            Gdal.state.put(b, g);
            return b;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Implementation
    protected void delete() {
        Gdal.state.remove(real);
    }
}
