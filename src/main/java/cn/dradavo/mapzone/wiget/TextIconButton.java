/*
 * Shows an icon with text as a tab-like button, keeping the icon in the top or left
 * compound-drawable slot. Icon and text colour switch on press through a StateListDrawable and a
 * ColorStateList. The pressed icon is found from the normal icon's resource name unless selectID
 * is set, and is cached after the first lookup. init sets the normal colour and icon,
 * setClickState greys or restores it, and setSelectState pins or releases the pressed look.
 * setOrientation must come first, since each of these writes only into the slot chosen at that
 * moment.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

/**
 * 自定义的选择按钮,以字放入图标下面,代替tab
 */
public class TextIconButton extends TextView {
	/**
	 * The three-argument init builds the selectors only when mode is 0; the init that takes text
	 * builds them for any mode.
	 */
	private int mode;
	private int normalID;// 正常的ID
	/**
	 * Cached after the first lookup, so a later setIconSelector with another normal icon keeps the
	 * old pressed icon.
	 */
	private int selectID = -1;// 选择后的显示,设成-1则自动找pressed的图标为它的选择的图标
	private int orientation = VERTICAL; // 方向,默认垂直
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	private int selectColor;// 选择的颜色
	private int normalColor;// 正常的颜色
	/**
	 * Uses the 4x5 ColorMatrix layout: the colour coefficients are zero and alpha passes through,
	 * so the icon is drawn in one fixed colour within its own shape.
	 */
	private float[] grayArray = { 0, 0, 0, 0, 205, 0, 0, 0, 0, 205, 0, 0, 0,
			0, 205, 0, 0, 0, 1, 0, }; // 灰度处理

