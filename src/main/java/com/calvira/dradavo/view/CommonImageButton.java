/*
 * An ImageView whose image is replaced by a StateListDrawable. While pressed or selected it shows
 * the pressed_src drawable, or else a solid pressed_color that defaults to the theme_color_pressed
 * resource; otherwise it shows the drawable the ImageView constructor already loaded. The image is
 * stretched with FIT_XY, and the view is made clickable so it gets pressed state.
 */
package com.calvira.dradavo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvira.R;

public class CommonImageButton extends ImageView {

	private float density;

	public CommonImageButton(Context context) {
		this(context, null);
	}

	public CommonImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttrs(context, attrs);
		setScaleType(ScaleType.FIT_XY);
		setClickable(true);
	}

	private void parseAttrs(Context context, AttributeSet attrs) {
		density = context.getResources().getDisplayMetrics().density;
		TypedArray tpta = context.obtainStyledAttributes(attrs, R.styleable.CommonImageButton);
		Drawable pressable = tpta.getDrawable(R.styleable.CommonImageButton_pressed_src);
		if (pressable == null) {
			int color = tpta.getColor(R.styleable.CommonImageButton_pressed_color,
					getResources().getColor(R.color.theme_color_pressed));
			pressable = new ColorDrawable(color);
		}
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressable);
		drawable.addState(new int[]{android.R.attr.state_selected}, pressable);
		// getDrawable() is the src that the ImageView constructor loaded, which is why parseAttrs
		// must run after super.
		drawable.addState(new int[]{}, getDrawable());
		setImageDrawable(drawable);
		tpta.recycle();
	}

}
