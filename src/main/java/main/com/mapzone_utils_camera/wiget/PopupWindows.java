/*
 * A focusable popup that closes on an outside touch and places its content so it ends just above
 * an anchor view. If no positive height was set, showUp measures the content first to learn its
 * height.
 */
package main.com.mapzone_utils_camera.wiget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup of the camera screen that opens above its anchor.
 */
public class PopupWindows extends PopupWindow {
    private final Context context;

    public PopupWindows(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a background set for outside touches to dismiss it. A fully
        // transparent one meets that without drawing anything.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setContentView(int layoutId) {
        // The layout is inflated without a parent, so its root's layout params are not applied.
        setContentView(LayoutInflater.from(context).inflate(layoutId, null));
    }

    /**
     * Shows the popup above the anchor, moved by (xoff, yoff).
     */
    public void showUp(View anchor, int xoff, int yoff) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Heights such as WRAP_CONTENT are negative constants, so any non-positive height is
        // treated as unknown (0).
        int height = getHeight() > 0 ? getHeight() : 0;
        if (height == 0 && getContentView() != null) {
            // An UNSPECIFIED spec on both axes gives the content its natural height.
            getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = getContentView().getMeasuredHeight();
        }
        // y is the anchor's top minus the popup height, which puts the popup's bottom at the
        // anchor's top. For example, an anchor top of 800 and a height of 300 with yoff 0 gives
        // 500.
        showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, location[0] + xoff, location[1] - height + yoff);
    }
}
