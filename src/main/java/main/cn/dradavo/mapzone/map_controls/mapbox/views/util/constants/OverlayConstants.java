/*
 * Overlay constants: a debug switch, an unset sentinel equal to Integer.MIN_VALUE, and a minimap
 * zoom difference of 3.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.views.util.constants;

public interface OverlayConstants {

    static final boolean DEBUGMODE = false;
    static final int NOT_SET = Integer.MIN_VALUE;
    public static final int DEFAULT_ZOOMLEVEL_MINIMAP_DIFFERENCE = 3;

}
