package com.draderio.mapzone.mzlistview;

import android.widget.TextView;

/**
 * 单元格获得/失去编辑焦点
 */
public interface OnCellFocusChangeListener {
    void onFocusChange(TextView cellView, boolean hasFocus);
}
