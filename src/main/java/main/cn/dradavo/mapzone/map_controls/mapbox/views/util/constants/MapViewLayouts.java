/*
 * Nine position codes on a three-by-three grid, numbered row by row from 1 at top-left to 9 at
 * bottom-right.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.views.util.constants;

public interface MapViewLayouts {

    int TOP_LEFT = 1;
    int TOP_CENTER = 2;
    int TOP_RIGHT = 3;

    int CENTER_LEFT = 4;
    int CENTER = 5;
    int CENTER_RIGHT = 6;

    int BOTTOM_LEFT = 7;
    int BOTTOM_CENTER = 8;
    int BOTTOM_RIGHT = 9;

}
