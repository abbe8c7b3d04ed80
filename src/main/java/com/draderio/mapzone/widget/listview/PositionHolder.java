/*
 * A mutable holder for the row index a list item currently shows.
 */
package com.draderio.mapzone.widget.listview;

/**
 * 列表项当前显示的行号
 */
public class PositionHolder {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
