package main.cn.dradavo.mapzone.map_controls.mapbox.views.util;

/***
 * A simple event callback to receive about orientation change events on a
 * MapView.
 *
 */
public interface OnMapOrientationChangeListener {

    /**
     * Called when the map has been rotated.
     *
     * @param newOrientation the new orientation
     */
    public abstract void onMapOrientationChange(float newOrientation);

}
