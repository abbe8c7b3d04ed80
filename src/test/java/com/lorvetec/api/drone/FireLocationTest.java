package com.lorvetec.api.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** A tower's line of sight meets the ground of a DEM (an ASCII grid) where the two heights agree. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FireLocationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Ground at 100 m south of latitude 30, rising 0.5 m for each metre northwards. */
    private File slope() throws IOException {
        File f = tmp.newFile("dem.asc");
        int cols = 20, rows = 200;
        double cell = 0.00001, x0 = 119.9999, y0 = 29.9995;
        try (FileWriter w = new FileWriter(f)) {
            w.write("ncols " + cols + "\nnrows " + rows + "\nxllcorner " + x0 + "\nyllcorner " + y0 + "\ncellsize " + cell + "\nNODATA_value -9999\n");
            for (int r = 0; r < rows; r++) {
                double lat = y0 + (rows - r - 0.5) * cell;
                double north = Math.max(0, (lat - 30) * 111000);
                for (int c = 0; c < cols; c++) w.write((100 + 0.5 * north) + " ");
                w.write("\n");
            }
        }
        return f;
    }

    @Test
    public void sightLineUpwardsMeetsTheRisingGround() throws IOException {
        // Tower 30 m high at (120, 30), looking due north, 10 degrees up.
        FireLocation fire = new FireLocation(slope().getPath(), 120, 30, 0, 30, 0, 10);
        Point2D p = fire.Compute();
        assertEquals(120.0, p.x, 1e-12);
        double d = (p.y - 30) * 111000;
        // 130 + d tan 10° = 100 + 0.5 d gives d = 92.7 m; the search steps 5 m at a time.
        assertTrue(String.valueOf(d), d > 85 && d < 100);
    }
}
