/*
 * Lists past query field combinations for one table, read from the Configs store that
 * QueryFilterFragment writes. The constructor parses the table's "timestamp__title" entries into
 * three parallel structures: historys holds the raw entries, times holds the keys and fields holds
 * the titles shown. Tapping a row sends MSG_SHOW_QUERY_FILTER_HISTORY with that row's timestamp
 * key. A row's delete button removes the stored JSON and rewrites the index, keeping the three
 * structures in step. The exit and back buttons post their codes to the handler.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.uniform.panel.utils.ViewHolder;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;

public class QueryHistoryFragment extends MzTryFragment {

    public final static int MSG_CLOSE_FRAGMENT = 1;

	public final static int MSG_SHOW_QUERY_FILTER_HISTORY = 5;

	public final static int MSG_SHOW_QUERY_FILTER = 2;

	private Context context;
	private TextView btnExit;
	private TextView btnBack;

	private ArrayList<String> fields;// 每组字段的标题
	/**
	 * times[i] is the history key for fields.get(i); deletions shift it left without shrinking, so
	 * only the first fields.size() slots are meaningful.
	 */
	private String[] times;

	private ArrayList<String> historys;
	private HistoryAdapter adapter;
	private MzHandler handler;

	private String tableName;


	public QueryHistoryFragment(Context context, String tableName, MzHandler handler) {
		super();
		this.context = context;
		this.tableName = tableName;
		Configs configs = new Configs(context, QueryFilterFragment.QUERY_HISTORY_PATH);
		// An empty index string splits into a single empty element, which the next check filters
		// out.
		String[] temp = configs.getString(tableName).split(";");
		historys = new ArrayList<String>();
		// Skipping that lone empty element leaves historys empty, so the list shows no rows.
		if (!(temp.length == 1 && temp[0].isEmpty()))
			Collections.addAll(historys, temp);

		int size = historys.size();

		times = new String[size];

		fields = new ArrayList<>();
		String[] tempSplit;
		for (int i = 0; i < size; i++) {
			// For example, "k__A,B" gives the time "k" and the title "A,B".
			tempSplit = historys.get(i).split("__");
			times[i] = tempSplit[0];
			fields.add(tempSplit[1]);
		}
		this.handler = handler;
	}

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_query_history, container, false);
		btnExit = (TextView) root.findViewById(R.id.btn_exit_fragment_query_result);
		btnBack = (TextView) root.findViewById(R.id.btn_back_fragment_query_result);
		ListView lv = (ListView) root.findViewById(R.id.lv_history_fragment_history);
		// The adapter holds the same fields list, so removals in removeHistoryItem show up after
		// notifyDataSetChanged.
		adapter = new HistoryAdapter(context, fields);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new MzOnItemClickListener() {

			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
				Message msg = Message.obtain();
				msg.what = MSG_SHOW_QUERY_FILTER_HISTORY;
				// The list position indexes times directly, which depends on times staying aligned
				// with fields.
				msg.obj = times[position];
				handler.sendMessage(msg);
			}
		});
		btnExit.setOnClickListener(onClickListener);
		btnBack.setOnClickListener(onClickListener);
		return root;
	}

	public MzOnClickListener onClickListener = new MzOnClickListener() {
		
		@Override
		public void onClick_try(View v) throws Exception {
			int id = v.getId();
			if (id == R.id.btn_exit_fragment_query_result) {
				handler.sendEmptyMessage(MSG_CLOSE_FRAGMENT);
			} else if (id == R.id.btn_back_fragment_query_result) {
				handler.sendEmptyMessage(MSG_SHOW_QUERY_FILTER);
			}
		}
	};

	/**
	 * Supplies one row per title in fields, each with a delete button.
	 */
	class HistoryAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> fields;

		public HistoryAdapter(Context context, ArrayList<String> fields) {
			super();
			this.context = context;
			this.fields = fields;
		}

		@Override
		public int getCount() {
			return fields.size();
		}

		@Override
		public Object getItem(int position) {
			return fields.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_history, null, false);
				}
				TextView tvTitle = (TextView) ViewHolder.get(convertView, R.id.tv_title_fragment_history);
				View btnDelete = ViewHolder.get(convertView, R.id.btn_delete_fragment_history);
				tvTitle.setText(fields.get(position));
				// The listener is rebound on every call because a recycled row may now show a
				// different position.
				btnDelete.setOnClickListener(new MzOnClickListener() {
					
					@Override
					public void onClick_try(View v) {
						removeHistoryItem(position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * 删除历史记录
	 */
	private void removeHistoryItem(int positiion) {
		// 删除保存的查询记录
		Configs config = new Configs(context, QueryFilterFragment.QUERY_HISTORY_PATH);
		// Removes the query JSON stored under that timestamp key.
		config.remove(times[positiion]);
		// 时间数组与列表保持同步
		System.arraycopy(times, positiion + 1, times, positiion, times.length - positiion - 1);
		// 删除表记录里面对应的记录
		historys.remove(positiion);
		StringBuffer stringBuffer = new StringBuffer();
		int size = historys.size();

		// Rejoins the remaining entries with ";" separators, the same format QueryFilterFragment
		// writes, then saves them under the table name.
		for (int i = 0; i < size - 1; i++) {
			stringBuffer.append(historys.get(i) + ";");
		}
		if (size > 0)
			stringBuffer.append(historys.get(size - 1));
		config.setString(tableName, stringBuffer.toString());

		// 刷新历史记录
		fields.remove(positiion);
		adapter.notifyDataSetChanged();
	}

}
