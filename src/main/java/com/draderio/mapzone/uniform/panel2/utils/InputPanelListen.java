/*
 * Single callback fired when an input panel closes.
 */
package com.draderio.mapzone.uniform.panel2.utils;

/**
 * 输入面板关闭时的回调
 */
public interface InputPanelListen {
    void onPanelclose();
}
