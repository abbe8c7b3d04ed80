/*
 * Reads the display size once, at construction, in pixels.
 */
package com.zallabex.zmnmodule.activity.collect_popwindow;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size of the activity's display in pixels.
 */
public class Screen {
    private final int width;
    private final int height;

    public Screen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // A later rotation or resize is not reflected in this object; a new Screen must be created
        // to see it.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
