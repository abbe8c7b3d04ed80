/*
 * Direction in which the lines of a multi-line label are stacked against each other.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

/**
 * 多行标注的排列方式：竖排（上下）、横排（左右）
 */
public enum LabelLayout {
	LabelLayoutVertical,
	LabelLayoutHorizontal
}
