/*
 * TextView that draws its text in the typeface loaded from assets/fonts/iconfont.ttf. Only the
 * constructor taking an AttributeSet applies that font; the other constructors keep the default
 * typeface.
 */
package com.calvira.dradavo;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MzIcon extends TextView {
    public MzIcon(Context context) {
        super(context);
    }

    public MzIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout inflation calls this two-argument constructor, so views declared in XML get the
        // font; createFromAsset throws if the asset is absent.
        Typeface fontAwesomeFont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        setTypeface(fontAwesomeFont);
    }

    public MzIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MzIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
