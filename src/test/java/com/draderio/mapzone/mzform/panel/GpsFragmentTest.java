package com.draderio.mapzone.mzform.panel;

import static org.junit.Assert.assertEquals;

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
        Locale.setDefault(Locale.GERMANY);
        try {
            GpsFragment panel = new GpsFragment();
            assertEquals("1234567.25", panel.doubleToString(1234567.25, 3, false));
            assertEquals("116.25", panel.df.format(116.25));
        } finally {
            Locale.setDefault(old);
        }
    }
}
