/*
 * Builds a button with an icon and a label by inflating a layout into this FrameLayout and finding
 * the two children by id. Pressed, enabled and selected changes are shown on both parts. The label
 * switches among three resource colours. The icon drawable switches among no filter, a black
 * silhouette matrix and a uniform fill matrix. Each state handler filters whatever drawable the
 * icon currently holds.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

public class ImageTextView extends FrameLayout {
	private TextView tvText;
	private ImageView imIcon;
	private int imageId;
	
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
	
	/**
	 * The given layout's root must be a ViewGroup containing im_icon_image_text_view and
	 * tv_text_image_text_view. It is inflated without a parent and then added so that it fills
	 * this frame.
	 */
	public ImageTextView(Context context, int layoutId) {
		super(context, null);
		
		ViewGroup view0 = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
		this.addView(view0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		initView(view0);
		setClickable(true);
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_image_text_layout_v, null);
		
		this.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		initView(view);
		setClickable(true);
	}
	
	private void initView(ViewGroup view0) {
		// The three colours are resolved once and cached, so every state handler reuses the same
		// values.
		selectColor = this.getResources().getColor(R.color.gps_blue);
		normalColor = this.getResources().getColor(R.color.text_normal);
		grayColor 	 = this.getResources().getColor(R.color.grey_c);
		
		imIcon = (ImageView) view0.findViewById(R.id.im_icon_image_text_view);
		tvText = (TextView) view0.findViewById(R.id.tv_text_image_text_view);
	}

	public void initData(String _tvText, int _imageId) {
		tvText.setText(_tvText);
		imageId = _imageId;
		
		imIcon.setImageDrawable(this.getResources().getDrawable(_imageId));

		// Right after the new drawable is set, it gets the black silhouette filter and the label
		// gets the normal colour, unless the view is already selected.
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
		// A selected button keeps its highlight through press and release; only
		// setIconSelected(false) restores the normal look.
		if(isSelected()) {return;}
		if (pressed) {
			tvText.setTextColor(selectColor);
			imIcon.getDrawable().clearColorFilter();
		} else {
			tvText.setTextColor(normalColor);
			imIcon.getDrawable().setColorFilter(new ColorMatrixColorFilter(blackArray));
		}
	}
	
	private void setIconEnabled(boolean enabled) {
		Drawable dr = imIcon.getDrawable();
		// Clearing first means the drawable ends with exactly one of the two matrices, whatever
		// the press or select handlers left on it.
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

	/**
	 * 返回按钮文本
	 * @return 按钮文本，未初始化时为空串
	 */
	public String getText() {
		String result = "";
		if(tvText != null){
			result = tvText.getText().toString();
		}
		return result;
	}
	
	/**
	 * 设置按钮文本
	 * @param strRs 文本资源id
	 */
	public void setText(int strRs) {
		if(tvText != null){
			tvText.setText(strRs);
		}
	}
	
	/**
	 * As with the resource-id overload, this does nothing when there is no label view.
	 */
	public void setText(String str) {
		if(tvText != null){
			tvText.setText(str);
		}
	}
	
}
