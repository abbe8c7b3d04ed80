/*
 * Builds list rows that preview styles: each row draws one style value in a shared colour in an
 * InvertStyleView beside its title. A row whose position equals initValue gets a grey background.
 * While initValue stays -1, no row is highlighted.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.InvertStyleView;

/**
 * 样式反显适配器
 *
 */
public class InvertStyleAdatper extends BaseAdapter {
	private Context context;
	private String[] titles;
	private int[] styles;
	private int color;
	private int initValue = -1;
	
	/**
	 * 构造方法
	 * @param context 上下文环境
	 * @param titles 标题
	 * @param styles 样式
	 * @param color 颜色
	 */
	public InvertStyleAdatper(Context context, String[] titles, int[] styles, int color) {
		this.context = context;
		this.titles = titles;
		this.styles = styles;
		this.color = color;
	}

	@Override
	public int getCount() {
		// Rows are limited to the shorter array, so neither array is read past its end.
		return Math.min(titles.length, styles.length);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is not reused.
		LayoutInflater mInflator = LayoutInflater.from(context);
		View itemView = mInflator.inflate(R.layout.item_invert_style_setting, parent,
				false);
		TextView tv = (TextView) itemView.findViewById(R.id.tv_invert_style);
		InvertStyleView invertView = (InvertStyleView) itemView.findViewById(R.id.im_invert_style);
		invertView.setValue(styles[position]);
		invertView.setColor(color);
		tv.setText(getTitle(position));
		if(initValue != -1 && position == initValue) {
			itemView.setBackgroundColor(Color.GRAY);
		}
		return itemView;
	}

	private String getTitle(int position) {
		// Without titles, every row gets an empty label.
		if (titles != null) {
			return titles[position];
		} else {
			return "";
		}
	}

}
