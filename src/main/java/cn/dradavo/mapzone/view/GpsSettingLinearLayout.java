/*
 * A LinearLayout that measures its height as AT_MOST a huge size instead of its parent's limit, so
 * it takes its full content height.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GpsSettingLinearLayout extends LinearLayout {

    public GpsSettingLinearLayout(Context context) {
        super(context);
    }

    public GpsSettingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GpsSettingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size within the 30 bits MeasureSpec allows, because the top two
        // bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
