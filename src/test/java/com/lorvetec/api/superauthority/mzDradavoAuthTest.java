/*
 * Calls mzDradavoAuth's static licence functions in this order: init with a key, set the device
 * id, then ask about modules. With any key the module count is zero, index 0 gives null, and the
 * validity check returns zero or less.
 */
package com.lorvetec.api.superauthority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The licence check as AuthorizationManager makes it: no module is licensed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class mzDradavoAuthTest {

    @Test
    public void licenceCheckRefuses() {
        mzDradavoAuth.FSInit("any key");
        mzDradavoAuth.FSSetDeviceID("device-1");
        assertEquals(0, mzDradavoAuth.FSGetModuleCount());
        assertNull(mzDradavoAuth.FSGetModuleByIndex(0));
        assertTrue(mzDradavoAuth.FSCheckModuleValid(1, 1, "20261217") <= 0);
    }
}
