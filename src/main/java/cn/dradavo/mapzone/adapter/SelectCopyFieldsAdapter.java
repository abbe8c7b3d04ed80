/*
 * Shows each field of one DataRow as a checkable row holding the field label and the row's value,
 * and collects which field names the user picks. selectFields maps each field name to its checked
 * state and starts with every name unchecked. Row taps, checkAll, invertSelect and
 * initSelectFields change that map. getView only reads it back into the recycled CheckBox, and
 * getSelectFields returns the names marked true.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCopyFieldsAdapter extends BaseAdapter {

	private Context context;
	private List<StructField> fields;
	private DataRow datarow;
	/**
	 * Keyed by field name, so two fields with the same name share one entry and one check state.
	 */
	private HashMap<String, Boolean> selectFields;
	private class ViewHolder {
		public int position;
		public CheckBox cbSelect;
		public TextView tvFieldName;
		public TextView tvFieldValue;
	}
	public SelectCopyFieldsAdapter(Context context, List<StructField> fields,
								   DataRow datarow) {
		this.context = context;
		this.fields = fields;
		this.datarow = datarow;
		selectFields = new HashMap<String, Boolean>();
		for (StructField structField : fields) {
			selectFields.put(structField.sFieldName, false);
		}
	}

	@Override
	public int getCount() {
		return fields.size();
	}

	@Override
	public StructField getItem(int position) {
		return fields.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_select_copy_fields_layout, parent,
					false);
			holder = new ViewHolder();
			holder.cbSelect = (CheckBox) convertView
					.findViewById(R.id.cb_select_select_copy_fields_list);
			holder.tvFieldName = (TextView) convertView
					.findViewById(R.id.tv_field_name_select_copy_fields_list);
			holder.tvFieldValue = (TextView) convertView
					.findViewById(R.id.tv_field_value_select_copy_fields_list);
			// The listener is attached only when a view is first inflated; recycled views keep it
			// and find their current row through the holder.
			convertView.setOnClickListener(itemListen);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StructField field = getItem(position);
		String fieldName = field.sFieldName;
		// The checkbox state is always taken from the map, so recycled views never keep a stale
		// tick.
		holder.cbSelect.setChecked(isChecked(fieldName));
		holder.tvFieldName.setText(field.toString());
		holder.tvFieldValue.setText(getValue(fieldName));
		// Updated on every bind so the shared click listener toggles the field that the row
		// currently shows.
		holder.position = position;

		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.query_result_selector1);
		} else {
			convertView.setBackgroundResource(R.drawable.query_result_selector2);
		}
		return convertView;
	}

	private String getValue(String fieldName){
		return datarow.getValueName(fieldName);
	}

	private boolean isChecked(String fieldName){
		// Unboxing assumes the name came from the constructor's field list; any other name has no
		// entry to unbox.
		return selectFields.get(fieldName);
	}

	private MzOnClickListener itemListen = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {
			// The row toggles both the map and its own checkbox directly, so the list needs no
			// redraw.
			ViewHolder holder = (ViewHolder) v.getTag();
			StructField field = getItem(holder.position);
			boolean checked = !isChecked(field.sFieldName);
			selectFields.put(field.sFieldName, checked);
			holder.cbSelect.setChecked(checked);
		}
	};

	public void checkAll(){
		for (String key: selectFields.keySet()) {
			selectFields.put(key, true);
		}
		notifyDataSetChanged();
	}

	public void invertSelect(){
		for (String key: selectFields.keySet()) {
			boolean checked = selectFields.get(key);
			selectFields.put(key, !checked);
		}
		notifyDataSetChanged();
	}

	public List<String> getSelectFields(){
		List<String> selectFieldList = new ArrayList<String>();
		// Names come back in HashMap iteration order, not in field order.
		for (String key: selectFields.keySet()) {
			if (selectFields.get(key)) {
				selectFieldList.add(key);
			}
		}
		return selectFieldList;
	}

	/**
	 * Names that are not fields of this adapter are skipped. The method does not notify, so rows
	 * already drawn keep their old ticks until they are redrawn.
	 */
	public void initSelectFields(List<String> fieldNames){
		for (String fieldName: fieldNames) {
			if (selectFields.containsKey(fieldName)) {
				selectFields.put(fieldName, true);
			}
		}
	}
}
