/*
 * Holds the text and cell appearance for a table cell: size, colour, gravity, bold, background and
 * border colour. The three shared defaults are single static instances, so a setter called on one
 * of them changes it for every user.
 */
package com.lorvetec.common.excel.bean;

import android.graphics.Color;
import android.view.Gravity;

public class CellStyle {

    /**
     * Only the title default sets a background; the value and label defaults take -1 from the
     * four-argument constructor.
     */
    public static final CellStyle DEFAULT_TITLE_STYLE =
            new CellStyle(16, Color.BLACK, Gravity.CENTER, false, 0xFFEAEFF0);
    public static final CellStyle DEFAULT_VALUE_STYLE =
            new CellStyle(16, Color.BLACK, Gravity.CENTER, false);
    public static final CellStyle DEFAULT_LABEL_STYLE =
            new CellStyle(16, Color.BLACK, Gravity.CENTER, false);

    /**
     * 单元格对齐方式
     */
    private int gravity = Gravity.CENTER;
    /**
     * 字体大小
     */
    private float textSize;
    /**
     * 字体颜色
     */
    private int textColor;
    /**
     * 字体加粗
     */
    private boolean isBold;
    /**
     * 单元格背景
     */
    private int background;
    /**
     * 单元格边框颜色
     */
    private int borderColor;

    public CellStyle() {

    }

    /**
     * The full constructor; the shorter ones pass -1 for background and border colour when none is
     * given.
     */
    public CellStyle(float textSize, int textColor, int gravity, boolean isBold,
                     int background, int borderColor) {
        this.textSize = textSize;
        this.gravity = gravity;
        this.textColor = textColor;
        this.isBold = isBold;
        this.background = background;
        this.borderColor = borderColor;
    }

    public CellStyle(int textSize, int textColor, int gravity, boolean isBold) {
        this(textSize, textColor, gravity, isBold, -1, -1);
    }

    public CellStyle(int textSize, int textColor, int gravity, boolean isBold, int background) {
        this(textSize, textColor, gravity, isBold, background, -1);
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Takes an int although the stored size is a float.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getBackground() {
        return background;
    }

    /**
     * No setter exists, so the border colour is fixed when the style is constructed.
     */
    public int getBorderColor() {
        return borderColor;
    }

    public void setBackground(int background) {
        this.background = background;
    }
}
