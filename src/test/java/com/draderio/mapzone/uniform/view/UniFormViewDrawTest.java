/*
 * Builds a UniFormView, only then attaches it to a container on a live activity, runs the main
 * looper, and expects the view to have been measured with a width above zero.
 */
package com.draderio.mapzone.uniform.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A form view made before it is put on screen, as the details screen does, is drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UniFormViewDrawTest {
    @Test
    public void aFormViewMadeBeforeItIsAttachedIsDrawn() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UniFormView formView = new UniFormView(screen);
        FrameLayout container = new FrameLayout(screen);
        screen.setContentView(container);
        // MATCH_PARENT in both directions gives the form the container's size, so a zero width
        // would mean it was never measured.
        container.addView(formView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Idling the main looper runs the layout pass that attaching the view schedules.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(formView.getMeasuredWidth() > 0);
    }
}
