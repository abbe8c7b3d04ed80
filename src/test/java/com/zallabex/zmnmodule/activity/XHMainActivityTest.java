/*
 * Opens the main screen through the shared PatrolMainScreen rule and checks it in two steps. First
 * it checks the layout: the map's size against the content frame and the window, the zoom tool,
 * and the tab bar's count, first label and current tab. Then it checks the data state that open()
 * leaves behind: the rule's record that a project was opened, the DataManager's loaded flag and
 * the MapzoneConfig data name.
 */
package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.zallabex.zmnmodule.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * After the login, the patrol main screen shows the map with its tools and the five tabs, and brings
 * the user's patrol layers project down from the data server that the login names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class})
public class XHMainActivityTest {
    @Rule
    public PatrolMainScreen screen = new PatrolMainScreen();

    @Test
    public void afterLoginTheMainScreenShowsTheMapItsTabsAndTheUsersLayers() throws Exception {
        XHMainActivity main = screen.open();
        View map = main.findViewById(cn.dradavo.mapzone.R.id.localOSMMapView);
        View body = main.findViewById(cn.dradavo.mapzone.R.id.fl_main_content_main_activity);
        assertTrue(map.isShown());
        // The map must fill the whole content frame and more than half the window, so a map laid
        // out at zero height fails both checks.
        assertEquals(body.getHeight(), map.getHeight());
        assertTrue(map.getHeight() > main.getWindow().getDecorView().getHeight() / 2);
        assertTrue(main.findViewById(cn.dradavo.mapzone.R.id.zoom_in_main_activity).isShown());
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        assertTrue(tabs.isShown());
        // Exactly five tabs; the first is labelled 地图 and is also the current tab, so the map is
        // what shows first.
        assertEquals(5, tabs.getTabCount());
        assertEquals("地图", ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.textview)).getText().toString());
        assertEquals("地图", main.mTabHost.getCurrentTabTag());

        // PatrolMainScreen.opened() is checked before the global DataManager and MapzoneConfig
        // state, so a failure here names the cause directly.
        assertTrue("the downloaded project was not opened", PatrolMainScreen.opened());
        assertTrue(DataManager.getInstance().isLoadData());
        // The data name is "xhlayer_" joined to the phone the rule logs in with, so it changes
        // with PatrolMainScreen.PHONE.
        assertEquals("xhlayer_" + PatrolMainScreen.PHONE, MapzoneConfig.getInstance().getDataName());
    }
}
