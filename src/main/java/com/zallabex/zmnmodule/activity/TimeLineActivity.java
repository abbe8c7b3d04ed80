/*
 * Shows the content records of one business, chosen by the "key" intent extra, as an expandable
 * timeline loaded ten records at a time. onCreate first rewrites some upload status values in the
 * content table. onResume then builds the newest ten records into a DataSet and TimeLineAdapter,
 * expands every group and scrolls to a group and child given in "EVENT_SELECT_POS". Pulling up
 * runs GetDataTask, which uses the number of rows already loaded as the offset for the next ten.
 * It appends those rows to the same DataSet and refreshes the list while keeping the visible rows
 * in place.
 */
package com.zallabex.zmnmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.Toast;

import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.library.PullToRefreshBase;
import com.draderio.library.PullToRefreshBase.Mode;
import com.draderio.library.PullToRefreshBase.OnRefreshListener;
import com.draderio.library.PullToRefreshExpandableListView;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.adapter.TimeLineAdapter;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.bean.DataSet;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

public class TimeLineActivity extends BaseExpandableListActivity {

	private ExpandableListView expandlistView;

	private Context context;

	private String key;

	private DataSet contentData;

	private Boolean isTodaydate = false;

	private TimeLineAdapter statusAdapter;

	private PullToRefreshExpandableListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.a_time_line);
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras, since getExtras is read without a null check.
		// Its "key" selects the business.
		key = getIntent().getExtras().getString("key");
		BusinessStruct bs = BusinessManager.getInstance().getBusinessMap()
				.get(key);
		// A key not found in the business map leaves the title empty.
		if (bs != null) {
			setTitle(bs.getName());
		} else {
			setTitle("");
		}
		context = this;
		businessRepair();
		expandlistView = getExpandableListView();
		mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.expandlist);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// Loading starts only while the view is in its refreshing state; otherwise
						// the refresh indicator is simply closed.
						if (refreshView.isRefreshing()) {
							new GetDataTask().execute();
						} else {
							mPullRefreshListView.onRefreshComplete();
						}

					}
				});
		// Only pull-up is enabled, because each new page holds older records that go at the end of
		// the list.
		mPullRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);
	}

	private void businessRepair() {

		try {
			// Resets every status matching these patterns to the fixed value '-1_-2_-2_1'. In
			// LIKE, '_' matches any single character, so '%_0_%' matches any status containing a 0
			// that is neither its first nor its last character.
			String sql = "UPDATE TABLE_BUSINESS_CONTENT SET uploadLoadStatus='-1_-2_-2_1' WHERE uploadLoadStatus like '0%' or uploadLoadStatus like '%_0_%' or uploadLoadStatus like '%c%'";
			DBManager.getInstance().getContentDatabaseOperations()
					.execNonQuery(sql);
		} catch (Exception e) {
			// A failed update is only printed, and the screen still loads.
			e.printStackTrace();
		}
	}

	private void initExpandListView() {
		// First page: the ten newest records for this key by insertDate. The column name is used
		// exactly as the table defines it.
		List<BusinessContentBean> contents = DBManager.getInstance()
				.getContentDatabaseOperations()
				.selectContentByCondition("bnusinessKey=?",
						new String[] { key }, "insertDate desc", "10");

		contentData = new DataSet();
		// 设置数据
		contentData.setRows((ArrayList<BusinessContentBean>) contents);
		statusAdapter = new TimeLineAdapter(context, contentData);

		expandlistView.setAdapter(statusAdapter);
		expandlistView.setGroupIndicator(null);

		// The target position is applied after the adapter is set, and scroll runs after every
		// group is expanded, because scroll counts the children of expanded groups.
		int[] index = getGroupSelectIndex();
		expandlistView.setSelectedChild(index[0], index[1], true);

		int groupCount = expandlistView.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			expandlistView.expandGroup(i);
		}
		scroll(index[0], index[1]);
		expandlistView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				// Returning true consumes group clicks, so groups cannot be collapsed by tapping.
				return true;
			}
		});

	}

	/**
	 * Converts a group and child index into a flat list position. Each earlier group counts one
	 * header row plus its children if expanded, then one more row for the target group's header,
	 * then the child index. For example, group 2, child 1, with groups of 3 and 2 children
	 * expanded: (1+3)+(1+2)=7, then 8, then 9.
	 */
	public void scroll(int groupPosition, int childPosition) {
		int flatPos = 0;
		for (int i = 0; i < groupPosition; i++) {
			flatPos++;
			if (expandlistView.isGroupExpanded(i)) {
				flatPos += statusAdapter.getChildrenCount(i);
			}
		}
		flatPos += 1;
		flatPos += childPosition;
		expandlistView.smoothScrollToPosition(flatPos);
	}

	public int[] getGroupSelectIndex() {
		int[] loactionIndex = new int[2];
		Intent intent = getIntent();
		if (intent == null) {
			loactionIndex[0] = 0;
			loactionIndex[1] = 0;
			return loactionIndex;
		}
		String event_select_pos = intent.getStringExtra("EVENT_SELECT_POS");
		if (TextUtils.isEmpty(event_select_pos)
				|| !event_select_pos.contains("_")) {
			loactionIndex[0] = 0;
			loactionIndex[1] = 0;
		} else {
			// Expects "group_child", such as "1_3" giving {1, 3}. Non-numeric parts fall back to 0
			// through FileUtils.parseInt.
			String[] poss = event_select_pos.split("_");
			loactionIndex[0] = FileUtils.parseInt(poss[0], 0);
			loactionIndex[1] = FileUtils.parseInt(poss[1], 0);
		}
		return loactionIndex;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen rebuilds the list from the first ten
		// records and drops any pages loaded earlier.
		initExpandListView();
	}

	// 上拉刷新获取数据
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Only a short pause before the main-thread work. The result is always null.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 上拉获取数据
			if (contentData == null || contentData.getRows().isEmpty()) {
				mPullRefreshListView.onRefreshComplete();
				return;
			}

			int cruuentSize = contentData.getRows().size();

			// 转义单引号，防止SQL注入
			String safeKey = String.valueOf(key).replace("'", "''");
			// "LIMIT offset,count": with 10 rows loaded this reads "LIMIT 10,10", which is the
			// 11th to 20th newest records.
			String sql = "select * from TABLE_BUSINESS_CONTENT where bnusinessKey = '"
					+ safeKey
					+ "' order by insertDate desc LIMIT "
					+ cruuentSize
					+ ",10";
			List<BusinessContentBean> list = DBManager.getInstance()
					.getContentDatabaseOperations().execRawQuery(sql);
			for (int i = 0; i < list.size(); i++) {

				contentData.addRow(list.get(i));
			}
			// An unchanged row count means no older records remain.
			if (cruuentSize == contentData.getRows().size()) {
				Toast.makeText(context, "已经为最新数据！", Toast.LENGTH_LONG)
						.show();
				mPullRefreshListView.onRefreshComplete();
				return;
			}
			// Captures the first visible row and its pixel offset before notifyDataSetChanged, so
			// the same view can be restored after the data grows.
			int firstVisible = expandlistView.getFirstVisiblePosition();
			View firstChild = expandlistView.getChildAt(0);
			int firstTop = firstChild == null ? 0 : firstChild.getTop();
			statusAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			// After appending, keeps the rows in view where they were and re-expands every group,
			// including new ones.
			expandlistView.setSelectionFromTop(firstVisible, firstTop);
			// The group count comes from the DataSet's date list, so it includes groups created by
			// the appended rows.
			int groupCount = contentData.getDateList().size();
			for (int i = 0; i < groupCount; i++) {
				expandlistView.expandGroup(i);
			}

			super.onPostExecute(result);
		}

	}

}
