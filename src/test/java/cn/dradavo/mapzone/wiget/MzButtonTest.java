/*
 * Builds an MzButton with a text_name label and switches it off, on and on again. It expects a
 * single child and the label kept, so each switch, a repeated one included, replaces the layout
 * instead of adding to it.
 */
package cn.dradavo.mapzone.wiget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dradavo.mapzone.R;

/** The system button switched between its enabled and disabled state. */
@RunWith(RobolectricTestRunner.class)
public class MzButtonTest {

    @Test
    public void eachStateReplacesTheLayoutAndKeepsTheText() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.text_name, "保存").build();
        MzButton button = new MzButton(RuntimeEnvironment.getApplication(), attrs);
        button.setEnable(false);
        button.setEnable(true);
        // Repeating the current state must not add a second layout.
        button.setEnable(true);
        assertEquals(1, button.getChildCount());
        assertEquals("保存", ((TextView) button.findViewById(R.id.mz_button_text)).getText().toString());
    }
}
