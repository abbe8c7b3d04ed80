/*
 * Holds the text size, colour, gravity, boldness, background and border colour used to draw cells.
 * The shorter constructors pass -1 for whichever of background and border colour they do not take.
 * The no-arg constructor leaves every value at zero except gravity, which is CENTER.
 */
package com.draderio.mapzone.mzlistview;

import android.graphics.Color;
import android.view.Gravity;

/**
 * @ClassName: CellStyle
 * @Description: 控制Cell样式对象
 */
public class CellStyle {
    private float textSize;
    private int textColor;
    /**
     * The CENTER default survives only with the no-arg constructor; the other constructors
     * overwrite it.
     */
    private int gravity = Gravity.CENTER;
    private boolean isBold;
    private int background;
    private int borderColor;
    /**
     * Both defaults are shared instances that Column assigns by reference, so a setter called on
     * one changes every column still using it.
     */
    public static final CellStyle DEFAULT_TITLE_STYLE = new CellStyle(16, Color.BLACK,
            Gravity.CENTER_VERTICAL | Gravity.LEFT, false);
    public static final CellStyle DEFAULT_VALUE_STYLE = new CellStyle(16, Color.BLACK,
            Gravity.CENTER_VERTICAL | Gravity.LEFT, false);

    public CellStyle() {
    }

    public CellStyle(float textSize, int textColor, int gravity, boolean isBold, int background, int borderColor) {
        this.textSize = textSize;
        this.gravity = gravity;
        this.textColor = textColor;
        this.isBold = isBold;
        this.background = background;
        this.borderColor = borderColor;
    }

    public CellStyle(int textSize, int textColor, int gravity, boolean isBold) {
        // Example: new CellStyle(14, c, g, true) gives background -1 and border colour -1.
        this(textSize, textColor, gravity, isBold, -1, -1);
    }

    public CellStyle(int textSize, int textColor, int gravity, boolean isBold, int background) {
        this(textSize, textColor, gravity, isBold, background, -1);
    }

    public float getTextSize() {
        return textSize;
    }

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

    public void setBold(boolean isBold) {
        this.isBold = isBold;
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
     * The border colour has no setter; only the six-argument constructor sets it.
     */
    public int getBorderColor() {
        return borderColor;
    }

    public void setBackground(int background) {
        this.background = background;
    }

}
