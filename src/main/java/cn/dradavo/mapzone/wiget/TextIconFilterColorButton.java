/*
 * A TextView that shows an icon beside its text and tints both by state: a clickable button swaps
 * to a second image and the highlight text color while pressed, a non-clickable one is painted
 * flat with light gray text, and setSelectState can hold it in its highlighted look. initView must
 * run first, since it stores the pressed-image id that setSelectState and the normal-image lookup
 * start from. The normal image is found by name, looked up once and cached until initView runs
 * again. Orientation is read whenever the icon is placed, so set it before initView.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 图片文字button，可以有点击效果和不可点击效果
 *
 */
public class TextIconFilterColorButton extends TextView {

	/**
	 * Cached id of the normal image; -1 means not yet looked up, and initView resets it so that a
	 * new pressed id triggers a fresh lookup.
	 */
	private int normalID = -1;

	private int selectID = -1;
	private int orientation = VERTICAL;

	private boolean clicable;
	private int mode;

	private boolean isSelected;

	// 暗淡的颜色
	private float[] grayArray = new float[] { 0, 0, 0, 0, 205, 0, 0, 0, 0, 205, 0, 0, 0, 0, 205, 0, 0, 0, 1, 0 };
	/**
	 * ColorMatrix with every RGB multiplier zero and alpha kept, so each visible pixel turns black
	 * and transparent pixels stay transparent; grayArray above does the same but takes each RGB
	 * channel from its offset column instead.
	 */
	private float[] blackArray = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 };
	/** 选中颜色 */
	private int selectColor;
	private int normalColor;
	/**
	 * Icon bounds are square, imageSie pixels wide and high, whatever the image's own size.
	 */
	private int imageSie;

	/** 居中且上 */
	public static final int VERTICAL = 1;
	/** 居中且左 */
	public static final int HORIZONTAL = 0;

	@Retention(RetentionPolicy.SOURCE)
	public @interface OrientationLimit {
	}


	public TextIconFilterColorButton(Context context,  AttributeSet attrs) {
		super(context, attrs);

		selectColor = getResources().getColor(R.color.gps_blue);
		normalColor = getResources().getColor(R.color.text_normal);

		// 默认图标大小是20dp
		float density = getResources().getDisplayMetrics().density;
		// The cast truncates: at density 1.5 this gives 30, at 2.625 it gives 52.
		imageSie = (int) (20 * density);
	}
	
	public void initView(int selectID, String content) {
		// Shorthand for a clickable button in mode 0.
		initView(true, 0, selectID, content);
	}
	
	/**	根据给定id的drawable来设置选择和非选择效果，要求选择和非选择图片的Drawable对象尺寸和名字一致，drawable的文件名非选择必须使用"normal"，选择必须使用"pressed"*/
	public void initView(boolean clickable, int mode, int drawableID, String content) {
		this.clicable = clickable;
		this.selectID = drawableID;
		this.normalID = -1;
		this.mode = mode;

		setText(content);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		BitmapFactory.decodeResource(getResources(), drawableID, opt);
		Drawable icon = getResources().getDrawable(drawableID);

		// Non-clickable: mutate() gives this icon its own state, so the gray filter does not carry
		// over to other drawables loaded from the same resource.
		if (!clicable) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(grayArray);
			setTextColor(Color.LTGRAY);
			icon = icon.mutate();
			icon.setColorFilter(filter);
			setCompoundDrawable(icon);
		} else {
			// Clickable: text and icon both follow the pressed state through selectors.
			setTextSelector();
			setIconSelector(icon);

		}

	}

	/**	设置图标和字的对应位置！！！ 注意：这个方法如果用户一直不调用就会一直默认垂直居上，所以在需要垂直居左的时候记得调用一下该方法进行修改 */
	public void setOrientation(@OrientationLimit int orientation) {
		this.orientation = orientation;
	}

	/**
	 * 根据orientation的类型将图标放到对应的位置
	 * 
	 * @param icon
	 */
	private void setCompoundDrawable(Drawable icon) {

		// Any value other than HORIZONTAL, including VERTICAL, puts the icon on top.
		switch (orientation) {
		case HORIZONTAL:

			// setCompoundDrawables draws with the bounds the drawable already has, so both
			// branches set them first.
			icon.setBounds(0, 0, imageSie, imageSie);
			setCompoundDrawables(icon, null, null, null);
			break;
		default:
			icon.setBounds(0, 0, imageSie, imageSie);
			setCompoundDrawables(null, icon, null, null);
			break;

		}
	}


	public void setTextSelector() {
		// ColorStateList takes the first spec that matches: not pressed gives normalColor, pressed
		// gives selectColor, and the empty spec is a fallback that matches anything else.
		int[] color = new int[] { normalColor, selectColor, normalColor };

		int tcc1 = -android.R.attr.state_pressed;
		int tcc2 = android.R.attr.state_pressed;

		int[][] stateTextColor = new int[][] { new int[] { tcc1 }, new int[] { tcc2 }, new int[] {} };

		ColorStateList textSelector = new ColorStateList(stateTextColor, color);
		setTextColor(textSelector);

	}

	public void setIconSelector(Drawable enableDrawable) {
		StateListDrawable drawable = new StateListDrawable();

		Drawable unableDrawable = getNewDrawable();
		int cc1 = android.R.attr.state_pressed;
		int cc2 = android.R.attr.state_enabled;

		// StateListDrawable also picks the first matching set, so pressed-and-enabled must come
		// before the enabled-only entry; an unpressed or disabled button shows the normal image.
		drawable.addState(new int[] { cc1, cc2 }, enableDrawable);
		drawable.addState(new int[] { cc2 }, unableDrawable);
		drawable.addState(new int[] {}, unableDrawable);

		// Requires the normal image to be a bitmap resource, or this cast throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) unableDrawable).getBitmap();

		drawable.setBounds(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
		setCompoundDrawable(drawable);
	}

	public void setSelectState(boolean isSelected) {


		// A fresh drawable is fetched on each call, and any earlier filter on it is cleared before
		// the new look is applied.
		Drawable selectDraw = getResources().getDrawable(selectID);
		selectDraw.clearColorFilter();
		// Not selected: the pressed image painted black becomes the pressed look of a new
		// selector, with the normal image in every other state.
		if (!isSelected) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(blackArray);
			selectDraw.setColorFilter(filter);
			setTextSelector();

			setIconSelector(selectDraw);
		} else {
			// Selected: the pressed image is shown in its own colors with highlight text, whatever
			// the press state.
			setTextColor(selectColor);
			
			Bitmap bitmap = ((BitmapDrawable) selectDraw).getBitmap();
			selectDraw.setBounds(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			setCompoundDrawable(selectDraw);
		}

	}

	public Drawable getNewDrawable() {
		Drawable drawable = getResources().getDrawable(getNormalDrawableId());
		return drawable;
	}

	private int getNormalDrawableId() {
		// 只查找一次
		if (normalID == -1) {
			// Example: a resource named pkg:drawable/x_pressed becomes pkg:drawable/x_normal;
			// getIdentifier returns 0 if no such drawable exists.
			String selectDrawableName = getResources().getResourceName(selectID);
			String idName = selectDrawableName.replace("pressed", "normal");
			normalID = getResources().getIdentifier(idName, "drawable", getContext().getPackageName());
		}
		return normalID;
	}

}
