/*
 * Both tests open the project and reach the labelling screen through the Plots layer's 标注 menu.
 * They choose the one-field option and press the title bar's back button. The first test picks
 * Name, turns labels on and reads the saved map document. The second picks no field and expects
 * the screen to stay open. indexOf is also used by the renderer tests to select a spinner entry by
 * its text.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;

/**
 * Labels of a layer: from the layer's menu 标注 the user labels the plots with one field and shows
 * the labels; leaving the screen saves them in the map document (.mzmap) that opening the project
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureLayerLabelActivityTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    @Test
    public void labelsAreSavedInTheMapDocument() throws Exception {
        OpenedProject.openProject();
        FeatureLayerLabelActivity screen = OpenedProject.layerMenu("Plots", "标注", FeatureLayerLabelActivity.class).get();

        screen.findViewById(R.id.label_radio_one).performClick();
        Spinner field = screen.findViewById(R.id.label_text_one);
        // setSelection needs an adapter position; indexOf finds that position from the entry's
        // text.
        field.setSelection(indexOf(field, "Name"));
        ((CheckBox) screen.findViewById(R.id.show_label)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_title_base_activity).performClick();
        assertTrue(screen.isFinishing());
        assertTrue("the map document holds the label", OpenedProject.mapDocumentHolds("[NAME]"));

        // The whole document is lower-cased, so the following checks hold whatever case the writer
        // used for the expression and attributes.
        String document = OpenedProject.mapDocument().toLowerCase();
        assertTrue(document, document.contains("<label expression=\"[name]\"/>"));
        assertTrue(document, document.contains("is-show=\"true\""));
    }

    @Test
    public void backWithNoFieldChosenAsksForIt() throws Exception {
        OpenedProject.openProject();
        FeatureLayerLabelActivity screen = OpenedProject.layerMenu("Plots", "标注", FeatureLayerLabelActivity.class).get();

        screen.findViewById(R.id.label_radio_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_title_base_activity).performClick();
        // The screen does not finish: back is refused while the one-field option has no field.
        assertFalse(screen.isFinishing());
        assertTrue(OpenedProject.shownTexts(), OpenedProject.shownTexts().contains("还有未选择的标注字段"));
    }

    static int indexOf(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Each item is compared through String.valueOf. When nothing matches, the method
            // throws instead of returning -1, which setSelection would otherwise receive.
            if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError("no choice " + text);
    }
}
