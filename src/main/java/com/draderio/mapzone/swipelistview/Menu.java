/*
 * Immutable description of one swipe-menu button: an id, label text, and text and background
 * colours held as int colour values. Nothing in the class changes these after construction.
 */
package com.draderio.mapzone.swipelistview;

/**
 * 列表项滑出的菜单项：id、名称、文字颜色、背景色
 */
public class Menu {
    private int id;
    private String name;
    private int textColor;
    private int backgroundColor;

    public Menu(int id, String name, int textColor, int backgroundColor) {
        this.id = id;
        this.name = name;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
