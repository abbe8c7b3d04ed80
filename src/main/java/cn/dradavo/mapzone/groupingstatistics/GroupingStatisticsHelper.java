/*
 * Builds the grouped statistics screen inside a given parent view and fills it with query results.
 * The constructor inflates a title bar and a ListView backed by GroupingStatisticsAdapter.
 * loadData first writes the column titles (group fields, then sum fields) and then runs the SQL
 * from GroupingInfo on a background task through queryGroupingStatistics. parse groups the
 * resulting rows into a GroupingList, which is handed to the adapter, or a toast is shown when no
 * data came back. asyncLoadData is a second path that runs the query through an AsyncTask and
 * passes the parsed list to a LoadListen callback instead of the adapter.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.ICursorParse;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;
import com.draderio.mapzone.data.provider.UniNativeDBHelper;
import com.draderio.mapzone.mzform.view.CellStateDrawable;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class GroupingStatisticsHelper {
	private Context context;
	private LinearLayout llTitle;
	private ListView listView;
	private int paddingLeft;
	private int boardWidth;
	private GroupingStatisticsAdapter adapter;

	public GroupingStatisticsHelper(ViewGroup parentView) {
		context = parentView.getContext();
		float density = context.getResources().getDisplayMetrics().density;
		// Converted to pixels with the same factors as GroupingStatisticsAdapter, so header cells
		// line up with row cells.
		boardWidth = (int) (0.2 * density);
		paddingLeft = (int) (4 * density);
		
		initView(parentView);
		
	}

	public void loadData(GroupingInfo groupingInfo) {
		MZLog.MZStabilityLog("");
		// The group field list is cloned before the sum fields are appended, so the list held by
		// GroupingInfo is not changed.
		ArrayList<String> titles = (ArrayList<String>) groupingInfo.getGroupFields().clone();
		titles.addAll(groupingInfo.getSumFields());
		initTitle(titles, groupingInfo.getTableName());
		
		new MzCommonTask(context, R.string.loading, false, new CommonTaskListener() {
			
			@Override
			public Object doingOperate() {
				// Runs off the UI thread; a missing table or an empty result gives null rows,
				// which parse turns into a null list.
				ArrayList<DataRow> rows = queryGroupingStatistics(groupingInfo);
				GroupingList groupingList = parse(groupingInfo,rows);
				return groupingList;
			}
			
			@Override
			public boolean resultOperate(Context context, Object resultObject) {
				
				// A null or empty list falls through to the toast below, and the adapter keeps its
				// previous data.
				if (resultObject != null && resultObject instanceof GroupingList) {
					GroupingList list = (GroupingList) resultObject;
					if (!list.isEmpty()) {
						
						adapter.setGroupingTable(list);
						return false;
					}
					
				}
				
				Toast.makeText(context, "\u6ca1\u6709\u83b7\u53d6\u5230\u5206\u7ec4\u6570\u636e", Toast.LENGTH_LONG).show();
				
				return false;
			}
			
			@Override
			public void resultCancel(Context context) {
				
			}
		}).execute();
		
	}
	
	private void initView(ViewGroup parentView) {
		// Inflated with attachToRoot true, so the returned view is the parent itself and the
		// lookups below search its whole tree.
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_grouping_statistics_layout, parentView, true);
		llTitle = (LinearLayout) view.findViewById(R.id.ll_title_grouping_statistics_activity);
		listView = (ListView) view.findViewById(R.id.lv_grouping_statistics_activity);
		llTitle.setBackgroundDrawable(new CellStateDrawable(Color.BLACK, context.getResources().getColor(R.color.query_result_full_bg),boardWidth,0));
		
		adapter = new GroupingStatisticsAdapter(context);
		listView.setAdapter(adapter);
		
		 
	}
	
	private void initTitle(ArrayList<String> titles, String tableName) {
		llTitle.removeAllViews();
		Table table = DataManager.getInstance().getTableByName(tableName);
		Struct struct = null;
		if (table != null) {
			struct = table.getStructInfo();
		}
		// One params object with weight 1 is shared by all titles, giving equal widths that match
		// the equal-width columns of each list row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		
		for (String title : titles) {
			TextView view = createTextView(context);
			if (struct != null) {
				StructField structField = struct.getStructField(title);
				if (structField != null) {
					// When the table's structure knows the field, its display text replaces the
					// raw field name; unknown names are shown as they are.
					title = structField.toString();
				}
			}
			view.setText(title);
			llTitle.addView(view,layoutParams);
		}
	}
	
	private TextView createTextView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(context.getResources().getColor(R.color.default_text_color));
		textView.setPadding(paddingLeft, 0, 0, 0);
		textView.setBackgroundDrawable(new CellStateDrawable(Color.BLACK, 0,boardWidth,0));
		return textView;
	}

	/**
	 * 将原始数据转为视觉化的结果表
	 * 
	 * @param groupingInfo
	 *            分组统计信息
	 * @param origin
	 *            原始数据
	 * @return 以table对象返回结果
	 */
	private static GroupingList parse(GroupingInfo groupingInfo, ArrayList<DataRow> origin) {
		if (origin == null) {
			return null;
		}

		GroupingList result = new GroupingList(groupingInfo);

		ArrayList<String> fields = groupingInfo.getGroupFields();
		int size = fields.size();
		// With no grouping field there is nothing to group by, so an empty list is returned.
		if (size <= 0) {
			return result;
		}
		
		String defaultField = groupingInfo.getGroupFields().get(0);

		if (TextUtils.isEmpty(defaultField)) {
			return result;
		}

	    // Each item is given every column name, grouping fields first and sum fields after, the
	    // same order as the title bar.
	    fields = (ArrayList<String>) groupingInfo.getGroupFields().clone();
		fields.addAll(groupingInfo.getSumFields());
		String oldValue = null;
		GroupingItem item = null;
		for (int i = 0, len = origin.size(); i < len; i++) {
			DataRow dataRow = origin.get(i);
			String value = dataRow.getValue(defaultField);
			// Only adjacent rows with the same first grouping value are merged, so the SQL order
			// decides the grouping; values A, A, B, A give three items of 2, 1 and 1 rows.
			if (oldValue == null || !value.equals(oldValue)) {
				oldValue = value;
				item = new GroupingItem(fields);
				item.addData(dataRow);
				result.addItem(item);
			} else {
				item.addData(dataRow);
			}
		}

		return result;
	}

	public interface LoadListen {
		/**
		 * 加载完成后的回调
		 * 
		 * @param table
		 *            得出来的结果表
		 */
		boolean onPostParse(GroupingList table);
	}

	public void asyncLoadData(GroupingInfo info, final LoadListen listen) {
		new AsyncTask<GroupingInfo, Object, GroupingList>() {

			@Override
			protected GroupingList doInBackground(GroupingInfo... params) {

				if (params.length > 0) {
					GroupingInfo groupingInfo = params[0];
					String tableName = groupingInfo.getTableName();
					Table table = DataManager.getInstance().getTableByName(tableName);

					if (table != null) {
						String sql = groupingInfo.getSql();
						RecordSet rawQuery = table.getDataProvider().rawQuery(sql);
						ArrayList<DataRow> rows = rawQuery.getDataRows();
						return parse(groupingInfo,rows);
					}
				}

				// Returned when no GroupingInfo was passed or its table is not found, so the
				// listener gets GroupingList.EMPTY in those cases rather than null.
				return GroupingList.EMPTY;
			}

			@Override
			protected void onPostExecute(GroupingList result) {

				if (listen != null) {
					listen.onPostParse(result);
				}
			}

		}.execute(info);
	}

	public static ArrayList<DataRow> queryGroupingStatistics(GroupingInfo info) {
		MZLog.MZStabilityLog("");
		String tableName = info.getTableName();
		Table table = DataManager.getInstance().getTableByName(tableName);
		if (table == null) {
			return null;
		}
		IDataProvider dataProvider = table.getDataProvider();
		String sql = info.getSql();
		// A one-element array lets the anonymous callback store its result in a local variable
		// that the enclosing method reads after rawQuery.
		final RecordSet[] recordSet = { null };
		dataProvider.rawQuery(new ICursorParse() {

			@Override
			public void parseNativeCursor(UniNativeDBCursor cursor) {
				// The native cursor is converted to JSON and then to a RecordSet keyed by the JSON
				// keys, so each DataRow is read by column name.
				JSONArray rJson = UniNativeDBHelper.cursorToJsonArray(cursor, false);
				String[] keys = SQLiteDataProvider.getJsonKey(rJson);
				recordSet[0] = SQLiteDataProvider.jsonArrayToRecordSet(rJson, tableName, keys, false);
			}

			@Override
			public void parseCursor(Cursor cursor) {

			}
		}, sql);
		// Both a missing record set and an empty one return null, so callers treat no rows and no
		// result the same way.
		if (recordSet[0] == null || recordSet[0].size() == 0) {
			return null;
		}
		ArrayList<DataRow> dataRows = recordSet[0].getDataRows();
		return dataRows;
	}

}
