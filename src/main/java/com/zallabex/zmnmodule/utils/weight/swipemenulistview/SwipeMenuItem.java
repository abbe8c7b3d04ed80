/*
 * A plain holder for the look of one menu button. SwipeMenuListView reads each field when it
 * builds the button; a change made after that takes effect only at the row's next bind.
 */
package com.zallabex.zmnmodule.utils.weight.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One action button of a swipe menu: background, width (px), title, its size (sp) and colour.
 */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    /**
     * Used directly as the button's layout width in px; left at 0, the button gets no width.
     */
    private int width;
    private String title;
    /**
     * Applied in sp only when above 0; 0 keeps the TextView's default size.
     */
    private int titleSize;
    /**
     * An ARGB colour int; the default 0 is fully transparent.
     */
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
