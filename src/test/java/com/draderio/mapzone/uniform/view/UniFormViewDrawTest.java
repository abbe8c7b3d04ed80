package com.draderio.mapzone.uniform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draderio.mapzone.mzform.view.CellStateDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        container.addView(formView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(formView.getMeasuredWidth() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCellBackgroundFillsTheCellWhenTheCellGrows() {
        TextView cell = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
        cell.setBackground(new CellStateDrawable(Color.BLACK, Color.WHITE, 2, 0));
        cell.layout(0, 0, 100, 50);
        cell.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        cell.layout(0, 0, 200, 100);
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(picture));

        assertEquals(Color.WHITE, picture.getPixel(150, 75));
    }
}
