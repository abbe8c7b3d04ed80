/*
 * Button whose every constructor runs init, which loads the typeface from
 * assets/fonts/iconfont.ttf and clears all padding, so the label is drawn in that font right up to
 * the button's edges.
 */
package com.calvira.dradavo;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class MzIconButton extends Button {
    public MzIconButton(Context context) {
        super(context);
        init(context);
    }

    public MzIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MzIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MzIconButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        Typeface fontAwesomeFont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        setTypeface(fontAwesomeFont);
        // Runs after super, so it replaces any padding set by XML attributes or the style with
        // zero on all four sides.
        setPadding(0,0,0,0);
    }
}
