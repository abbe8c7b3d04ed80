package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/** The measure tool of the main map screen (its project as MainScreen opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class MeasureTest {

    @After
    public void closeProject() {
        MainScreen.close();
    }

    /**
     * Measuring (菜单 → 我的 → 测量): the measure bar opens over the map; four taps are the corners
     * of a rectangle, and the bar shows its area and the measured line's length (in square metres
     * and metres).
     */
    @Test
    public void measuresAnAreaFromTheMenu() throws Exception {
        ActivityController<MZAppMainActivity> screen = MainScreen.screen();
        MZAppMainActivity main = screen.get();
        MainScreen.openProject(main);
        // 我的 closes and the map screen comes back with the measure bar
        MainMenu.myMapTool(screen, "测量");
        View bar = main.findViewById(R.id.main_bottom_uni_tool_fragment);
        assertTrue(bar.isShown());
        // nothing of the patrol screen's tab bar lies over it
        assertFalse(main.findViewById(R.id.xh_main_tab_host).isShown());

        MapControl map = main.getMapControl();
        float cx = map.getWidth() / 2f;
        float cy = map.getHeight() / 2f;
        float[][] corners = {{cx - 100, cy - 50}, {cx + 100, cy - 50}, {cx + 100, cy + 50}, {cx - 100, cy + 50}};
        for (float[] c : corners) {
            MainScreen.tap(map, c[0], c[1]);
        }
        double w = map.ScreenPoint2MapPoint(corners[1][0], cy).getX() - map.ScreenPoint2MapPoint(corners[0][0], cy).getX();
        double h = map.ScreenPoint2MapPoint(cx, corners[0][1]).getY() - map.ScreenPoint2MapPoint(cx, corners[2][1]).getY();
        String shown = ViewTree.texts(bar);
        Matcher m = Pattern.compile("面积：([0-9.]+) 平方米\\s*长度：([0-9.]+) 米").matcher(shown);
        assertTrue(shown, m.find());
        // in the zone's plane (Gauss-Kruger, scale 1 on its meridian): the rectangle's area, and
        // the length of the line through the taps (w, h, w)
        assertEquals(w * h, Double.parseDouble(m.group(1)), w * h * 1e-3);
        assertEquals(2 * w + h, Double.parseDouble(m.group(2)), (2 * w + h) * 1e-3);
        // its buttons show their icons, not the icons' ids
        assertFalse(shown, shown.contains(String.valueOf(R.drawable.ic_sketch_setting)));
        // the result has room in the bar
        ArrayList<View> label = new ArrayList<>();
        bar.findViewsWithText(label, m.group(0).substring(0, 3), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(label.get(0).getWidth() > bar.getWidth() / 2);
    }

}
