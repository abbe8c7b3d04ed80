/*
 * A TextView styled as a button from one compact style string, given either as the btn_style XML
 * attribute or as a constructor argument. parseBtnStyle splits the string on ';' into background
 * colors, a corner radius in dp and text colors. From these it builds a shape background, with an
 * optional pressed/selected variant, and a plain or state-based text color. Every constructor runs
 * parseAttrs first, so the density is known before any style is parsed.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lorvetec.common.R;
import com.lorvetec.common.util.Utils;

public class CommonButton extends TextView {

	/**
	 * Set by parseAttrs on every construction path; parseBtnStyle uses it to turn the corner
	 * radius from dp into pixels.
	 */
	private float density;

	public CommonButton(Context context) {
		this(context, null, 0);
	}
	
	public CommonButton(Context context, String btn_style) {
		// The chained constructor has already applied DEFAULT_STYLE, because attrs is null. This
		// style is applied on top, and parts it omits keep the default; for example "#ff0000"
		// gives a square red background but keeps the default text colors.
		this(context, null, 0);
		//添加对加载后style 进行设置
		parseBtnStyle(btn_style);
	}

	public CommonButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttrs(context, attrs);
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * The format is "bg,bgPressed;cornerDp;text,textPressed". This value sets a background with a
	 * pressed color, 4 dp corners and a text color that changes when pressed.
	 */
	public static String DEFAULT_STYLE = "#FF3c9efc,#dddddd;4;#ffffff,#FF3c9efc";

	private void parseAttrs(Context context, AttributeSet attrs) {
		density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonButton);
		String btn_style = a.getString(R.styleable.CommonButton_btn_style);
		a.recycle();
		parseBtnStyle(btn_style);
		// Default horizontal padding of 16 dp is added only when neither side has padding.
		if(getPaddingLeft() <= 0 && getPaddingRight() <= 0){
			int pad = (int) (16 * density);
			setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
		}
	}
	
	private void parseBtnStyle(String btn_style) {
		btn_style = btn_style == null ? DEFAULT_STYLE : btn_style.trim();
		// Full-width Chinese semicolons and commas are accepted as separators.
		btn_style = btn_style.replace("；", ";").replace("，", ",");
		String[] split = btn_style.split(";");
		int color1 = 0;//背景色，默认无
		int color2 = 0;//按下时背景色，默认无
		float corners = 0;//圆角，默认无
		{//parse background color
			String[] colors_bg = split[0].split(",");
			// A missing or unparsable color comes back as 0. If both background colors are 0, no
			// drawable is made and the current background stays.
			color1 = Utils.parseColor(colors_bg[0]);
			if(colors_bg.length > 1){
				color2 = Utils.parseColor(colors_bg[1]);
			}
		}
		if(split.length > 1){//parse corners
			String[] split_corners_and_width = split[1].split(",");
			// Only the first comma-separated value of the second part is read. "4" at density 2.0
			// gives an 8 px radius.
			corners = Utils.parseFloat(split_corners_and_width[0]);     
		}
		corners = corners * density;
		Drawable drawable = createDrawable(color1, color2, corners);
		if(drawable != null){
			setBackgroundDrawable(drawable);
		}
		if(split.length > 2){
			String[] colors_text = split[2].split(",");
			int color_text = 0;//文字颜色，默认无
			int color_text_pressed = 0;//按下时文字颜色，默认无
			color_text = Utils.parseColor(colors_text[0]);
			if(colors_text.length > 1){
				color_text_pressed = Utils.parseColor(colors_text[1]);
			}
			// A text color of 0 leaves the text color unchanged. A pressed color makes a state
			// list, and without one a single color is set.
			if(color_text != 0){
				if(color_text_pressed != 0){
					ColorStateList textColorStateList = createColorStateList(color_text, color_text_pressed, color_text_pressed, color_text);
					if(textColorStateList != null){
						setTextColor(textColorStateList);
					}					
				}else{
					setTextColor(color_text);
				}
			}
		}
	}

	private Drawable createDrawable(int fillColor, int pressedColor, float cornerRadius) {
		// 0 means "no color" here, so fully transparent black cannot be used as a fill.
		if(fillColor == 0 && pressedColor == 0){
			return null;
		}
		ShapeDrawable shapeDrawable = createShape(cornerRadius, fillColor);
		if(pressedColor == 0){
			return shapeDrawable;
		}
		StateListDrawable d = new StateListDrawable();
		// pressed / selected
		ShapeDrawable pressedDrawable = createShape(cornerRadius, pressedColor);
		// StateListDrawable uses the first entry that matches. Pressed and selected share one
		// shape, and the empty state set added last catches every other state.
		d.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		d.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
		// default
		d.addState(new int[] { }, shapeDrawable);
		return d;
	}
	
	private ShapeDrawable createShape(float cornerRadius, int color) {
		RectShape rectShape;
		if(cornerRadius > 0){
			float radius = cornerRadius;
			// The eight values are x and y radii for each of the four corners, so all corners are
			// rounded equally.
			float outerR[] = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
			rectShape = new RoundRectShape(outerR, null, null);
		}else{
			rectShape = new RectShape();
		}
		ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
		shapeDrawable.getPaint().setColor(color);
		return shapeDrawable;
	}

	private ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
		// ColorStateList also picks the first matching state set. With parseBtnStyle's arguments
		// (text, pressed, pressed, text), an enabled view that is pressed or focused, or a focused
		// view, shows the pressed color. Every other state, including the final empty set, shows
		// the normal text color.
		int[] colors = new int[] { pressed, focused, normal, focused, unable, normal };
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] {};
		ColorStateList colorList = new ColorStateList(states, colors);
		return colorList;
	}

}
