/*
 * Checks mzCoordinateTransform between srid 4490, in degrees, and 4528, in metres, on arrays of x,
 * y pairs and on an mzPoint, which also takes the target srid. Further tests check that an unknown
 * srid is refused and that proj4 text is mapped back to its srid.
 */
package com.lorvetec.api.spatialreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvetec.api.geometry.mzPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Transforms between the geographic CGCS2000 (4490) and its 3-degree Gauss-Kruger zone 40 (4528). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class mzCoordinateTransformTest {

    @Test
    public void pointsGoIntoTheZoneAndBack() {
        mzCoordinateTransform toZone = new mzCoordinateTransform();
        assertTrue(toZone.setCoordinateSystem(4490, 4528, null));
        // On the zone's central meridian (120 E) x is the false easting, 40500000.
        double[] pts = {120.0, 30.0, 121.0, 31.0};
        assertTrue(toZone.transform(pts));
        assertEquals(40500000.0, pts[0], 1e-3);
        // Latitude 30 times roughly 110.6 km per degree gives about 3.32 million metres; 10 km of
        // tolerance is allowed.
        assertEquals(3320000, pts[1], 10000);
        // 121 E lies east of the central meridian, so its easting exceeds the false easting.
        assertTrue(pts[2] > 40500000.0);

        mzCoordinateTransform back = new mzCoordinateTransform();
        back.setCoordinateSystem(4528, 4490, null);
        mzPoint p = new mzPoint(pts[2], pts[3]);
        p.setSrid(4528);
        // The reverse transform restores the degrees to within 1e-8 and sets the point's srid to
        // 4490.
        assertTrue(back.transform(p));
        assertEquals(121.0, p.getX(), 1e-8);
        assertEquals(31.0, p.getY(), 1e-8);
        assertEquals(4490, p.getSrid());
    }

    @Test
    public void anUnknownSystemIsRefused() {
        mzCoordinateTransform t = new mzCoordinateTransform();
        assertFalse(t.setCoordinateSystem(4490, 99999999, null));
        // After a refused setCoordinateSystem, transform also returns false.
        assertFalse(t.transform(new double[]{120, 30}));
    }

    @Test
    public void proj4TextFindsItsSrid() {
        mzSpatialReferenceFactory f = new mzSpatialReferenceFactory();
        // The text has lon_0=120 and x_0=40500000 on GRS80, which is expected to map to 4528.
        assertEquals(4528, f.GetSridByProj4String("+proj=tmerc +lat_0=0 +lon_0=120 +k=1 +x_0=40500000 +y_0=0 +ellps=GRS80 +units=m +no_defs"));
    }
}
