/*
 * Builds a compound button by inflating a layout into itself and filling its icon and text
 * children from the icon_name and text_name attributes. Both constructors read those attributes
 * into fields, so the values outlive the views. setEnable throws the children away and inflates
 * the enabled or disabled layout in their place. It then looks the children up again and reapplies
 * the stored names, so the button's look changes while its labels stay the same.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.MzIconButton;

/**
 * @description 自定义系统按钮（可变换图标、标准按钮）
 */
public class MzButton extends LinearLayout {

	Context mContext;
	LayoutInflater inflater;
	/**
	 * Point at children of the current inflated layout and must be re-fetched after each inflate,
	 * since setEnable removes the old ones.
	 */
	MzIconButton icon;
	TextView text;

	/** 图标名称 **/
	private String icon_name;

	/** 文字名称 **/
	private String text_name;

	public MzButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing this as root attaches the layout's children to the button itself, so the
		// findViewById calls below can only follow this step.
		inflater.inflate(R.layout.mz_button_enable, this);
		icon = (MzIconButton) findViewById(R.id.mz_button_icon);
		text = (TextView) findViewById(R.id.mz_button_text);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.mz_button);

		// getString yields null when the attribute is not set in XML, and that null is then passed
		// on to setText.
		icon_name = a.getString(R.styleable.mz_button_icon_name);
		text_name = a.getString(R.styleable.mz_button_text_name);
		a.recycle();
		icon.setText(icon_name);
		text.setText(text_name);
	}

	public MzButton(Context context) {
		super(context);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mz_button_enable, this);
		icon = (MzIconButton) findViewById(R.id.mz_button_icon);
		text = (TextView) findViewById(R.id.mz_button_text);

		// Without an AttributeSet only theme values are read, so names set in XML never reach this
		// constructor.
		TypedArray a = context.obtainStyledAttributes(R.styleable.mz_button);
		icon_name = a.getString(R.styleable.mz_button_icon_name);
		text_name = a.getString(R.styleable.mz_button_text_name);
		a.recycle();
		icon.setText(icon_name);
		text.setText(text_name);
	}


	/**
	 * 
	 * @description 设置按钮显示状态
	 */
	public void setEnable(boolean flag) {
		// The layout of the state replaces the children, keeping the icon and text names.
		removeAllViews();
		inflater.inflate(flag ? R.layout.mz_button_enable : R.layout.mz_button_disable, this);
		icon = (MzIconButton) findViewById(R.id.mz_button_icon);
		text = (TextView) findViewById(R.id.mz_button_text);
		icon.setText(icon_name);
		text.setText(text_name);
	}

}
