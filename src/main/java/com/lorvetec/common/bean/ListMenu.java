/*
 * Immutable description of one list menu entry: an id, a title, text and background colours, and a
 * view size.
 */
package com.lorvetec.common.bean;

public class ListMenu {
    private int id;
    private int viewSize;
    private String title;
    private int bgColor;
    private int textColor;

    public ListMenu(int id, int viewSize, String title, int textColor, int bgColor) {
        this.id = id;
        this.viewSize = viewSize;
        this.title = title;
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    /**
     * Shorter constructor that fixes viewSize at 60; both constructors take textColor before
     * bgColor.
     */
    public ListMenu(int id, String title, int textColor, int bgColor) {
        this(id, 60, title, textColor, bgColor);
    }

    public int getViewSize() {
        return viewSize;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
