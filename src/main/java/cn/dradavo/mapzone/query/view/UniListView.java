/*
 * Declares a LinearLayout subclass with no behavior of its own. Its constructors chain down to the
 * three-argument one, so it can be built in code or inflated from XML.
 */
package cn.dradavo.mapzone.query.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UniListView extends LinearLayout {
    public UniListView(Context context) {
        this(context, null);
    }

    public UniListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
