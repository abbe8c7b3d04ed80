package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calvira.dradavo.bean.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * The select bar's tools beside the map tools (the function list shows them): 清空 clears the
 * selection, 框选 and a finger drawn across the map select the polygons in its frame, 追加 adds a
 * tapped polygon to the one selected; the overlay analysis (更多 → 叠加分析) stays open when the
 * system recreates the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class MapSelectBarTest {

    @After
    public void closeProject() {
        MainScreen.close();
    }

    @Test
    public void frameAddAndClearSelectThePolygons() throws Exception {
        ActivityController<MZAppMainActivity> screen = MainScreen.screen();
        MZAppMainActivity main = screen.get();
        MainScreen.openProject(main);
        MapControl map = main.getMapControl();
        MainScreen.drawPolygon(main);
        MainScreen.drawPolygon(main, 0, 200);
        float cx = map.getWidth() / 2f;
        float cy = map.getHeight() / 2f;
        assertEquals(1, selected(main));

        press(main, "清空");
        assertEquals(0, selected(main));

        press(main, "框选");
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 150, cy - 100, 0));
        for (int i = 1; i <= 10; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE,
                    cx - 150 + 30 * i, cy - 100 + 40 * i, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, cx + 150, cy + 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("both in the frame", 2, selected(main));

        // a tool takes a second press only after CLICK_WAIT_TIME (of the real clock)
        Thread.sleep(Const.CLICK_WAIT_TIME);
        press(main, "清空");
        MainScreen.tap(map, cx, cy);
        assertEquals(1, selected(main));
        press(main, "追加");
        MainScreen.tap(map, cx, cy + 200);
        assertEquals(2, selected(main));

        // the selection's overlay analysis (更多 → 叠加分析) as the system recreates the screen: on
        // the panel's first page, its history page and its page of conditions
        MainScreen.find(main.findViewById(R.id.main_bottom_uni_tool_fragment), "更多").performClick();
        MainScreen.idle();
        MainMenu.click((GridView) MainMenu.shown(R.id.select_tools_view_gridview), "叠加分析");
        screen.recreate();
        MainScreen.idle();
        screen.get().findViewById(R.id.analyze_fragment_history_tv).performClick();
        MainScreen.idle();
        TextView title = screen.get().findViewById(R.id.analyze_fragment_title);
        assertEquals("历史分析条件", title.getText().toString());
        screen.recreate();
        MainScreen.idle();
        screen.get().findViewById(R.id.analyze_content_sfilter_select).performClick();
        MainScreen.idle();
        title = screen.get().findViewById(R.id.analyze_fragment_title);
        assertEquals("分析条件", title.getText().toString());
        screen.recreate();
        MainScreen.idle();
        title = screen.get().findViewById(R.id.analyze_fragment_title);
        assertEquals("叠加分析", title.getText().toString());
    }

    private static void press(MZAppMainActivity main, String tool) {
        View button = MainScreen.find(main.findViewById(R.id.right_tool_bar_main_activity), tool);
        button.performClick();
        MainScreen.idle();
    }

    private static int selected(MZAppMainActivity main) {
        return main.getMapControl().getGeoMap().getMapSelectedObjects().size();
    }
}
