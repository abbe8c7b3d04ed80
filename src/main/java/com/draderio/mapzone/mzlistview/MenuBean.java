/*
 * Pairs a swipe Menu entry with the menu-bar view that shows it, so a handler gets both from one
 * object; both are fixed at construction.
 */
package com.draderio.mapzone.mzlistview;

import android.view.View;

import com.draderio.mapzone.swipelistview.Menu;

/**
 * 菜单项与其所在菜单栏（菜单栏的 tag 为行号）
 */
public class MenuBean {
    private final View menuBar;
    private final Menu menu;

    public MenuBean(View menuBar, Menu menu) {
        this.menuBar = menuBar;
        this.menu = menu;
    }

    public View getMenuBar() {
        return menuBar;
    }

    public Menu getMenu() {
        return menu;
    }
}
