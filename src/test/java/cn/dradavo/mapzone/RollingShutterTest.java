/*
 * Checks the 卷帘 tool's state on the map's top tile canvas. Opening the tool sets mode 2 with only
 * the right bar shown. Ticking 左侧 switches to mode 1 with only the left bar, and closing the tool
 * sets mode 0.
 */
package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import main.cn.dradavo.mapzone.map_controls.gis.map.CacheCanvas;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/** 卷帘 (菜单 → 我的): the top base map is cut at the bar, from the right or, ticked 左侧, the left. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class RollingShutterTest {

    @After
    public void closeProject() {
        MainScreen.close();
    }

    @Test
    public void theShutterFollowsItsBar() throws Exception {
        ActivityController<MZAppMainActivity> screen = MainScreen.screen();
        MZAppMainActivity main = screen.get();
        MainScreen.openProject(main);
        MainMenu.myMapTool(screen, "卷帘");

        // The mode is read from the canvas that draws the top base map, so each assertion checks
        // the map's drawing state as well as the views.
        CacheCanvas top = main.getMapControl().getGeoMap().getTopTileRenderingCanvas();
        SeekBar right = main.findViewById(R.id.rolling_shutter_right);
        SeekBar left = main.findViewById(R.id.rolling_shutter_left);
        assertEquals(2, top.getRollingShutterMode());
        assertTrue(right.isShown());
        assertFalse(left.isShown());

        // One click on the check box both switches the mode and swaps which of the two bars is
        // shown.
        main.findViewById(R.id.checkBox_rolling_left).performClick();
        MainScreen.idle();
        assertEquals(1, top.getRollingShutterMode());
        assertTrue(left.isShown());
        assertFalse(right.isShown());

        main.findViewById(R.id.rolling_shutter_close).performClick();
        MainScreen.idle();
        assertEquals(0, top.getRollingShutterMode());
    }
}
