package com.zallabex.zmnmodule.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A longitude or latitude shown in degrees, minutes and seconds. */
public class LocationUtilTest {

    @Test
    public void westOfGreenwichWithinOneDegreeKeepsItsSign() {
        String dfm = LocationUtil.changeToDFM(-0.5);
        assertTrue(dfm, dfm.startsWith("-0°30'"));
        String shown = LocationUtil.changeTo(-0.5, 3);
        assertTrue(shown, shown.startsWith("-0°30'"));
    }
}
