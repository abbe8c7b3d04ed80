/*
 * Checks two things the GPS panel relies on: coordinates formatted with a point as the decimal
 * separator whatever the default locale, and the running longitude average kept by the
 * GPSStatistics singleton.
 */
package com.draderio.mapzone.mzform.panel;

import static org.junit.Assert.assertEquals;

import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** The form's GPS panel writes coordinates into the record's fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GpsFragmentTest {

    @Test
    public void aCoordinateKeepsItsDecimalPointUnderACommaLocale() {
        Locale old = Locale.getDefault();
        // Germany uses a comma as its decimal separator, so a locale-bound format would give
        // 1234567,25. The old default is restored in finally so that later tests keep their own
        // locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            GpsFragment panel = new GpsFragment();
            assertEquals("1234567.25", panel.doubleToString(1234567.25, 3, false));
            assertEquals("116.25", panel.df.format(116.25));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void theAverageOfTwoFixesStaysTheSameWhenReadAgain() {
        GPSStatistics statistics = GPSStatistics.getInstance();
        // Each fix is fed as a count of 1 followed by a longitude. (116 + 118) / 2 gives 117, and
        // reading the average a second time must not change it.
        statistics.setGpsCount(1);
        statistics.setLongitude(116.0);
        assertEquals(116.0, statistics.getAvgLon(), 1e-9);
        statistics.setGpsCount(1);
        statistics.setLongitude(118.0);
        assertEquals(117.0, statistics.getAvgLon(), 1e-9);
        assertEquals(117.0, statistics.getAvgLon(), 1e-9);
    }
}
