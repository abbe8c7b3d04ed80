/*
 * Shows each StructField as one text row, using the field's toString. The list starts empty and is
 * replaced as a whole through setData. Each row view gets its ViewHolder tag when it is created,
 * and recycled views reuse that tag.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;
import java.util.List;

/** 
 * <p>Title: CrossLayerFieldsAdapter.java</p>
 * <p>Description: 跨图层关联字段</p> 
 **/
public class CrossLayerFieldsAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Starts as an empty list so getCount returns 0 before setData is called.
	 */
	private List<StructField> data = new ArrayList<StructField>();
	
	public CrossLayerFieldsAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	/**
	 * Only swaps the reference: the caller must call notifyDataSetChanged, and a null list would
	 * make getCount throw.
	 */
	public void setData(List<StructField> l) {
		data = l;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public StructField getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new views are inflated, but binding runs for both new and recycled views, so every
		// row shows its current field.
		if (null == convertView) {
			convertView = createItemView(parent);
		}
		initItemData(position, (ViewHolder) convertView.getTag());
		return convertView;
	}

	private void initItemData(int position, ViewHolder holder) {
		StructField sf = getItem(position);
		holder.tvText.setText(sf.toString());
	}

	private View createItemView(ViewGroup parent) {
		// The view is inflated against the parent for layout params but not attached, because the
		// list itself adds the view.
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_layout_listview_cross_layer_fields, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.tvText = (TextView) v.findViewById(R.id.tv_field_name_cross_layer);
		v.setTag(holder);
		return v;
	}
	
	private class ViewHolder {
		private TextView tvText;
	}
}
