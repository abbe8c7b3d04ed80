/*
 * Selects whether a form is drawn in the normal layout or as an Excel-style grid.
 */
package com.draderio.mapzone.uniform.core;

/**
 * 表单的显示风格：普通、Excel 表格
 */
public enum UniFormStyle {
    Normal,
    Excel
}
