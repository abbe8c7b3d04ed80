/*
 * Shared map view defaults: a pin anchor at the horizontal center and bottom edge, plus short and
 * default animation durations.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.views.util.constants;

import android.graphics.PointF;

public interface MapViewConstants {

    public static final PointF DEFAULT_PIN_ANCHOR = new PointF(0.5f, 1.0f);
    public static final int ANIMATION_DURATION_SHORT = 250;
    public static final int ANIMATION_DURATION_DEFAULT = 500;

}
