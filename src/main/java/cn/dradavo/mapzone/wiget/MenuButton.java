/*
 * Builds a button with an icon and a label, both set from the MenuButton styleable attributes. The
 * three constructors chain to the last one. That constructor inflates a fixed layout into this
 * view, looks up the two children, and then applies the optional image, text, sizes and minimum
 * line count. Pressed, enabled and selected changes recolour the label with one of three resource
 * colours. They also switch the icon drawable among no filter, a black silhouette matrix and a
 * uniform fill matrix, and then pass the state on to FrameLayout.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

public class MenuButton extends FrameLayout {
	private TextView tvText;
	private ImageView imIcon;
	
	private int selectColor;
	private int normalColor;
	private int grayColor;
	
	private float[] grayArray = { 0, 0, 0, 0, 205, // 红
			0, 0, 0, 0, 205, // 绿
			0, 0, 0, 0, 205, // 蓝
			0, 0, 0, 1, 0,  }; // 透明度
	
	private float[] blackArray = { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			0, 0, 0, 1, 0,  };
	
	public MenuButton(Context context) {
		this(context, null);
	}

	public MenuButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MenuButton, defStyleAttr, 0);
		Drawable src = a.getDrawable(R.styleable.MenuButton_src);
		CharSequence text = a.getText(R.styleable.MenuButton_text);
		// -1 marks an absent attribute. getDimension returns pixels, which is why the text size is
		// later applied with COMPLEX_UNIT_PX.
		float textSize = a.getDimension(R.styleable.MenuButton_MenuButton_textSize, -1);
		int imageSize = (int)a.getDimension(R.styleable.MenuButton_imageSize, -1);
		int minLines = a.getInt(R.styleable.MenuButton_minLines, 1);
		a.recycle();
		
		if(src != null){
			imIcon.setImageDrawable(src);
		}
		
		if(imageSize != -1){
			// The icon's parent in the inflated layout must be a LinearLayout, or this cast fails.
			// A weight of 0 gives the icon no share of extra space, so it stays imageSize square.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imIcon.getLayoutParams();
			params.width = imageSize;
			params.height= imageSize;
			params.weight= 0f;
			imIcon.setLayoutParams(params);
		}
		
		// A missing text attribute shows an empty label instead of any text the layout itself
		// sets.
		tvText.setText(text == null ? "" : text);
		tvText.setMinLines(minLines);

		if(textSize != -1){
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		}
	}

	private void initView(Context context) {
		setClickable(true);
		
		selectColor = this.getResources().getColor(R.color.gps_blue);
		normalColor = this.getResources().getColor(R.color.text_normal);
		grayColor 	 = this.getResources().getColor(R.color.grey_c);
		
		// With attachToRoot true, inflate returns this view itself, so the children are found
		// under this.
		ViewGroup _mView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_image_text_layout_v, this, true);
		
		imIcon = (ImageView) _mView.findViewById(R.id.im_icon_image_text_view);
		tvText = (TextView) _mView.findViewById(R.id.tv_text_image_text_view);
	}

	public void initData(String _tvText, int _imageId) {
		tvText.setText(_tvText);
		imIcon.setImageDrawable(this.getResources().getDrawable(_imageId));
		
		// The new drawable gets the normal look at once, a black silhouette and the normal text
		// colour, unless the button is already selected.
		setIconPressed(false);
	}
	
	
	public void setPressed(boolean pressed) {
		setIconPressed(pressed);
		super.setPressed(pressed);
	}

	public void setEnabled(boolean enabled) {
		setIconEnabled(enabled);
		super.setEnabled(enabled);
	}

	public void setSelected(boolean selected) {
		setIconSelected(selected);
		super.setSelected(selected);
	}

	private void setIconPressed(boolean pressed) {
		// Press feedback is skipped while selected, so releasing a selected button keeps its
		// highlighted look.
		if(isSelected()) {return;}
		if (pressed) {
			tvText.setTextColor(selectColor);
			imIcon.getDrawable().clearColorFilter();
		} else {
			tvText.setTextColor(normalColor);
			imIcon.getDrawable().setColorFilter(new ColorMatrixColorFilter(blackArray));
		}
	}
	
	/**
	 * Clearing first means the drawable ends with exactly one of the two matrices, and the label
	 * takes the matching colour.
	 */
	private void setIconEnabled(boolean enabled) {
		Drawable dr = imIcon.getDrawable();
		dr.clearColorFilter();
		
		if (enabled) {
			tvText.setTextColor(normalColor);
			dr.setColorFilter(new ColorMatrixColorFilter(blackArray));
		} else {
			tvText.setTextColor(grayColor);
			dr.setColorFilter(new ColorMatrixColorFilter(grayArray));
		}
	}
	
	public void setIconSelected(boolean selected) {
		if (selected) {
			tvText.setTextColor(selectColor);
			imIcon.getDrawable().clearColorFilter();
		} else {
			tvText.setTextColor(normalColor);
			imIcon.getDrawable().setColorFilter(new ColorMatrixColorFilter(blackArray));
		}
	}

	public String getText() {
		// Returns an empty string when no label view was found.
		String result = "";
		if(tvText != null){
			result = tvText.getText().toString();
		}
		return result;
	}
	
}
