/*
 * A TextView styled as a button from one style string, read from the btn_style XML attribute or
 * passed to the String constructor. parseAttrs reads the display density first and then calls
 * parseBtnStyle. That turns the string into a background, either a flat or rounded ShapeDrawable
 * or a StateListDrawable for pressed and selected, and into a text color or ColorStateList. The
 * parsed text colors stay in fields so that setSelected can switch the text color as selection
 * changes.
 */
package com.calvira.dradavo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvira.R;
import com.calvira.dradavo.utils.ColorUtil;
import com.calvira.dradavo.utils.NumberUtil;

/**
 * 设置样式的方式：<br>
 * 通过xml布局中的app:btn_style属性设置，<br>
 * 或通过代码用{@link #CommonButton(Context, String)}传入样式字符串设置。
 */
public class CommonButton extends TextView {

	/**
	 * Traced: background #FF3c9efc normal and #dddddd pressed, radius 4dp (8px at density 2), text
	 * #ffffff normal and #FF3c9efc pressed.
	 */
	public static String DEFAULT_STYLE = "#FF3c9efc,#dddddd;4;#ffffff,#FF3c9efc";
	/**
	 * Pixels per dp, set in parseAttrs before any style is parsed so that the corner radius and
	 * default padding scale with the screen.
	 */
	private float density;
	/**
	 * 正常情况下的颜色
	 */
	private int textColorNormal = -2;
	/**
	 * 当按下时候，得到的颜色
	 */
	private int textColorPressed = -2;

