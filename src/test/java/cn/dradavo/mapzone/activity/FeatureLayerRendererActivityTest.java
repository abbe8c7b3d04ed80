/*
 * Each test opens the project and reaches the renderer screen through the Plots layer's 分类符号 menu.
 * It classes the plots by Land use and fills the value list from the popup of the first menu-bar
 * button with 添加所有字典值, which gives three rows. A row's symbol view opens the polygon symbol
 * editor, which OpenedProject.follow picks up. The first test checks the saved map document. The
 * second checks that the editor writes the border width into the very SimplePolygonSymbol the
 * adapter holds, and that it shows that width again when reopened.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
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

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.OthersRenderAdapter;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;

/**
 * A layer's renderer: from the layer's menu 分类符号 the user classes the plots by their land use,
 * adds a symbol for every value of its dictionary, turns off the fill of the first in the polygon
 * symbol screen and leaves; the map document (.mzmap) that opening the project reads holds the
 * renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureLayerRendererActivityTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    @Test
    public void uniqueValueSymbolsAreSavedInTheMapDocument() throws Exception {
        OpenedProject.openProject();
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

        // The renderer screen is paused before the editor starts, as happens when another activity
        // comes in front. It is resumed only after the editor has finished, so its resume code
        // runs before its own back button is pressed.
        controller.pause();
        values.getAdapter().getView(0, null, values).findViewById(R.id.render_field_render).performClick();
        FeatureLayerRendererEditPolygon symbol = OpenedProject.follow(screen, FeatureLayerRendererEditPolygon.class);
        symbol.findViewById(R.id.isfill_ll).performClick();
        symbol.findViewById(R.id.btn_title_base_activity).performClick();
        assertTrue(symbol.isFinishing());
        controller.resume();
        screen.findViewById(R.id.btn_title_base_activity).performClick();
        assertTrue(screen.isFinishing());
        assertTrue("the map document holds the unfilled symbol", OpenedProject.mapDocumentHolds("isFill=\"false\""));
        String plots = OpenedProject.mapDocument().toLowerCase();
        // Keeps only the text from the Plots layer's name up to the Samples layer's name, so the
        // checks see only the Plots renderer. This relies on Plots coming before Samples;
        // otherwise substring throws.
        plots = plots.substring(plots.indexOf("name=\"plots\""), plots.indexOf("name=\"samples\""));
        assertTrue(plots, plots.contains("uniquevalue-field=\"land_use\""));
        for (String code : new String[]{"01", "02", "03"}) {
            // Each of the three dictionary codes, 01, 02 and 03, must have its own filter on
            // land_use.
            assertTrue(plots, plots.contains("<filter>([land_use]='" + code + "')</filter>"));
        }
        // the first value's style (its filter, then its fill) is the one without fill
        String first = plots.substring(plots.indexOf("='01'"), plots.indexOf("='02'"));
        assertTrue(first, first.contains("isfill=\"false\""));
    }

    @Test
    public void aBorderWidthOfTwoMillimetresStaysWhenItsSymbolIsOpenedAgain() throws Exception {
        OpenedProject.openProject();
        ActivityController<FeatureLayerRendererActivity> controller =
                OpenedProject.layerMenu("Plots", "分类符号", FeatureLayerRendererActivity.class);
        FeatureLayerRendererActivity screen = controller.get();
        Spinner field = screen.findViewById(R.id.renderer_field);
        field.setSelection(FeatureLayerLabelActivityTest.indexOf(field, "Land use"));
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) screen.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        CreateLayerActivityTest.clickPopupItem("添加所有字典值");
        ListView values = screen.findViewById(R.id.other_render_list);
        // The first row's symbol object is kept before editing. The later assertions read its
        // border width directly, so they prove the editor changed this object in place.
        SimplePolygonSymbol first = (SimplePolygonSymbol) ((OthersRenderAdapter) values.getAdapter()).getItem(0).getSymbol();

        // the user picks the widest border, 2.0 mm, and leaves the symbol screen
        values.getAdapter().getView(0, null, values).findViewById(R.id.render_field_render).performClick();
        FeatureLayerRendererEditPolygon symbol = OpenedProject.follow(screen, FeatureLayerRendererEditPolygon.class);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner width = symbol.findViewById(R.id.polygon_line_size);
        width.setSelection(FeatureLayerLabelActivityTest.indexOf(width, "2.0"));
        shadowOf(Looper.getMainLooper()).idle();
        symbol.findViewById(R.id.btn_title_base_activity).performClick();
        // A float tolerance of 1e-6 accepts 2.0 as stored.
        assertEquals(2.0f, first.getBorderWidth(), 1e-6f);

        // opening it again shows 2.0 and keeps it
        values.getAdapter().getView(0, null, values).findViewById(R.id.render_field_render).performClick();
        symbol = OpenedProject.follow(screen, FeatureLayerRendererEditPolygon.class);
        shadowOf(Looper.getMainLooper()).idle();
        width = symbol.findViewById(R.id.polygon_line_size);
        // On reopening, the spinner's selected entry is the string "2.0", taken from the symbol's
        // width. The second width check then shows that opening the editor did not reset the
        // width.
        assertEquals("2.0", width.getSelectedItem());
        assertEquals(2.0f, first.getBorderWidth(), 1e-6f);
    }
}
