/*
 * Base data provider for the editable list. It adds a title lookup by row and column that falls
 * back to the column-only method, which gives an empty string unless a subclass overrides it.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import android.content.Context;

import com.draderio.mapzone.mzlistview_new.MzDataProvider;

public abstract class MzListDataProvider extends MzDataProvider {

    public MzListDataProvider(Context context) {
        super(context);
    }

    public String getTitleName(int row, int column) {
        // 兼容旧方法
        return getTitleName(column);
    }

    /**
     * 兼容旧的方法
     */
    @Deprecated
    public String getTitleName(int column) {
        return "";
    }
}
