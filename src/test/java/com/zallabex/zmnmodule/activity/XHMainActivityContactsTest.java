package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallabex.zmnmodule.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * 通讯录 in the main screen's title bar: the colleagues take the map's place; 视频 on a row opens the
 * call screen of the call kit that the main screen set up; the 地图 tab, still the current tab,
 * brings the map, its tools and the contacts button back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class})
public class XHMainActivityContactsTest {
    @Rule
    public PatrolMainScreen screen = new PatrolMainScreen();

    @Test
    public void videoCallsAColleagueAndTheMapTabBringsTheMapBack() throws Exception {
        XHMainActivity main = screen.open();
        // as a device, an activity that the manifest does not declare is refused
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        View contacts = main.findViewById(R.id.xh_address);
        contacts.performClick();
        PatrolMainScreen.idle();
        RecyclerView list = main.findViewById(R.id.recycler_view_address);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            PatrolMainScreen.idle();
        }
        assertFalse(main.findViewById(R.id.activity_main_layout_center_content).isShown());
        list.getChildAt(0).findViewById(R.id.item_address_video).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no call screen", call);
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), VideoCallActivity.class), call.getComponent());

        main.mTabHost.getTabWidget().getChildTabViewAt(0).performClick();
        PatrolMainScreen.idle();
        assertTrue(main.findViewById(cn.dradavo.mapzone.R.id.zoom_in_main_activity).isShown());
        assertFalse(main.findViewById(R.id.realtabcontent).isShown());
        assertTrue("the contacts button is back", contacts.isShown());
        assertEquals("地图", ((TextView) main.findViewById(R.id.xh_main_title_text)).getText().toString());
    }
}
