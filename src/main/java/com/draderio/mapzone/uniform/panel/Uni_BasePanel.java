/*
 * Abstract base requiring each input panel to show itself, dismiss itself, and report whether it
 * is showing.
 */
package com.draderio.mapzone.uniform.panel;

/**
 * 输入面板的基类：显示、关闭面板，查询是否显示中
 */
public abstract class Uni_BasePanel {
    public abstract void showPanel();

    public abstract void dissmissPanel();

    public abstract boolean isShowPanel();
}
