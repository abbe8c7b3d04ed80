package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

/**
 * 标注 on a layer without labels: 无 is checked, and back leaves without asking for a label field.
 * (A class of its own: the map redraw that leaving starts runs on past the test, into the next one.)
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureLayerLabelNoneTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    @Test
    public void backWithNoneCheckedLeavesWithoutAskingOrLabelling() throws Exception {
        OpenedProject.openProject();
        FeatureLayerLabelActivity screen = OpenedProject.layerMenu("Plots", "标注", FeatureLayerLabelActivity.class).get();

        // the layer has no labels: 无 is checked
        screen.findViewById(R.id.btn_title_base_activity).performClick();
        assertTrue(OpenedProject.shownTexts(), screen.isFinishing());
        assertNull(MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("Plots").getiLabel());
    }
}
