/*
 * Frame layout that keeps only the bottom system window inset on API 19 and later, so the
 * framework pads it only at the bottom and the content runs under the left, top and right system
 * bars.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class CustomFramlayout extends FrameLayout {
    public CustomFramlayout(Context context) {
        super(context);
    }

    public CustomFramlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFramlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean fitSystemWindows(Rect rect) {
        // Left, top and right are zeroed in the rect passed to the base class; the bottom is left
        // untouched.
        if (Build.VERSION.SDK_INT>=19) {
            rect.left = 0;
            rect.top = 0;
            rect.right = 0;
        }
        return super.fitSystemWindows(rect);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT>=19) {
            // Rebuilds the insets with only the bottom value kept before the base class applies
            // them; on older versions the insets are returned without calling super.
            insets = insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
            return super.onApplyWindowInsets(insets);
        }
        return insets;
    }
}
