/*
 * Tints an ImageView's drawable with colour-matrix filters to show its state: a black silhouette
 * when normal, the untouched original when pressed or selected, and a uniform fill when disabled.
 * Each setter changes the filter before passing the state on to ImageView.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IconView extends ImageView {
	
	/**
	 * Each row builds one output channel from the input RGBA, with the last column as an offset.
	 * Here RGB become that fixed offset and alpha is copied, so the shape survives but not the
	 * colour.
	 */
	private float[] arrayMatrixGray = { 0, 0, 0, 0, 205, // 红
			0, 0, 0, 0, 205, // 绿
			0, 0, 0, 0, 205, // 蓝
			0, 0, 0, 1, 0,  }; // 透明度
	
	private float[] arrayMatrixBlack = { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			0, 0, 0, 1, 0,  };
	
	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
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
		// While selected, pressing changes nothing, so releasing a selected icon keeps its
		// original colours.
		if(isSelected()) {return;}
		if (pressed) {
			this.getDrawable().clearColorFilter();
		} else {
			this.getDrawable().setColorFilter(new ColorMatrixColorFilter(arrayMatrixBlack));
		}
	}
	
	private void setIconEnabled(boolean enabled) {
		if (enabled) {
			this.getDrawable().setColorFilter(new ColorMatrixColorFilter(arrayMatrixBlack));
		} else {
			this.getDrawable().setColorFilter(new ColorMatrixColorFilter(arrayMatrixGray));
		}
	}
	
	public void setIconSelected(boolean selected) {
		if (selected) {
			this.getDrawable().clearColorFilter();
		} else {
			this.getDrawable().setColorFilter(new ColorMatrixColorFilter(arrayMatrixBlack));
		}
	}
}
