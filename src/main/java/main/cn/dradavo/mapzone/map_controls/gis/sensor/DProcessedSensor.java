/*
 * Integer type codes for processed sensors: a flat-only or 3D compass, each optionally with
 * DEPRECIATED_ORIENTATION, plus an unsupported-type error code.
 */
package main.cn.dradavo.mapzone.map_controls.gis.sensor;

public class DProcessedSensor {
    public static final int TYPE_COMPASS_FLAT_ONLY = 1;
    public static final int TYPE_3D_COMPASS = 3;
    public static final int TYPE_COMPASS_FLAT_ONLY_AND_DEPRECIATED_ORIENTATION = 100;
    public static final int TYPE_3D_COMPASS_AND_DEPRECIATED_ORIENTATION = 101;
    public static final int ERROR_UNSUPPORTED_TYPE = -1;
}
