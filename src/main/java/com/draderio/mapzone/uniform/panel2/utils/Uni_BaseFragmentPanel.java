/*
 * Contract for fragment-hosted input panels: showPanel opens the panel and closePanel closes it.
 */
package com.draderio.mapzone.uniform.panel2.utils;

/**
 * 以 Fragment 方式显示的输入面板
 */
public interface Uni_BaseFragmentPanel {
    void showPanel();

    void closePanel();
}
