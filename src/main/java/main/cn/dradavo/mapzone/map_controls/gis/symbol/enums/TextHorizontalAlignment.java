/*
 * Three horizontal alignment choices, declared in left-to-right order.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.enums;

/**
 * 文字水平对齐方式
 */
public enum TextHorizontalAlignment {
    Left,
    Center,
    Right
}
