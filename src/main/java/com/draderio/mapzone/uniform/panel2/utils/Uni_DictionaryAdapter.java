/*
 * Feeds a list view of dictionary entries, one row per item showing its code-and-name text. It
 * keeps the full item list plus a separate list of the items on show. The no-argument refresh
 * shows the full list again, and the overload shows any given subset, such as filter results; both
 * copy the items into the shown list and notify the view. getView reuses rows through a ViewHolder
 * and gives every row a height of 32 dp.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一工具下字典适配器.
 *
 */
public class Uni_DictionaryAdapter extends BaseAdapter {

	private Context context;
	// 展示的数据
	private List<DictionaryItem> showDicItems = new ArrayList<DictionaryItem>();
	// 原始全集数据
	private List<DictionaryItem> rootDicItems;

	public Uni_DictionaryAdapter(Context context, List<DictionaryItem> dictionaryItems) {
		this.context = context;
		// The root list is kept by reference, so changes the caller makes to it appear on the next
		// refreshDictionaryList().
		this.rootDicItems = dictionaryItems;
		refreshDictionaryList();
	}

	public void refreshDictionaryList() {
		showDicItems.clear();
		// Copies the items, so clearing the shown list never empties the root list.
		showDicItems.addAll(rootDicItems);
		notifyDataSetChanged();
	}

	public void refreshDictionaryList(List<DictionaryItem> newDicItems) {
		showDicItems.clear();
		// Copies the given items, so the caller's list is not kept.
		showDicItems.addAll(newDicItems);
		notifyDataSetChanged();
	}

	public List<DictionaryItem> getRoot() {
		return rootDicItems;
	}

	@Override
	public int getCount() {
		return showDicItems.size();
	}

	@Override
	public Object getItem(int position) {
		return showDicItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the shown list, so it changes when a different subset is
		// shown.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		try {
			// Inflates a row and its holder only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_dictionary, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.dic_item = (TextView) convertView.findViewById(R.id.dic_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			viewHolder.dic_item.setText(showDicItems.get(position).getCodeAndName());
			// Stores the row's position as the text view's tag.
			viewHolder.dic_item.setTag(position);

			// 按屏幕密度设置行高
			float density = context.getResources().getDisplayMetrics().density;
			// For example, a density of 2.0 gives a row height of 64 px.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(density * 32));
			convertView.setLayoutParams(layoutParams);
		} catch (Exception e) {
			// An exception is printed, and convertView is returned as it stands.
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		private TextView dic_item;
	}
}
