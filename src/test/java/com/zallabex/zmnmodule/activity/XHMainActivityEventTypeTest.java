/*
 * Presses the tab at index 1 of the main screen, then looks for the event-type chooser in the
 * newest window rather than in the activity's view tree. The first add_event_item found there must
 * carry the template's name, and clicking it must start XmFormActivity, which is read from the
 * activity's queue of started activities.
 */
package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.zallabex.zmnmodule.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * 事件上报 offers the event types of the user's templates; one whose template has no icon is offered
 * with the placeholder and its form opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class})
public class XHMainActivityEventTypeTest {
    @Rule
    public PatrolMainScreen screen = new PatrolMainScreen();

    @Test
    public void anEventTypeWithoutIconOpensItsForm() throws Exception {
        XHMainActivity main = screen.open();
        main.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
        View item = null;
        // Up to 50 rounds. Each round idles, then searches only the last window added, so a view
        // with the same id in an older window does not count.
        for (int i = 0; i < 50 && item == null; i++) {
            PatrolMainScreen.idle();
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            item = windows.get(windows.size() - 1).findViewById(R.id.add_event_item);
        }
        assertNotNull("no event type offered", item);
        assertEquals("巡护事件", ((TextView) item.findViewById(R.id.btn_gv_item_text)).getText().toString());
        // The click is followed by an idle, so a form started through posted work is already in
        // the queue when it is read.
        item.performClick();
        PatrolMainScreen.idle();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertNotNull("no form", form);
        assertEquals(XmFormActivity.class.getName(), form.getComponent().getClassName());
    }
}
