/*
 * A LinearLayout that joins an icon child and a label child into one touch target whose look
 * follows the finger. init binds child 0 as icon and child 1 as label, reads the colors, and for
 * SKETCH_TOOL and MAIN_BOTTOM_TOOL installs itself as touch listener. onTouch highlights at down,
 * removes the highlight at up or when the finger leaves, and fires performClick only for an up
 * inside the view. For SKETCH_TOOL the icon is a ToolButton whose selected and clickable flags
 * decide the highlight; SHORTCUT_BOTTOM_TOOL relies instead on selectors built by setNormalID.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

public class TextIconLinearlayout extends LinearLayout implements View.OnTouchListener {

	/**
	 * When false, onTouch swallows every event without highlighting or clicking.
	 */
	private boolean clicable = true;

	private ImageView icon;

	private TextView tvContent;

	private int[] location = new int[2];

	private int normalID; 

	/** 选中颜色 */
	private int selectColor;
	private int normalColor;
	/**
	 * True while the current press has stayed inside the view since ACTION_DOWN.
	 */
	private boolean isPointInView;
	/**
	 * Set at ACTION_DOWN for SKETCH_TOOL in modes 0 and 3; gates whether the press changes the
	 * ToolButton's selection.
	 */
	private boolean needChangeState;

	private int mode;

	public static final int SKETCH_TOOL = 0;
	public static final int MAIN_BOTTOM_TOOL = 1;
	public static final int SHORTCUT_BOTTOM_TOOL = 2;
	private int type;
	
	// 暗淡的颜色
	private float[] grayArray = new float[] { 0, 0, 0, 0, 205, 0, 0, 0, 0, 205, 0, 0, 0, 0, 205, 0, 0, 0, 1, 0 };
	private float[] blackArray = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 };

	public TextIconLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(int mode, int type) {
		// Requires child 0 to be an ImageView (a ToolButton for SKETCH_TOOL) and child 1 a
		// TextView, or the casts throw ClassCastException.
		icon = (ImageView)getChildAt(0);
		tvContent = (TextView)getChildAt(1);

		selectColor = getResources().getColor(R.color.gps_blue);
		normalColor = getResources().getColor(R.color.text_normal);

		this.mode = mode;
		this.type = type;

		switch (type) {
		// The label and normal color are handed to the ToolButton before any touch can change its
		// state.
		case SKETCH_TOOL:
			((ToolButton)icon).regist(tvContent, normalColor);
			setOnTouchListener(this);
			
			break;
		case MAIN_BOTTOM_TOOL:
			setOnTouchListener(this);
			break;
			
		}

		// The screen position is captured only here.
		getLocationOnScreen(location);
	}

	public void setTextSelector() {
		int[] color = new int[] { normalColor, selectColor, normalColor };

		// Here the label follows the checked state, not pressed: unchecked gives normalColor,
		// checked gives selectColor, anything else normalColor.
		int tcc1 = -android.R.attr.state_checked;
		int tcc2 = android.R.attr.state_checked;

		int[][] stateTextColor = new int[][] { new int[] { tcc1 }, new int[] { tcc2 }, new int[] {} };

		ColorStateList textSelector = new ColorStateList(stateTextColor, color);
		tvContent.setTextColor(textSelector);

	}

	public void setIconSelector(int normalDrawableID, int selectDrawableID) {
		StateListDrawable drawable = new StateListDrawable();
		// -1 stands for no image; the null drawable then shows nothing in that state.
		Drawable unableDrawable = normalDrawableID == -1 ? null : getResources().getDrawable(normalDrawableID);
		Drawable enableDrawable = selectDrawableID == -1 ? null : getResources().getDrawable(selectDrawableID);

		int cc1 = android.R.attr.state_pressed;
		int cc2 = android.R.attr.state_enabled;

		// First match wins, so pressed-and-enabled shows the pressed image and every other state
		// the normal one.
		drawable.addState(new int[] { cc1, cc2 }, enableDrawable);
		drawable.addState(new int[] { cc2 }, unableDrawable);
		drawable.addState(new int[] {}, unableDrawable);

		icon.setImageDrawable(drawable);
	}

	public void setSelectState(boolean isSelected) {
		
		// Both branches load normalID; the selected look clears the color filter, while the normal
		// look paints the icon black.
		if (isSelected) {
			icon.setImageDrawable(getSelectDrawable());
			tvContent.setTextColor(selectColor);
		} else {
			icon.setImageDrawable(getNormalDrawable());
			tvContent.setTextColor(normalColor);
		}

	}

	public void setClickState(boolean clickable) {
		this.clicable = clickable;
		
		Drawable d = icon.getDrawable();
		// Clickable paints the current icon black with normal text; not clickable paints it flat
		// with light gray text.
		if (clickable) {
			d.setColorFilter(new ColorMatrixColorFilter(blackArray));
			tvContent.setTextColor(normalColor);
		} else {
			tvContent.setTextColor(Color.LTGRAY);
			d.setColorFilter(new ColorMatrixColorFilter(grayArray));
		}
		icon.setImageDrawable(d);
	}
	
	private int getSelectDrawableId() {
		String selectDrawableName = getResources().getResourceName(normalID);
		// Reverse of the naming rule used elsewhere: x_normal becomes x_pressed; 0 comes back when
		// no such drawable exists, which setNormalID treats as having no separate pressed image.
		String pressIdName = selectDrawableName.replace("normal", "pressed");
		return  getResources().getIdentifier(pressIdName, "drawable", getContext().getPackageName());
	}
	
	private Drawable getNormalDrawable(){
		Drawable drawable = getResources().getDrawable(normalID);
		drawable.setColorFilter(new ColorMatrixColorFilter(blackArray));
		
		// Requires normalID to name a bitmap resource; bounds are set to the bitmap's pixel size.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		drawable.setBounds(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
		return drawable;
	}
	
	private Drawable getSelectDrawable(){
		Drawable drawable = getResources().getDrawable(normalID);
		drawable.clearColorFilter();
		
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		drawable.setBounds(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
		return drawable;
	}
	
	public void setNormalID(int drawableID){
		normalID = drawableID;
		
		// Only SHORTCUT_BOTTOM_TOOL builds selectors here; other types just record the id for
		// setSelectState.
		if (type == SHORTCUT_BOTTOM_TOOL) {
			int selectDrawableID = getSelectDrawableId();
			setIconSelector(drawableID, selectDrawableID == 0 ? drawableID : selectDrawableID);
			setTextSelector();
		}
	}
	
	public void setNormalColor(int color){
		this.normalColor = color;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning true consumes the whole gesture, so the click is fired by hand at ACTION_UP
		// rather than by default click handling.
		if (!clicable)
			return true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isPointInView = true;
			if (type == SKETCH_TOOL) {
				if (mode == 0 || mode == 3) {
					Log.e("TAG", "selected:" + ((ToolButton)icon).selected + " clickable:" + ((ToolButton)icon).clickable);
					// Only a clickable, unselected tool is changed by this press; with selected
					// true and clickable true, needChangeState is false and the look stays.
					needChangeState = (((ToolButton)icon).clickable && !((ToolButton)icon).selected)? true : false;
				} 
			} 
			checkAndSetSelectState(true);
			break;
		case MotionEvent.ACTION_UP:
			// An up while still inside ends the highlight, then clicks only if the up point is
			// inside.
			if (isPointInView) {
				checkAndSetSelectState(false);
				
				if (pointInView(event)) {
					v.performClick();
				}
				break;
			} else {
				//保证isPointInView没有被修改点错误
				needChangeState = false;
			}

		// An up after the finger left falls through to here; isPointInView is false, so nothing
		// more happens.
		case MotionEvent.ACTION_MOVE:

			if (isPointInView) {
				// Once the finger leaves, the flag stays false for the rest of the gesture, so
				// coming back neither restores the highlight nor allows the click.
				isPointInView = pointInView(event);

				if (!isPointInView) {
					checkAndSetSelectState(false);
				}
			}
			break;
		}
		return true;
	}
	
	private void checkAndSetSelectState(boolean isAdd) {
		// Mode 1 highlights during any press (sketch tools only when clickable); modes 0 and 3
		// affect only sketch tools flagged at down; other modes change nothing.
		if (mode == 1) {
			if (type == SKETCH_TOOL) {
				if (((ToolButton)icon).clickable) {
					((ToolButton)icon).setSelectState(isAdd);
				}
			} else {
				setSelectState(isAdd);
			}
		} else if (mode == 0 || mode == 3) {
			if (type == SKETCH_TOOL) {
				if (needChangeState) {
					((ToolButton)icon).setSelectState(isAdd);
				}
			}
		}
		
	}
	
	public boolean pointInView(MotionEvent event) {

		// MotionEvent x and y are relative to this view, so bounds start at 0; points exactly on
		// the width or height edge count as inside.
		int left = 0;
		int top = 0;
		if (event.getX() < left || event.getX() > left + getWidth()) {
			return false;
		}
		if (event.getY() < top || event.getY() > top + getHeight()) {
			return false;
		}

		return true;
	}


	public ImageView getIcon() {
		return icon;
	}

	/**	给对应的控件设置点击	*/
	public void setOnclick(){
		// Fires both children's click listeners, icon first.
		icon.performClick();
		tvContent.performClick();
	}

}
