/*
 * How a pick combines with the current selection: a single item, a replacement, or a toggle.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

/**
 * 选择方式：单选、新选择、异或选择
 */
public enum SelectMode {
    SelectOne,
    SelectNew,
    SelectXOR
}
