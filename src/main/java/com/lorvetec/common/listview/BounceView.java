package com.lorvetec.common.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Header or footer of the bounce layout: a line of text that tells the pull's state.
 */
public abstract class BounceView extends TextView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_WORKING = 2;

    public BounceView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setHeight(height);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        setText(getStateText(state));
    }

    protected abstract String getStateText(int state);
}
