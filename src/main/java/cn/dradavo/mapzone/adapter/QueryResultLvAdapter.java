/*
 * Fills a query-result list from one table, showing up to four field values per row plus a "详情"
 * button. On construction, initData reads a per-table filter from MapzoneConfig and queries the
 * table: it uses the configured list-view fields if any, and otherwise the first four struct
 * fields, always adding PK_UID. getView inflates a row for each record and tags its button and row
 * layout with the position. The click handler reads that tag, marks the row as clicked and redraws
 * the list. It then zooms the geo map to the record and, depending on the screen orientation,
 * opens a side form or starts the main activity.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.QueryNewActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.SidebarFormFragment;
import cn.dradavo.mapzone.fragment.query.QueryContentFragment;
import cn.dradavo.mapzone.fragment.query.QueryFilterConditionSelectFragment2;
import cn.dradavo.mapzone.fragment.query.QueryFragment;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryResultLvAdapter extends BaseAdapter {
	private RecordSet recordSet;
	private Activity activity;
	/**
	 * Count of configured fields drawn in the current row; getView recomputes it each time, at
	 * most 4.
	 */
	private int showFields = 0;
	private String tableName;
	private ArrayList<StructField> structFields;
	private Table table;
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	/**
	 * Position of the last tapped row. It starts far above any normal row count, so no row shows
	 * its spacer until something is tapped.
	 */
	private int clickPosition = 10000000;
	/**
	 * 根据用户设置的查看字段显示详情
	 */
	private ArrayList<Integer> itemIds;
	/**
	 * Stays null when the table has no list-view field string; getView then falls back to the
	 * first struct fields.
	 */
	private String[] splitFields;
	private String titleFields = "";
	private SidebarFormFragment formFragment;
	private QueryContentFragment queryContentFragment;
	/**
	 * Read once from MapzoneConfig: 1 selects the portrait layout and portrait navigation, 2 makes
	 * clicks open the side form.
	 */
	private final int screenOrientation;

	public QueryResultLvAdapter(Activity activity, String tableName,
			QueryContentFragment queryContentFragment) {
		this.activity = activity;
		this.tableName = tableName;
		this.queryContentFragment = queryContentFragment;

		// initData runs before screenOrientation is assigned; it does not read it, so the order is
		// harmless.
		initData();
		this.screenOrientation = MapzoneConfig.getInstance().getIntValue(
				"AppScreenOrientation", 0);
	}

	private void initData() {
		// 获取查询结果需要显示的字段
		itemIds = new ArrayList<Integer>();
		// Index i of itemIds is the TextView for the i-th configured field; only indexes 0 to 3
		// receive values, because tv5 is the details button.
		itemIds.add(R.id.query_content_lv_tv1);
		itemIds.add(R.id.query_content_lv_tv2);
		itemIds.add(R.id.query_content_lv_tv3);
		itemIds.add(R.id.query_content_lv_tv4);
		itemIds.add(R.id.query_content_lv_tv5);
		// 获取查询条件
		MapzoneConfig mConfig = MapzoneConfig.getInstance();
		// The filter is stored per table under the table name plus the fragment's suffix; an unset
		// key yields an empty filter.
		String fileName = tableName + QueryFilterConditionSelectFragment2.CHAXUNFILTERSTR;
		String queryFilterStr = mConfig.getString(fileName, "");
		table = DataManager.getInstance().getTable(tableName);
		structFields = table.getStructFields();

		String fields = table.getStructInfo().getFieldsInListViewStr();
		if (!TextUtils.isEmpty(fields)) {
			splitFields = fields.split(",");
			// PK_UID is always added so every record carries the key that the click handler passes
			// to showForm.
			recordSet = table.Query(fields + ",PK_UID",
					queryFilterStr);
		} else {
			String fd1 = "";
			String fd2 = "";
			String fd3 = "";
			String fd4 = "";
			String fields11 = "";
			// With three struct fields A, B and C, fd4 stays empty and fields11 becomes
			// "A,B,C,PK_UID".
			if (structFields.size() > 0) {
				fd1 = structFields.get(0).sFieldName;
			}
			if (structFields.size() > 1) {
				fd2 = structFields.get(1).sFieldName;
			}
			if (structFields.size() > 2) {
				fd3 = structFields.get(2).sFieldName;
			}
			if (structFields.size() > 3) {
				fd4 = structFields.get(3).sFieldName;
			}
			if (!TextUtils.isEmpty(fd4)) {
				fields11 = fd1 + "," + fd2 + "," + fd3 + "," + fd4 + ","
						+ "PK_UID";
			} else if (!TextUtils.isEmpty(fd3)) {
				fields11 = fd1 + "," + fd2 + "," + fd3 + "," + "PK_UID";
			} else if (!TextUtils.isEmpty(fd2)) {
				fields11 = fd1 + "," + fd2 + "," + "PK_UID";
			} else if (!TextUtils.isEmpty(fd1)) {
				fields11 = fd1 + "," + "PK_UID";
			}
			// For a table with no struct fields, fields11 remains empty and the query gets no
			// field list.
			recordSet = table.Query(fields11, queryFilterStr);
		}
	}

	@Override
	public int getCount() {
		return recordSet.size();
	}

	@Override
	public Object getItem(int position) {
		return recordSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 布局文件
		View view;
		// A fresh view is inflated on every call and convertView is ignored, so each row also gets
		// new listener objects.
		if(screenOrientation == 1){
			view = View.inflate(activity, R.layout.query_content_fg_lv_item_p,
					null);
		}else{
			view = View.inflate(activity, R.layout.query_content_fg_lv_item,
					null);
		}
		TextView tv1 = (TextView) view.findViewById(R.id.query_content_lv_tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.query_content_lv_tv2);
		TextView tv3 = (TextView) view.findViewById(R.id.query_content_lv_tv3);
		TextView tv4 = (TextView) view.findViewById(R.id.query_content_lv_tv4);
		TextView tv5 = (TextView) view.findViewById(R.id.query_content_lv_tv5);
		View space = view.findViewById(R.id.query_content_lv_space);
		LinearLayout listLayout = (LinearLayout) view
				.findViewById(R.id.query_content_lv_ll);
		LinearLayout detailsLayout = (LinearLayout) view
				.findViewById(R.id.query_content_details_ll);
		// INVISIBLE hides the details panel in portrait but keeps the space it takes in the
		// layout.
		if(screenOrientation == 1){
			//竖屏
			detailsLayout.setVisibility(View.INVISIBLE);
		}

		// Without configured fields, the first four struct fields fill tv1 to tv4; tables with
		// fewer fields leave the remaining views at their layout default.
		if (splitFields == null || splitFields.length == 0) {
			DataRow record = recordSet.get(position);

			// 表字段可能少于4个
			if (structFields.size() > 0) {
				tv1.setText(record.getValueName(structFields.get(0).sFieldName));
				tv1.setVisibility(View.VISIBLE);
			}

			if (structFields.size() > 1) {
				tv2.setText(record.getValueName(structFields.get(1).sFieldName));
				tv2.setVisibility(View.VISIBLE);
			}

			if (structFields.size() > 2) {
				tv3.setText(record.getValueName(structFields.get(2).sFieldName));
				tv3.setVisibility(View.VISIBLE);
			}

			if (structFields.size() > 3) {
				tv4.setText(record.getValueName(structFields.get(3).sFieldName));
				tv4.setVisibility(View.VISIBLE);
			}
		} else {
			// With six configured fields, only the first four are shown in tv1 to tv4, because tv5
			// is kept for the details button.
			if (splitFields.length > 4) {
				showFields = 4;
			} else {
				showFields = splitFields.length;
			}
			for (int i = 0; i < showFields; i++) {
				String fieldName = splitFields[i];

				DataRow record = recordSet.get(position);
				String vlaueName = record.getValueName(fieldName);

				TextView tv = (TextView) view.findViewById(itemIds.get(i));
				tv.setVisibility(View.VISIBLE);
				tv.setText(vlaueName);
			}

		}
		// The position tags are the only way the click handler finds the record, so both clickable
		// views must carry them.
		tv5.setTag(position);
		listLayout.setTag(position);// 在适配器中获取列表的位置，位置要随着列表的数据变化而变化。
		tv5.setText("详情");

		tv5.setOnClickListener(new QueryItemClicklistener().getOnClickListener());
		listLayout.setOnClickListener(new QueryItemClicklistener().getOnClickListener());

		// Only the clicked row shows the spacer; other rows keep the visibility set in the freshly
		// inflated layout.
		if (clickPosition == position) {
			space.setVisibility(View.VISIBLE);
		}
		// Even rows use selector1 with a white details panel and odd rows use selector2, giving
		// alternating stripes.
		if (position % 2 == 0) {
			listLayout.setBackgroundResource(R.drawable.query_result_selector1);
			detailsLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.white));
		} else {
			listLayout.setBackgroundResource(R.drawable.query_result_selector2);
			detailsLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.item_backgraound));
		}
		return view;
	}

	private void setQueryTitle(String titleFields) {
		this.titleFields = titleFields;
	}

	class ViewHolder {
		TextView query_content_lv_tv1;
		View query_content_lv_space;
		TextView query_content_lv_tv2;
		TextView query_content_lv_tv3;
		TextView query_content_lv_tv4;
		TextView query_content_lv_tv5;
		LinearLayout query_content_details_ll;
		LinearLayout query_content_lv_ll;

		@SuppressWarnings("unused")
		private ArrayList<TextView> getShowTextView() {
			// Returns tv1 to tv4 in display order.
			ArrayList<TextView> li = new ArrayList<TextView>();
			li.add(query_content_lv_tv1);
			li.add(query_content_lv_tv2);
			li.add(query_content_lv_tv3);
			li.add(query_content_lv_tv4);
			return li;
		}

	}

	/**
	 * Holds one MzOnClickListener; getView creates a new instance for each clickable view.
	 */
	private class QueryItemClicklistener {
		MzOnClickListener onClickListener = new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				// Both branches run the same steps and differ only in the form type passed ("2"
				// for the button, "1" for the row) and in how portrait mode finds the main
				// activity class.
				int id = v.getId();
				if (id == R.id.query_content_lv_tv5) {
					int position = (int) v.getTag();
					// Storing the position and notifying makes the list redraw, which moves the
					// spacer to this row.
					clickPosition = position;
					QueryResultLvAdapter.this.notifyDataSetChanged();
					DataRow record = recordSet.get(position);

					// In orientation 2 the side form opens for this record, keyed by its PK_UID.
					if(screenOrientation == 2){
						showForm(tableName,record.getValue("PK_UID"),"2");
					}
					
					// The map zoom and selection run in every orientation, after any side form is
					// opened.
					MapzoneApplication.getInstance().getGeoMap()
							.zoomToAndSelect(record.getTableName(), record.getId());
					if(screenOrientation == 1){
						//竖屏
						QueryFragment.currentType = 1;
						
						if(activity instanceof QueryNewActivity){
							((QueryNewActivity)activity).setClose(false);
						}
						Intent intent = new Intent(activity, MapzoneApplication.getInstance().getMainActivityClass());
						activity.startActivity(intent);
					}
				} else if (id == R.id.query_content_lv_ll) {
					int position = (int) v.getTag();
					clickPosition = position;
					QueryResultLvAdapter.this.notifyDataSetChanged();
					DataRow record = recordSet.get(position);
					if(screenOrientation == 2){
						showForm(tableName,record.getValue("PK_UID"),"1");
					}
					
					MapzoneApplication.getInstance().getGeoMap()
							.zoomToAndSelect(record.getTableName(), record.getId());

					if(screenOrientation == 1){
						//竖屏
						QueryFragment.currentType = 1;
						if(activity instanceof QueryNewActivity){
							((QueryNewActivity)activity).setClose(false);
						}
						// The row click resolves the main activity through
						// Constances.startActivitysMap.
						Intent intent = new Intent(
								activity,
								Constances.startActivitysMap.get("START_MAINACTIVITY"));

						activity.startActivity(intent);

					}
				}
			}
		};

		public MzOnClickListener getOnClickListener() {
			return onClickListener;
		}
	}

	/**
	 * 跳转表单
	 * 
	 * @param filename
	 * @param uid
	 * @param type
	 */
	public void showForm(final String filename, final String uid,final String type) {
		((BaseMainActivity) queryContentFragment.getActivity())
				.showSideForm(filename, uid,type);
	}
}
