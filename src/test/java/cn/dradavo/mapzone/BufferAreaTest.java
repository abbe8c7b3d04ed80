package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.TestBufferAreaLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowDeviceTextureView;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * Buffers (the function list shows them): the create bar's 点缓冲 with a length and a tap makes a
 * round polygon of that radius, 线缓冲 with two taps a band of twice that width along the line;
 * the select tool's 更多 → 生成缓冲区 makes the ring of that width around the selected polygon.
 */
@RunWith(RobolectricTestRunner.class)
// the map draws (its buffer layer makes the buffer's shape as it draws)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, ShadowDeviceTextureView.class})
public class BufferAreaTest {

    @After
    public void closeProject() {
        MainScreen.close();
    }

    @Test
    public void pointAndLineBuffersAndTheBufferToolMakeTheirPolygons() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        MainScreen.openProject(main);
        MapControl map = main.getMapControl();
        float cx = map.getWidth() / 2f;
        float cy = map.getHeight() / 2f;

        create(main, "点缓冲", "10");
        MainScreen.tap(map, cx, cy);
        drawn(map);
        finish(main);
        assertEquals(Math.PI * 100, selectedArea(main), 5);

        create(main, "线缓冲", "10");
        MainScreen.tap(map, cx - 100, cy + 200);
        MainScreen.tap(map, cx + 100, cy + 200);
        drawn(map);
        finish(main);
        double length = map.getGeoMap().getTransform().screenPoint2MapPoint(cx + 100, cy).getX()
                - map.getGeoMap().getTransform().screenPoint2MapPoint(cx - 100, cy).getX();
        assertEquals(20 * length, selectedArea(main), 1);

        // the band selected, its buffer of 5 m made in the layer: the ring around it (the layer's
        // polygons are cut out of a new one)
        MainScreen.find(main.findViewById(R.id.main_bottom_uni_tool_fragment), "更多").performClick();
        MainScreen.idle();
        MainMenu.click((GridView) MainMenu.shown(R.id.select_tools_view_gridview), "生成缓冲区");
        ((EditText) MainMenu.shown(R.id.edit_buffer_size_edittext)).setText("5");
        ListView layers = MainMenu.shown(R.id.lv_custom_popup_merge);
        layers.performItemClick(layers.getAdapter().getView(0, null, layers), 0, 0);
        MainScreen.idle();
        layers.getAdapter().getView(0, null, layers).findViewById(R.id.editpop_item_select).performClick();
        MainScreen.idle();
        assertEquals(2 * 5 * (length + 20) + Math.PI * 25, selectedArea(main), 5);
    }

    /** The create button, the create bar's buffer and its length. */
    private static void create(MZAppMainActivity main, String buffer, String length) {
        main.findViewById(R.id.create_feature_main_activity).performClick();
        MainScreen.idle();
        MainScreen.find(main.findViewById(R.id.right_tool_bar_main_activity), buffer).performClick();
        MainScreen.idle();
        ((EditText) main.findViewById(R.id.edit_buffer_size_edittext)).setText(length);
    }

    private static void finish(MZAppMainActivity main) {
        View finish = MainScreen.find(main.getWindow().getDecorView(), "完成");
        finish.performClick();
        MainScreen.idle();
    }

    /** Waits for the map's draw thread to draw the buffer (its layer makes the shape as it draws). */
    private static void drawn(MapControl map) throws InterruptedException {
        for (int i = 0; i < 200 && !hasShape(map); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the buffer is drawn", hasShape(map));
    }

    private static boolean hasShape(MapControl map) {
        for (ILayer layer : map.getGeoMap().getOverlayLayers()) {
            if (layer instanceof TestBufferAreaLayer) {
                try {
                    return !((TestBufferAreaLayer) layer).getCreateGeoPoint().isEmpty();
                } catch (NullPointerException none) {
                    return false;
                }
            }
        }
        return false;
    }

    private static double selectedArea(MZAppMainActivity main) {
        return ((GeoPolygon) main.getMapControl().getGeoMap().getMapSelectedObjects().get(0).getDataRow().getGeometry())
                .getArea();
    }
}
