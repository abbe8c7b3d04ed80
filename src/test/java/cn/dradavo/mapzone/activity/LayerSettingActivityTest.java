package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

/**
 * A layer's properties: from the layer's menu 图层属性 the screen shows the layer; the user picks the
 * village-level display scales and 5% more transparency; leaving saves them in the map document,
 * and the reopened project reads them back.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerSettingActivityTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    @Test
    public void displayScalesAndTransparencyAreSavedAndReadBack() throws Exception {
        MZAppMainActivity main = OpenedProject.openProject();
        LayerSettingActivity screen = OpenedProject.layerMenu("Plots", "图层属性", LayerSettingActivity.class).get();
        assertEquals("Plots", text(screen, R.id.tv_layer_name_layer_activity));
        assertEquals("面", text(screen, R.id.tv_layer_type_layer_activity));
        assertEquals("0", text(screen, R.id.tv_record_size_layer_activity));

        screen.findViewById(R.id.btn_setting_zoom_layer_activity).performClick();
        Dialog scales = ShadowDialog.getLatestDialog();
        ListView presets = scales.findViewById(R.id.listview_dialog_content);
        presets.performItemClick(presets.getAdapter().getView(2, null, presets), 2, 2);
        assertEquals("250000", text(screen, R.id.et_zoom_out_layer_activity));
        screen.findViewById(R.id.btn_alphy_jia).performClick();
        // 5% is bar progress 12 (alpha 243), shown back as 4% (the conversion truncates)
        assertEquals("4%", text(screen, R.id.tv_alphy_value));
        screen.findViewById(R.id.btn_title_base_activity).performClick();
        assertTrue(screen.isFinishing());
        assertTrue("the map document holds the scales", OpenedProject.mapDocumentHolds("min-scale=\"250000\""));

        OpenedProject.reopen(main);
        FeatureLayer layer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("Plots");
        assertEquals(250000, layer.getMinVisibleScale(), 0);
        assertEquals(25000, layer.getMaxVisibleScale(), 0);
        assertEquals(243, layer.getFeatureAlpha());
    }

    private static String text(LayerSettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
