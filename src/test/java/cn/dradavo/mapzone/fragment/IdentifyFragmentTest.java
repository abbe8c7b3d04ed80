package cn.dradavo.mapzone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataRow;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.LongPressSelectBar;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * A feature tapped on the main screen shows its details (layer, measures) over the map; one chosen
 * with its 选中 button in the long-press list of features is selected.
 */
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
        MapControl map = main.getMapControl();
        // the project's plot: 200 m x 100 m around the map's centre (38500000, 3000000)
        CoordinateSystem cs = map.getGeoMap().getCoordinateSystem();
        mzRing ring = new mzRing();
        ring.AddPoint(38499900, 2999950);
        ring.AddPoint(38500100, 2999950);
        ring.AddPoint(38500100, 3000050);
        ring.AddPoint(38499900, 3000050);
        ring.setSrid(cs.getSrid());
        mzPolygon polygon = new mzPolygon();
        polygon.setSrid(cs.getSrid());
        polygon.AddRing(ring);
        polygon.ReCalBound();
        DataRow plot = new DataRow("XB");
        plot.setGeometry(new GeoPolygon(cs, polygon));
        assertTrue(plot.save());
        // the map draws it on a thread of its own
        map.getGeoMap().refreshAsync();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            MainScreen.idle();
        }

        MainScreen.tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        // the map looks the tapped feature up on a thread of its own
        View details = main.findViewById(R.id.fl_top_center_pager_main_activity);
        for (int i = 0; i < 50 && details.findViewById(R.id.identfy_title) == null; i++) {
            MainScreen.idle();
        }
        assertEquals("小班", ((TextView) details.findViewById(R.id.identfy_title)).getText().toString());
        TextView area = details.findViewById(R.id.identfy_area);
        assertTrue(area.isShown());
        assertEquals("20000 平方米", area.getText().toString());

        // the same feature in the long-press list of features: its 选中 button selects it
        map.getGeoMap().clearSelections();
        ArrayList<MapSelectedObject> found = new ArrayList<>();
        found.add(new MapSelectedObject(map.getGeoMap().getFeatureLayers().get(0), plot.getId()));
        long t = SystemClock.uptimeMillis();
        new LongPressSelectBar(main, map).showPopup(found,
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        MainScreen.idle();
        ListView list = MainMenu.shown(R.id.lv_custom_popup_merge);
        list.getAdapter().getView(0, null, list).findViewById(R.id.editpop_item_select).performClick();
        MainScreen.idle();
        assertEquals(1, map.getGeoMap().getMapSelectedObjects().size());
        assertEquals(plot.getId(), map.getGeoMap().getMapSelectedObjects().get(0).getId());
    }
}