	public TextIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default colours, replaced by init and by setTextSelector(int, int).
		selectColor = getResources().getColor(R.color.gps_blue);
		normalColor = getResources().getColor(R.color.text_color_gray);

	}

	public void init(int normalColor, int pic, int mode) {
		this.normalColor = normalColor;
		this.normalID = pic;
		this.mode = mode;
		if (0 == mode) {

			setTextSelector();
			setIconSelector(normalID, getSelectDrawableId());
		}
	}

	public void init(int normalColor, int pic, int mode, String text) {
		this.normalColor = normalColor;
		this.normalID = pic;
		this.mode = mode;
		setText(text);
		setTextSelector();
		setIconSelector(normalID, getSelectDrawableId());
	}

	/**
	 * 设置是否可用
	 * 
	 * @param canClick true可用,false时图标变为灰色
	 */
	public void setClickState(boolean canClick) {
		// Slot 0 is the left drawable and slot 1 the top one. Disabling filters whatever drawable
		// is there, so an icon must already be set; enabling builds a fresh selector without the
		// filter.
		Drawable drawable = getCompoundDrawables()[orientation==HORIZONTAL?0:1];
		if (canClick) {
			setIconSelector(normalID, getSelectDrawableId());
			
			setTextSelector();
			this.setClickable(true);

		} else {
			this.setClickable(false);
			drawable.setColorFilter(new ColorMatrixColorFilter(grayArray));
			setTextColor(Color.LTGRAY);
			if(orientation==HORIZONTAL){
				setCompoundDrawables(drawable, null, null, null);
			}else{
				setCompoundDrawables(null, drawable, null, null);
			}
		}
	}

	/**
	 * 手动控制
	 * 
	 * @param selected 是否选中
	 */
	public void setSelectState(boolean selected) {
		// Selected pins the pressed icon and selected colour so the look no longer follows touch;
		// unselecting rebuilds both selectors.
		if (selected) {
			if(orientation==HORIZONTAL){
				setCompoundDrawables(getSelectDrawable(), null, null, null);
			}else{
				setCompoundDrawables(null, getSelectDrawable(), null, null);
			}
			setTextColor(selectColor);
		} else {
			setIconSelector(normalID, getSelectDrawableId());
			setTextSelector();
		}
	}

	/**
	 * 设置方向
	 * 
	 *@param orientation 方向,为0时水平显示,1时(默认)垂直显示
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * 设置文字选择效果
	 * 
	 */
	public void setTextSelector() {
		// ColorStateList takes the first matching state set: not pressed gives normalColor,
		// pressed gives selectColor, and the empty set is the fallback.
		int[] colors = new int[] { normalColor, selectColor, normalColor };

		int[][] states = new int[3][];
		states[0] = new int[] { -android.R.attr.state_pressed };
		states[1] = new int[] { android.R.attr.state_pressed };
		states[2] = new int[] {};
		ColorStateList textList = new ColorStateList(states, colors);
		setTextColor(textList);
	}

	/**
	 * 设置文字选择效果
	 * 
	 * @param resColor
	 *            颜色id,正常的颜色
	 * @param selectColor
	 *            颜色的id,选择的颜色
	 */
	public void setTextSelector(int resColor, int selectColor) {
		// Both values go straight into the ColorStateList, so they are colour values rather than
		// resource ids. They also replace the stored colours that setTextSelector() reuses.
		this.normalColor = resColor;
		this.selectColor = selectColor;
		int[] colors = new int[] { resColor, selectColor, resColor };

		int[][] states = new int[3][];
		states[0] = new int[] { -android.R.attr.state_pressed };
		states[1] = new int[] { android.R.attr.state_pressed };
		states[2] = new int[] {};
		ColorStateList textList = new ColorStateList(states, colors);
		setTextColor(textList);
	}

	/**
	 * 设置图标选择效果
	 * 
	 * @param resId
	 *            图标id,正常的图标
	 * @param resPressedId
	 *            图标id,点击中的图标
	 */
	public void setIconSelector(int resId, int resPressedId) {
		this.normalID = resId;
		StateListDrawable d = new StateListDrawable();

		// A resId of -1 means no drawable; otherwise picNormal must be a BitmapDrawable. Its bitmap
		// size gives the bounds that setCompoundDrawables needs.
		Drawable picNormal = (resId == -1) ? null : getResources().getDrawable(
				resId);
		
		Drawable picPressed = (resPressedId == -1) ? null : getResources()
				.getDrawable(resPressedId);
		if(picPressed!=null){
		picPressed.clearColorFilter();
		}
		int state_pressed = android.R.attr.state_pressed;
		int state_enabled = android.R.attr.state_enabled;
		Rect rect = null;
		// StateListDrawable also uses the first match, so pressed-and-enabled must come before
		// enabled; the empty set makes a disabled button show the normal icon.
		d.addState(new int[] { state_pressed, state_enabled }, picPressed);
		d.addState(new int[] { state_enabled }, picNormal);
		d.addState(new int[] {}, picNormal);
		if (picNormal != null) {
			Bitmap bmp = ((BitmapDrawable) picNormal).getBitmap();
			rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			d.setBounds(rect);
		}

		if(orientation==HORIZONTAL){
			setCompoundDrawables(d, null , null, null);
		}else{
			setCompoundDrawables(null, d , null, null);
			
		}
	}

	private Drawable getSelectDrawable() {
		// The pressed icon must be a BitmapDrawable; its bitmap size sets the bounds that
		// setCompoundDrawables needs.
		Drawable picPressed = getResources().getDrawable(
				getSelectDrawableId());
		picPressed.clearColorFilter();
		Bitmap bmp = ((BitmapDrawable) picPressed).getBitmap();

		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		picPressed.setBounds(rect);
		return picPressed;
	}
	private Drawable getNormalDrawable() {
		Drawable picNormal = getResources().getDrawable(
				normalID);
		Bitmap bmp = ((BitmapDrawable) picNormal).getBitmap();
		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		picNormal.setBounds(rect);
		return picNormal;
	}
	private int getSelectDrawableId() {
		// The pressed icon's name is the normal icon's resource name with "normal" replaced by
		// "pressed", e.g. pkg:drawable/ic_tab_normal becomes pkg:drawable/ic_tab_pressed.
		// getIdentifier returns 0 when no such drawable exists.
		if (selectID == -1) {
			// 自动去找正常图标的选择图标(pressed)
			String name = getResources().getResourceName(normalID).replace(
					"normal", "pressed");
			selectID = getResources().getIdentifier(name, "drawable",
					getContext().getPackageName());
		}
		return selectID;
	}

}
