/*
 * Exercises the static overlay, relation, distance, cut and hit-test calls of mzSpatialAnylize on
 * axis-aligned rectangles made by rect. Each test builds fresh shapes and checks results by area,
 * piece count or vertex index, so every expected number follows from plain rectangle arithmetic.
 */
package com.lorvetec.api.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The overlay and relation operations that the map's edit tools call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class mzSpatialAnylizeTest {

    /**
     * Corners go counter-clockwise from (x0, y0) and the first point is not repeated at the end;
     * srid 4528 is set so the tests can check that results keep it.
     */
    static mzPolygon rect(double x0, double y0, double x1, double y1) {
        mzRing ring = new mzRing();
        ring.AddPoint(x0, y0);
        ring.AddPoint(x1, y0);
        ring.AddPoint(x1, y1);
        ring.AddPoint(x0, y1);
        mzPolygon p = new mzPolygon();
        p.setSrid(4528);
        p.AddRing(ring);
        return p;
    }

    @Test
    public void overlaysAreComputedFromTheShapes() {
        // a is 10 by 10 (area 100) and b is 15 by 10 (area 150); they overlap in the square from 5
        // to 10 on both axes, area 25.
        mzPolygon a = rect(0, 0, 10, 10), b = rect(5, 5, 20, 15);
        mzGeometrySet inter = mzSpatialAnylize.Intersect(a, b, 0);
        assertEquals(1, inter.GetGeometryCount());
        assertEquals(25.0, ((mzPolygon) inter.GetGeometry(0)).getArea(), 1e-9);
        // The intersection piece is expected to carry the inputs' srid, 4528.
        assertEquals(4528, inter.GetGeometry(0).getSrid());

        mzGeometry union = mzSpatialAnylize.Union(a, b, 0);
        // Inclusion-exclusion gives the union area: 100 + 150 - 25 = 225.
        assertEquals(100 + 150 - 25, ((mzPolygon) union).getArea(), 1e-9);
        mzGeometry diff = mzSpatialAnylize.Difference(a, b, 0);
        assertEquals(75.0, ((mzPolygon) diff).getArea(), 1e-9);

        assertTrue(mzSpatialAnylize.IsIntersect(a, b, 0));
        // b reaches out to x 20, past a's edge at 10, so a does not contain it.
        assertFalse(mzSpatialAnylize.IsContains(a, b, 0));
        assertTrue(mzSpatialAnylize.IsContains(a, new mzPoint(3, 3), 0));
        // The point (15, 5) lies 5 units right of a's edge at x 10, and the nearest mode reports
        // that gap.
        assertEquals(5.0, mzSpatialAnylize.Distance(a, new mzPoint(15, 5), mzSpatialAnylize.mzDistanceNearest), 1e-9);
    }

    @Test
    public void aLineAcrossAPolygonCutsItInTwo() {
        mzPath line = new mzPath();
        line.AddPoint(4, -1);
        line.AddPoint(4, 11);
        // The line x = 4 runs from below to above the square, so it splits it into widths 4 and 6,
        // areas 40 and 60.
        mzGeometrySet pieces = mzSpatialAnylize.Cut(rect(0, 0, 10, 10), line, 0);
        assertEquals(2, pieces.GetGeometryCount());
        double a0 = ((mzPolygon) pieces.GetGeometry(0)).getArea(), a1 = ((mzPolygon) pieces.GetGeometry(1)).getArea();
        // The order of the two pieces is not checked, so the areas are compared as smallest and
        // largest.
        assertEquals(40.0, Math.min(a0, a1), 1e-9);
        assertEquals(60.0, Math.max(a0, a1), 1e-9);

        mzPath outside = new mzPath();
        outside.AddPoint(40, -1);
        outside.AddPoint(40, 11);
        // A line at x 40 misses the square entirely, and Cut then returns null rather than an
        // empty set.
        assertNull(mzSpatialAnylize.Cut(rect(0, 0, 10, 10), outside, 0));
    }

    @Test
    public void hitTestFindsTheVertexNearThePoint() {
        // (10.2, 9.9) lies about 0.22 from corner (10, 10), inside the 0.5 tolerance, and also
        // near the right edge; with vertex and boundary flags together only one hit, a vertex hit,
        // is expected.
        mzHitInfos hits = mzSpatialAnylize.HitTest(rect(0, 0, 10, 10), new mzPoint(10.2, 9.9), 0.5,
                mzSpatialAnylize.mzHitTestVertex | mzSpatialAnylize.mzHitTestBoundary);
        assertEquals(1, hits.GetHitInfoCount());
        assertTrue(hits.GetHitInfo(0).IsAtPoint());
        // Corner (10, 10) is the third point rect adds, so it has index 2 in path 0.
        assertEquals(2, hits.GetHitInfo(0).GetPointIndex());
        assertEquals(0, hits.GetHitInfo(0).GetPathIndex());
    }
}
