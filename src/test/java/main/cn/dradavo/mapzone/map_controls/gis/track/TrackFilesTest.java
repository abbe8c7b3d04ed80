/*
 * Records points through TrackFiles while the default locale is Germany's, whose number format
 * writes a decimal comma, then reads them back in two ways. One test reads them as the current
 * track file's points; the other queries a TrackBean and checks its distance. The default locale
 * in force when the test instance is made is kept, and tearDown restores it after each test,
 * because record changes it for the whole process.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

/** A track recorded to a file on a device whose language writes a decimal comma. */
@RunWith(RobolectricTestRunner.class)
public class TrackFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Captured at construction, before record switches the locale, so tearDown can put the
     * original back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void aPointWrittenInACommaDecimalLocaleIsReadBack() {
        List<GeoPoint> points = record(116.3974, 39.9088).queryCurrentTrackFilePoints();
        assertEquals(1, points.size());
        assertEquals(116.3974, points.get(0).getX(), 1e-6);
        assertEquals(39.9088, points.get(0).getY(), 1e-6);
    }

    @Test
    public void aTrackAlongTheEquatorHasItsLength() {
        record(0.5, 0, 1.5, 0);
        // Only the track written by record exists in this fresh temporary folder. Its two points
        // lie one degree apart on the equator: 6378137 × π / 180 ≈ 111319.5 m, allowed within 1 m.
        TrackBean track = new TrackFiles().queryTrack(tmp.getRoot().getPath(), "巡护").get(0);
        // one degree of the equator
        assertEquals(6378137 * Math.PI / 180, track.getTrackDistance(), 1);
    }

    private TrackFiles record(double... lonLat) {
        // Set before the TrackFiles object is created, so every step of writing and reading runs
        // under the comma locale.
        Locale.setDefault(Locale.GERMANY);
        TrackFiles files = new TrackFiles();
        files.initPath(tmp.getRoot().getPath(), "巡护");
        files.startTrack();
        // lonLat is read as longitude, latitude pairs, so its length must be even.
        for (int i = 0; i < lonLat.length; i += 2) {
            TrackPoint point = new TrackPoint();
            point.setPointLon(lonLat[i]);
            point.setPointLat(lonLat[i + 1]);
            files.savePointToTrackFile(point);
        }
        return files;
    }
}
