/*
 * An ImageView icon that tints itself and a linked label to show whether its tool is usable and
 * selected. regist must come first, since initView and setSelectState write the label's color.
 * initView sets usable or not and clears the selection; setSelectState switches between a black
 * silhouette with normal text and the image's own colors with highlight text. The public selected
 * and clickable flags are read by the owning layout to decide whether a press may change the icon.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

public class ToolButton extends ImageView {


	public boolean selected;
	public boolean clickable;
	private TextView tvContent;

	// 暗淡的颜色
	private float[] grayArray = new float[] { 0, 0, 0, 0, 205, 0, 0, 0, 0, 205, 0, 0, 0, 0, 205, 0, 0, 0, 1, 0 };
	
	// 黑色
	private float[] blackArray = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 };
	
	
	/**	选中颜色  */
	private int selectColor;
	private int normalColor;
	

	public ToolButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// CENTER draws the image at its own size in the middle, without scaling.
		setScaleType(ScaleType.CENTER);

		selectColor = context.getResources().getColor(R.color.gps_blue);
		normalColor = context.getResources().getColor(R.color.text_normal);
	}

	public void initView(boolean tool) {
		this.clickable = tool;
		selected = false;
		
		Drawable drawable = getDrawable();
		ColorMatrixColorFilter filter;
		// Not usable: the icon is painted flat in one color and the label turns light gray.
		if (!tool) {
			filter = new ColorMatrixColorFilter(grayArray);
			tvContent.setTextColor(Color.LTGRAY);
		} else {
			filter = new ColorMatrixColorFilter(blackArray);
			tvContent.setTextColor(normalColor);
		}
		
		drawable.setColorFilter(filter);
		
		setImageDrawable(drawable);
	}

	public void setSelectState(boolean isSelect) {
		this.selected = isSelect;
		
		Drawable drawable = getDrawable();
		if (!isSelect) {
		    // Unselected: every visible pixel turns black while transparency is kept.
		    drawable.setColorFilter(new ColorMatrixColorFilter(blackArray));
		    setImageDrawable(drawable);
		    tvContent.setTextColor(normalColor);
		} else {
			drawable.clearColorFilter();
			setImageDrawable(drawable);
			tvContent.setTextColor(selectColor);
		}
	}

	/**	注册对应的textview	*/
	public void regist(TextView tvContent, int color) {
		this.tvContent = tvContent;
		// This overload takes the normal color from the caller, replacing the resource color read
		// in the constructor.
		this.normalColor = color;
	}
	
	public void regist(TextView tvContent) {
		this.tvContent = tvContent;
		selectColor = getResources().getColor(R.color.gps_blue);
		normalColor = getResources().getColor(R.color.text_normal);
	}

}
