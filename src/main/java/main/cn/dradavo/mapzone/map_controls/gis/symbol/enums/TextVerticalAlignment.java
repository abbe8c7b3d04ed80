/*
 * Three vertical alignment choices, declared in top-to-bottom order.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.enums;

/**
 * 文字垂直对齐方式
 */
public enum TextVerticalAlignment {
    Top,
    Center,
    Bottom
}
