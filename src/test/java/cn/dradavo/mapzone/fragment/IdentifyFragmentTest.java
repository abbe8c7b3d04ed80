package cn.dradavo.mapzone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.R;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/** A feature tapped on the main screen shows its details (layer, measures) over the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class IdentifyFragmentTest {

    @After
    public void tearDown() {
        MainScreen.close();
    }

    @Test
    public void tappingAFeatureShowsItsDetails() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        MainScreen.openProject(main);
        MainScreen.drawPolygon(main);
        MapControl map = main.getMapControl();
        map.clearSelections();
        MainScreen.tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        MainScreen.idle();

        View details = main.findViewById(R.id.fl_top_center_pager_main_activity);
        assertEquals("小班", ((TextView) details.findViewById(R.id.identfy_title)).getText().toString());
        TextView area = details.findViewById(R.id.identfy_area);
        assertTrue(area.isShown());
        assertTrue(area.getText().toString(), area.getText().toString().endsWith("平方米"));
    }
}
