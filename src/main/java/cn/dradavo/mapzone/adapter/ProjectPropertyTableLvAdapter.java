/*
 * Shows a list of tables, with each row giving the table's alias name and its record count from a
 * SQL count query. relationTables starts as null, so setData must be called before the list asks
 * for getCount.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

public class ProjectPropertyTableLvAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Table> relationTables;
	private ViewHolder viewHolder;


	public ProjectPropertyTableLvAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<Table> data) {
		// Stores the caller's list by reference and does not notify the list, so the caller has to
		// trigger the refresh.
		this.relationTables = data;
	}

	@Override
	public int getCount() {
		return relationTables.size();
	}

	@Override
	public Object getItem(int position) {
		return relationTables.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.property_shuxing_tables_lv_item, null);
			viewHolder.tablename_tv = (TextView) convertView.findViewById(R.id.tablename_tv);
			viewHolder.record_nums_tv = (TextView) convertView.findViewById(R.id.record_nums_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Table tableinfo = (Table) getItem(position);

		// A null entry leaves a recycled row showing its earlier text.
		if (tableinfo != null) {
			viewHolder.tablename_tv.setText(tableinfo.getTableAliasName());
			viewHolder.record_nums_tv.setText(getTableCount(tableinfo) + "");
		}

		return convertView;
	}

	private int getTableCount(Table table) {

		// Counts pk_uid rows of the bracketed table name, running one query on each bind.
		RecordSet recordSet = table.getDataProvider().rawQuery("select count (pk_uid) from [" + table.getTableName() + "]");

		return recordSet.get(0).getIntValue(0);// 数据库查询记录数
	}

	private class ViewHolder {
		public TextView tablename_tv;
		public TextView record_nums_tv;
	}

}
