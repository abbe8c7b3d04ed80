package com.lorvetec.common.listview.footer;

import android.content.Context;

import com.lorvetec.common.listview.BounceView;

/**
 * Footer of a list that loads more when pulled up.
 */
public class DefaultFooter extends BounceView {
    public DefaultFooter(Context context) {
        super(context);
    }

    @Override
    protected String getStateText(int state) {
        if (state == STATE_READY) {
            return "松开加载更多";
        } else if (state == STATE_WORKING) {
            return "正在加载...";
        }
        return "上拉加载更多";
    }
}
