/*
 * Supplies the header's text for each pull state; any value other than ready or working, unknown
 * ones included, falls back to the pull-down prompt.
 */
package com.lorvetec.common.listview.header;

import android.content.Context;

import com.lorvetec.common.listview.BounceView;

/**
 * Header of a list that refreshes when pulled down.
 */
public class DefaultHeader extends BounceView {
    public DefaultHeader(Context context) {
        super(context);
    }

    @Override
    protected String getStateText(int state) {
        if (state == STATE_READY) {
            return "松开刷新";
        } else if (state == STATE_WORKING) {
            return "正在刷新...";
        }
        return "下拉刷新";
    }
}
