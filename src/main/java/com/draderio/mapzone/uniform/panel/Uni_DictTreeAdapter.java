/*
 * Feeds a list view with dictionary items, one text row per item showing its code and name. The
 * caller supplies the list through setItems or refreshTreeList, and getCount, getItem and getView
 * all read that same list. Because of this, one of the two must run before the adapter is
 * attached. Only refreshTreeList also calls notifyDataSetChanged to redraw visible rows.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;

import java.util.List;

public class Uni_DictTreeAdapter extends BaseAdapter
{
	Context context;
	List<DictionaryItem> items;

	public Uni_DictTreeAdapter(Context context)
	{
		this.context = context;
	}

	public List<DictionaryItem> getItems() {
		return items;
	}

	public void setItems(List<DictionaryItem> items) {
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The row position doubles as its id, so ids follow positions when the list is replaced.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup root)
	{
		try {
			ViewHolder viewHolder;
			
			// Recycled rows carry their ViewHolder in the view tag, so the layout inflation and id
			// lookups happen only when a row is first created.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(Uni_ResourceUtil.getLayoutId(context, "uni_panel_dic_list_item"), null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(Uni_ResourceUtil.getId(context, "buss_tree_item_value")); 
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
	
			DictionaryItem item = items.get(position);
			//显示为"代码-名称"
			viewHolder.text.setText(item.code+"-"+item.name);
		}catch (Exception e) {
			// A failure while binding is only printed; the row is returned as it stands, which is
			// null if inflation itself failed.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 刷新item列表
	 * 
	 */
	public void refreshTreeList(List<DictionaryItem> dict)
	{
		this.items = dict;
		this.notifyDataSetChanged();
	}

	/**
	 * 封装viewholder对象
	 * 
	 */
	static class ViewHolder
	{
		public TextView text;
	}

}
