/*
 * Backs a list of fields the user can pick for grouped statistics. Each row shows the field's
 * text, plus a check mark only when the field is in the selection list. Clicks routed through
 * onItemClick toggle membership, capped at maxSize, and each accepted change redraws the list.
 * Both lists are held by reference: setItems and setSelectItem adopt the caller's lists and
 * getSelectItem returns the live one, so changes made outside show on the next redraw.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;

public class GroupingStatisticsSettingAdapter extends BaseAdapter {

	private ArrayList<StructField> item = new ArrayList<StructField>();
	private ArrayList<StructField> selectItem = new ArrayList<StructField>();

	private Context mContext;

	/**
	 * Upper bound on selected fields; it is checked only when adding, so lowering it later does
	 * not trim a selection that is already larger.
	 */
	private int maxSize = 4;

	public GroupingStatisticsSettingAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return item.size();
	}

	@Override
	public StructField getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a view is inflated only when none is passed in, and its two child
		// views are cached in the tag so later binds skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_grouping_statistics_setting, parent, false);
			holder = new ViewHolder();
			holder.fieldName = (TextView) convertView.findViewById(R.id.field_name);
			holder.ib_check_show_field = (ImageView) convertView.findViewById(R.id.ib_check_show_field);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StructField structField = getItem(position);
		holder.fieldName.setText(structField.toString());
		// INVISIBLE rather than GONE keeps the row layout the same size whether or not the field
		// is checked.
		if (isSelect(structField)) {
			holder.ib_check_show_field.setVisibility(View.VISIBLE);
		} else {
			holder.ib_check_show_field.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private boolean isSelect(StructField sf) {

		// Membership goes through List.contains and so through the field's equals method, not
		// object identity.
		return selectItem.contains(sf);
	}

	public boolean onItemClick(final int position) {
		StructField cFields = getItem(position);
		// A true result from remove means the field was selected and is now deselected; the cap
		// applies only when it was absent. With maxSize 4 and four selected, tapping a fifth shows
		// the toast and returns false without a redraw, while tapping one of the four drops it.
		if (!this.selectItem.remove(cFields)) {
			if (this.selectItem.size() >= maxSize) {
				Toast.makeText(mContext, "最多允许选择" + maxSize + " 个字段", Toast.LENGTH_LONG).show();
				return false;
			}
			this.selectItem.add(cFields);
		}
		notifyDataSetChanged();
		return true;
	}

	public void clearSelect() {
		this.selectItem.clear();
		notifyDataSetChanged();
	}

	public ArrayList<StructField> getSelectItem() {
		return this.selectItem;
	}

	public void setItems(ArrayList<StructField> item) {
		this.item = item;
	}

	public void setSelectItem(ArrayList<StructField> item) {
		this.selectItem = item;
	}

	class ViewHolder {
		TextView fieldName;// 字段名称

		ImageView ib_check_show_field;// 选中按钮
	}
}
