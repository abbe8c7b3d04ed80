package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;

/**
 * A layer's renderer: from the layer's menu 分类符号 the user classes the plots by their land use,
 * adds a symbol for every value of its dictionary, turns off the fill of the first in the polygon
 * symbol screen and leaves; the map document holds the renderer, and the reopened project reads it
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureLayerRendererActivityTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    @Test
    public void uniqueValueSymbolsAreSavedAndReadBackWithTheProject() throws Exception {
        MZAppMainActivity main = OpenedProject.openProject();
        ActivityController<FeatureLayerRendererActivity> controller =
                OpenedProject.layerMenu("Plots", "分类符号", FeatureLayerRendererActivity.class);
        FeatureLayerRendererActivity screen = controller.get();

        Spinner field = screen.findViewById(R.id.renderer_field);
        field.setSelection(FeatureLayerLabelActivityTest.indexOf(field, "Land use"));
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) screen.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        CreateLayerActivityTest.clickPopupItem("添加所有字典值");
        ListView values = screen.findViewById(R.id.other_render_list);
        assertEquals(3, values.getAdapter().getCount());

        controller.pause();
        values.getAdapter().getView(0, null, values).findViewById(R.id.render_field_render).performClick();
        FeatureLayerRendererEditPolygon symbol = OpenedProject.follow(screen, FeatureLayerRendererEditPolygon.class);
        symbol.findViewById(R.id.isfill_ll).performClick();
        symbol.findViewById(R.id.btn_title_base_activity).performClick();
        assertTrue(symbol.isFinishing());
        controller.resume();
        screen.findViewById(R.id.btn_title_base_activity).performClick();
        assertTrue(screen.isFinishing());
        assertTrue("the map document holds the renderer", OpenedProject.mapDocumentHolds("uniquevalue-field=\"LAND_USE\""));

        OpenedProject.reopen(main);
        FeatureLayer layer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("Plots");
        UniqueValueFeatureRender renderer = (UniqueValueFeatureRender) layer.getFeatureRenderer();
        assertEquals("LAND_USE", renderer.getRendererFields().toUpperCase());
        assertNotNull(renderer.getRendererItemToValue("02"));
        assertNotNull(renderer.getRendererItemToValue("03"));
        assertFalse("the first value is not filled",
                ((SimplePolygonSymbol) renderer.getRendererItemToValue("01").getSymbol()).isFill());
        assertTrue(((SimplePolygonSymbol) renderer.getRendererItemToValue("02").getSymbol()).isFill());
    }
}
