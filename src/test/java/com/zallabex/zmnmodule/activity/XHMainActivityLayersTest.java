/*
 * Opens the shortcut layer panel by its button and presses the track row twice. The state is read
 * from MapControl.getTrackStatus, not from the panel's views. The panel is reached as the
 * application's latest PopupWindow because it is not part of the activity's view tree.
 */
package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zallabex.zmnmodule.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/** The patrol main screen's 图层 panel: 轨迹线 hides the track line from the first press, and shows it again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class})
public class XHMainActivityLayersTest {
    @Rule
    public final PatrolMainScreen screen = new PatrolMainScreen();

    @Test
    public void trackLineTogglesFromTheFirstPress() throws Exception {
        XHMainActivity main = screen.open();
        main.findViewById(R.id.kuaijietuceng).performClick();
        PatrolMainScreen.idle();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The starting state is asserted first, so the first press is known to flip the state
        // rather than just set it.
        assertTrue("shown at first", main.getMapControl().getTrackStatus());
        panel.findViewById(R.id.shortcut_tracking_ll).performClick();
        assertFalse("the first press hides it", main.getMapControl().getTrackStatus());
        // There is no idle between the presses, so each click must change the state without queued
        // work running.
        panel.findViewById(R.id.shortcut_tracking_ll).performClick();
        assertTrue("the second shows it", main.getMapControl().getTrackStatus());
    }
}