	public CommonButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttrs(context, attrs);
	}

	public CommonButton(Context context) {
		this(context, null, 0);
	}

	/**
	 * this(...) with null attrs has already applied DEFAULT_STYLE; parseBtnStyle then overwrites
	 * it with btnStyle, though a part that btnStyle leaves out keeps the earlier value.
	 */
	public CommonButton(Context context, String btnStyle) {
		this(context, null, 0);
		parseBtnStyle(btnStyle);
	}

	public CommonButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void parseAttrs(Context context, AttributeSet attrs) {
		// Must be set before parseBtnStyle, which multiplies the radius by it; while it is still 0
		// every corner would come out square.
		density = context.getResources().getDisplayMetrics().density;
		TypedArray tpta = context.obtainStyledAttributes(attrs, R.styleable.CommonButton);
		parseBtnStyle(tpta.getString(R.styleable.CommonButton_btn_style));
		tpta.recycle();

		// Applies only when neither side has padding: 16dp on each side, for example 48px at
		// density 3, with top and bottom kept.
		if (getPaddingLeft() <= 0 && getPaddingRight() <= 0) {
			int paddingLeft = (int) (density * 16);
			setPadding(paddingLeft, getPaddingTop(), paddingLeft, getPaddingBottom());
		}
	}

	/**
	 * 格式："按钮正常背景色值,按钮点击背景颜色值;按钮圆角;文字正常颜色值,文字点击颜色值"; <br/>
	 * 如:"#FF3c9efc,#dddddd;4;#ffffff,#dddddd"
	 *
	 * @param btnStyle 样式字符串，为null时使用{@link #DEFAULT_STYLE}
	 */
	private void parseBtnStyle(String btnStyle) {
		// A null style, as from an absent btn_style attribute, falls back to DEFAULT_STYLE.
		if (btnStyle == null)
			btnStyle = DEFAULT_STYLE;
		else
			btnStyle = btnStyle.trim();
		// Full-width semicolons and commas are accepted as separators as well.
		btnStyle = btnStyle.replace("；", ";");
		btnStyle = btnStyle.replace("，", ",");
		// Segments in order: background colors, corner radius in dp, text colors; only the first
		// is required.
		String[] param = btnStyle.split(";");

		String[] bgColorParam = param[0].split(",");
		// A missing pressed background becomes TRANSPARENT, giving a single-color background, and
		// a missing radius is 0, giving square corners. For example "#FF3c9efc;6" at density 2
		// gives one shape with 12px corners and no pressed state.
		Drawable bgDrawable = createDrawable(ColorUtil.parseColor(bgColorParam[0]),
				bgColorParam.length > 1 ? ColorUtil.parseColor(bgColorParam[1]) : Color.TRANSPARENT,
				param.length > 1 ? NumberUtil.str2Float(param[1].split(",")[0]) * density : 0);
		// createDrawable returns null when both colors are TRANSPARENT, and the existing
		// background then stays.
		if (bgDrawable != null)
			setBackgroundDrawable(bgDrawable);
		if (param.length > 2) {
			String[] txtClrst = param[2].split(",");
			textColorNormal = ColorUtil.parseColor(txtClrst[0]);
			textColorPressed = (txtClrst.length > 1) ? ColorUtil.parseColor(txtClrst[1]) : Color.TRANSPARENT;

			// A TRANSPARENT normal text color leaves the text color untouched. With a pressed
			// color the text follows a ColorStateList, otherwise it gets a single color.
			if (textColorNormal != Color.TRANSPARENT) {
				if (textColorPressed != Color.TRANSPARENT) {
					ColorStateList textStateList = createColorStateList(textColorNormal, textColorPressed,
							textColorPressed, textColorNormal);
					if (textStateList != null)
						setTextColor(textStateList);
				} else {
					setTextColor(textColorNormal);
				}
			}

		}
	}

	/**
	 * The first state set the view matches wins, so order matters. As called here (normal,
	 * pressed, pressed, normal), an enabled pressed view or an enabled focused view shows pressed,
	 * any other enabled view shows normal, and the empty last set catches everything else with
	 * normal.
	 */
	private ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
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

	/**
	 * @param normalColor   普通颜色
	 * @param pressedColor  按下颜色
	 * @param roundRectDist 按钮的圆角大小radius, 四周以px表示
	 * @return 背景，两种颜色都为透明时返回null
	 */
	private Drawable createDrawable(int normalColor, int pressedColor, float roundRectDist) {
		if (normalColor == Color.TRANSPARENT && pressedColor == Color.TRANSPARENT)
			return null;
		ShapeDrawable normalShape = createShape(roundRectDist, normalColor);
		if (pressedColor == Color.TRANSPARENT)
			return normalShape;
		StateListDrawable drawable = new StateListDrawable();
		ShapeDrawable pressShape = createShape(roundRectDist, pressedColor);
		// Pressed and selected share one shape, so setSelected(true) also shows the pressed
		// background; the empty state set added last is the fallback.
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressShape);
		drawable.addState(new int[]{android.R.attr.state_selected}, pressShape);
		drawable.addState(new int[]{}, normalShape);
		return drawable;
	}

	private ShapeDrawable createShape(float roundRectDist, int bgColor) {
		ShapeDrawable pressedShape;
		RectShape rs;
		if (roundRectDist > 0f) {
			// Eight values, the x and y radius for each of the four corners, all equal.
			float[] outerR = new float[] { roundRectDist, roundRectDist, roundRectDist, roundRectDist, roundRectDist,
					roundRectDist, roundRectDist, roundRectDist };
			rs = new RoundRectShape(outerR, null, null);
		} else {
			rs = new RectShape();
		}
		pressedShape = new ShapeDrawable(rs);
		pressedShape.getPaint().setStyle(Paint.Style.FILL);
		pressedShape.getPaint().setColor(bgColor);
		return pressedShape;
	}

	/**
	 * -2 or TRANSPARENT means the style gave no such text color, and the current color is left alone.
	 */
	@Override
	public void setSelected(boolean isSelected) {
		super.setSelected(isSelected);
		// Selecting forces the plain pressed color. Deselecting rebuilds the state list so that
		// pressing changes the text color again.
		if (isSelected) {
			if (textColorPressed != -2 && textColorPressed != Color.TRANSPARENT)
				setTextColor(textColorPressed);
		} else {
			if (textColorNormal != -2 && textColorNormal != Color.TRANSPARENT) {
				if (textColorPressed != Color.TRANSPARENT)
					setTextColor(createColorStateList(textColorNormal, textColorPressed,
							textColorPressed, textColorNormal));
				else
					setTextColor(textColorNormal);
			}
		}
	}

}
