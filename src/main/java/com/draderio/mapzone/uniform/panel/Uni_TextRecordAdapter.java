/*
 * Adapter that shows a list of strings as rows of a record panel, building each row once and
 * reusing it through a ViewHolder kept in the view's tag. When a click listener is supplied, the
 * first row also shows a time label carrying timeStr and that listener. Each method that changes
 * the data calls notifyDataSetChanged so the list redraws, but setTimeStr does not, so a new time
 * shows only when row 0 is next drawn.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 记录面板的listview的adpter
 */
public class Uni_TextRecordAdapter extends BaseAdapter {
	private Context context;
	private List<String> mData;
	private LayoutInflater inflater;
	private String selectedItem = null;
	private final MzOnClickListener timeListen;
	private String timeStr;

	public Uni_TextRecordAdapter(Context context, List<String> datas, int index, MzOnClickListener listener) {
		super();
		// The caller's list is kept by reference, not copied, so later edits here also change it.
		mData = datas;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.timeListen = listener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void deleteItem(String textItem) {
		// Removes only the first entry equal to textItem; nothing changes if none matches.
		mData.remove(textItem);
		notifyDataSetChanged();
	}

	/** 清空除当前输入的textView文本 */
	public void clearItems() {
		List<String> datas = new ArrayList<String>();
		// Keeps only the first entry, e.g. ["typing","a","b"] becomes ["typing"]; an empty list
		// makes get(0) throw.
		String firsText = mData.get(0);
		datas.add(firsText);
		// Clearing before the swap also empties the list the caller passed in.
		mData.clear();
		mData = datas;
		notifyDataSetChanged();
	}

	public void setSelectedItem(int index) {
		selectedItem = mData.get(index).toString();
		notifyDataSetChanged();
	}

	private class ViewHolder {
		/** item的显示内容 */
		TextView textView;
	}

	/**
	 * 更新文本数据
	 *
	 */
	public void refreshTextList(List<String> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			if (convertView == null) {
				convertView = inflater.inflate(
						Uni_ResourceUtil.getLayoutId(context, "uni_text_record_item"), parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(Uni_ResourceUtil
						.getId(context, "history_record_item"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The time label appears only when a listener was given.
			if(null!=timeListen) {
				setDateTimeItem(position, convertView);
			}
			String text = mData.get(position).toString();
			holder.textView.setText(text);
			holder.textView.setTextColor(convertView.getResources().getColor(R.color.uni_panel_text_bg));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 设置面板顶部的日期
	 */
	private void setDateTimeItem(int position, View view) {
		TextView timeTextView = (TextView) view.findViewById(R.id.tv_time_history_record_item);
		if (position == 0) {
			timeTextView.setVisibility(View.VISIBLE);
			timeTextView.setOnClickListener(timeListen);
			timeTextView.setText(timeStr);
		} else {
			// Reused rows must hide the label explicitly, or a view recycled from row 0 would
			// still show the time.
			timeTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * 传入的时间参数
	 */
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

}
