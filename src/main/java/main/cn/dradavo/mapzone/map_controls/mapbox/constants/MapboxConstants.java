package main.cn.dradavo.mapzone.map_controls.mapbox.constants;

/**
 * 地图控件的常量
 */
public interface MapboxConstants {
}
