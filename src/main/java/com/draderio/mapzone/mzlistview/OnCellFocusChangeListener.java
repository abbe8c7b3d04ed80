/*
 * Callback invoked when a list cell view gains or loses editing focus.
 */
package com.draderio.mapzone.mzlistview;

import android.view.View;

/**
 * 单元格获得/失去编辑焦点
 */
public interface OnCellFocusChangeListener {
    void onFocusChange(View cellView, boolean hasFocus);
}
