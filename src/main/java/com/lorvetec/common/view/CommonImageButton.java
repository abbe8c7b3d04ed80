/*
 * Builds an image button whose picture switches to a pressed look while it is touched or selected.
 * The constructor chain ends in parseAttrs. It takes the pressed_src drawable or, if that is
 * absent, a pressed colour, and pairs it with the normal image from the src attribute in a
 * StateListDrawable that replaces the view's image.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvetec.common.R;

/**
 * 自定义选中与未选中的图片按钮
 */
public class CommonImageButton extends ImageView {

    private float density;

    public CommonImageButton(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        parseAttrs(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        // Without this the view would not enter the pressed state on touch, so the pressed image
        // would never show.
        setClickable(true);
    }

    public CommonImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonImageButton(Context context) {
        this(context, null);
    }

    /**
     * Must run after the ImageView constructor, because getDrawable below returns the image that
     * constructor took from the layout's src attribute.
     */
    private void parseAttrs(Context context, AttributeSet attrs) {

        density = context.getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CommonImageButton);
        Drawable pressedDra = ta
                .getDrawable(R.styleable.CommonImageButton_pressed_src);

        // With no pressed_src, a flat colour is used: pressed_color if given, otherwise the
        // library's theme_color_pressed.
        if (pressedDra == null) {
            int pressedBgColor = ta.getColor(
                    R.styleable.CommonImageButton_pressed_color,
                    getResources().getColor(R.color.theme_color_pressed));
            pressedDra = new ColorDrawable(pressedBgColor);
        }

        StateListDrawable bgListDrawable = new StateListDrawable();
        // Selected uses the same drawable as pressed, so a selected button keeps the pressed look.
        bgListDrawable.addState(new int[]{android.R.attr.state_pressed},
                pressedDra);
        bgListDrawable.addState(new int[]{android.R.attr.state_selected},
                pressedDra);
        // Added last because a StateListDrawable uses the first matching entry, and an empty state
        // set matches every state; placed earlier it would hide the pressed image.
        bgListDrawable.addState(new int[]{}, getDrawable());
        this.setImageDrawable(bgListDrawable);

        ta.recycle();
    }
}
