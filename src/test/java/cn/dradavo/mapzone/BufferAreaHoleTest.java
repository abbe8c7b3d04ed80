package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowDeviceTextureView;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * The select tool's 更多 → 生成缓冲区 on a polygon whose opening is narrower than the buffer's
 * width: the buffer closes the opening, and the yard inside it stays a hole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, ShadowDeviceTextureView.class})
public class BufferAreaHoleTest {

    @After
    public void closeProject() {
        MainScreen.close();
    }

    @Test
    public void theBufferOfAPolygonWithANarrowOpeningKeepsItsHole() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        MainScreen.openProject(main);
        MapControl map = main.getMapControl();
        float cx = map.getWidth() / 2f;
        float cy = map.getHeight() / 2f;

        // a square frame of 240 px (76 m) with walls of 60 px, open at the top by 30 px (9.5 m)
        main.findViewById(R.id.create_feature_main_activity).performClick();
        MainScreen.idle();
        float[] xy = {-120, -120, -15, -120, -15, -60, -60, -60, -60, 60, 60, 60, 60, -60, 15, -60, 15, -120, 120, -120, 120, 120, -120, 120};
        for (int i = 0; i < xy.length; i += 2) {
            MainScreen.tap(map, cx + xy[i], cy + xy[i + 1]);
        }
        MainScreen.find(main.getWindow().getDecorView(), "完成").performClick();
        MainScreen.idle();

        // its buffer of 6 m made in the layer (the frame is cut out of it)
        MainScreen.find(main.findViewById(R.id.main_bottom_uni_tool_fragment), "更多").performClick();
        MainScreen.idle();
        MainMenu.click((GridView) MainMenu.shown(R.id.select_tools_view_gridview), "生成缓冲区");
        ((EditText) MainMenu.shown(R.id.edit_buffer_size_edittext)).setText("6");
        ListView layers = MainMenu.shown(R.id.lv_custom_popup_merge);
        layers.performItemClick(layers.getAdapter().getView(0, null, layers), 0, 0);
        MainScreen.idle();
        layers.getAdapter().getView(0, null, layers).findViewById(R.id.editpop_item_select).performClick();
        MainScreen.idle();
        // the frame and the yard inside it are the new polygon's holes
        GeoPolygon buffer = (GeoPolygon) map.getGeoMap().getMapSelectedObjects().get(0).getDataRow().getGeometry();
        assertEquals(2, buffer.getInnerRingCount());
    }
}
