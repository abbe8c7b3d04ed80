/*
 * Lists log entries stored under the business key "ZNRZ" in the content database, newest first, in
 * an expandable list that loads ten rows at a time. Each resume waits 100 ms on a background
 * thread, then reloads the first page on the UI thread. Pull-up load-more runs an AsyncTask that
 * waits 200 ms, then on the UI thread queries the next ten rows after those already loaded,
 * appends them and restores the scroll position. Pull-down refresh only stops the indicators.
 * contentData and smartLogAdapter are shared between the first load and load-more.
 */
package com.zallabex.zmnmodule.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.adapter.SmartLogAdapter;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.DataSet;
import com.zallabex.zmnmodule.refresh.SKRPullRefresh;
import com.zallabex.zmnmodule.refresh.SKRPullRefreshLayout;
import com.zallabex.zmnmodule.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

public class ZNRZActivity extends MzTitleBarActivity implements SKRPullRefresh.OnStartListener {
    /**
     * Filters both the first-page query and the load-more query.
     */
    private String key = "ZNRZ";
    private RelativeLayout admin_event_line_rl;
    private View emptyLayoutView;
    private ExpandableListView expandlistView;
    private SKRPullRefreshLayout refreshLayout;

    // ExpandableListView适配器
    private SmartLogAdapter smartLogAdapter;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.znrz_activity);
        setTitle("智能日志");
        initView();

    }

    private void initView() {
        admin_event_line_rl = findViewById(R.id.admin_event_line_rl);
        // 添加错误界面
        emptyLayoutView = findViewById(R.id.view_empty_list_layout);

        refreshLayout = findViewById(R.id.fg_refresh_Layout);
        refreshLayout.setOnStartListener(this);

        expandlistView = findViewById(R.id.admin_event_expandable_list_view);

    }

    @Override
    protected void onRestart_try() throws Exception {
        super.onRestart_try();
    }

    @Override
    protected boolean keycodeBack() {
        return super.keycodeBack();
    }

    /**
     * Replaced on every first-page load and appended to by load-more; the adapter is built over
     * this same object.
     */
    private DataSet contentData;

    public void initData() {
        initExpandListView();
    }

    @Override
    public void onStartRefresh(SKRPullRefresh skr) {
        // Stops both indicators without reloading any data.
        stopRefreshOrLoadMore();
    }

    @Override
    public void onStartLoadmore(SKRPullRefresh skr) {
        // A new task is created on each pull, since an AsyncTask instance can only be executed
        // once.
        new GetDataTask().execute();
    }

    private void stopRefreshOrLoadMore() {
        refreshLayout.stopRefresh();
        refreshLayout.stopLoadmore();
    }

    private void initExpandListView() {
        // Selects rows whose key matches, newest insertDate first, limited to ten, which forms the
        // first page.
        ArrayList<BusinessContentBean> list = (ArrayList) DBManager.getInstance().getContentDatabaseOperations().selectContentByCondition("bnusinessKey=?", new String[]{key},
                "insertDate desc", "10");
        contentData = new DataSet();
        contentData.setRows(list);
        if (contentData.size() == 0) {
            // Returns before any adapter is built, leaving only the empty view visible.
            addErrorLayout();
            return;
        }
        showListView();
        smartLogAdapter = new SmartLogAdapter(context, contentData);
        expandlistView.setAdapter(smartLogAdapter);
        expandlistView.setGroupIndicator(null);// 去除原有的展开图标

        // 设置默认选中项
        int[] indexInfo = getGroupSelectIndex();
        // getGroupSelectIndex always returns {0, 0}, so this selects the first child of the first
        // group.
        expandlistView.setSelectedChild(indexInfo[0], indexInfo[1], true);
        // 设置全部展开
        int count = expandlistView.getExpandableListAdapter().getGroupCount();
        // Every group is expanded before scrolling, so scroll's position arithmetic counts the
        // children of each preceding group.
        for (int i = 0; i < count; i++) {
            expandlistView.expandGroup(i);
        }
        // 列表滑动到指定位置
        scroll(indexInfo[0], indexInfo[1]);
        // 设置二级节点不可收缩
        expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming group clicks keeps groups from collapsing.
                return true;
            }
        });
    }

    // 使一级、二级节点可见
    public void scroll(int groupIndex, int childIndex) {
        // Flattens a group/child pair into a list position: one row per earlier group header plus
        // its children if expanded, then the target header, then childIndex. For group 0 with
        // three expanded children, target group 1, child 2: 1+3, +1, +2 gives 7.
        int finalPos = 0;
        for (int i = 0; i < groupIndex; i++) {
            finalPos++;
            if (expandlistView.isGroupExpanded(i)) {
                finalPos = finalPos + smartLogAdapter.getChildrenCount(i);
            }
        }
        finalPos++;
        expandlistView.smoothScrollToPosition(finalPos + childIndex);
    }

    public void addErrorLayout() {
        emptyLayoutView.setVisibility(View.VISIBLE);
        admin_event_line_rl.setVisibility(View.GONE);
    }

    public void showListView() {
        emptyLayoutView.setVisibility(View.GONE);
        admin_event_line_rl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt skips the reload and only prints the stack trace.
                        Thread.sleep(100);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    public int[] getGroupSelectIndex() {
        // Always the first child of the first group.
        int[] result = new int[]{0, 0};
        return result;
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        // 后台处理部分
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // Only a delay; the null return is passed to onPostExecute, which ignores it.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }

            return null;
        }

        // 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
        @Override
        protected void onPostExecute(String[] result) {

            // Load-more only runs after a non-empty first page; otherwise it just stops the
            // indicators.
            if (contentData != null && !contentData.getRows().isEmpty()) {
                int size = contentData.getRows().size();
                // The offset is the number of rows already loaded, so with 10 loaded this is LIMIT
                // 10,10 and fetches rows 11 to 20.
                String sql = "select * from TABLE_BUSINESS_CONTENT where bnusinessKey = '" + key + "' order by insertDate desc LIMIT "
                        + size + ",10";
                List<BusinessContentBean> list = DBManager.getInstance().getContentDatabaseOperations().execRawQuery(sql);
                for (int i = 0; i < list.size(); i++) {
                    contentData.addRow(list.get(i));
                }
                // An unchanged size means the query returned nothing, so the user sees a toast and
                // the list is left as is.
                if (size == contentData.getRows().size()) {
                    Toast.makeText(context, "已经为最新数据！", Toast.LENGTH_LONG).show();
                    stopRefreshOrLoadMore();
                    return;
                }

                if (contentData.size() == 0) {
                    addErrorLayout();
                    return;
                }
                showListView();
                // The first visible position and its top offset are captured before the adapter
                // refresh, so setSelectionFromTop can restore the same view afterwards.
                int firstVisible = expandlistView.getFirstVisiblePosition();
                View firstChild = expandlistView.getChildAt(0);
                int firstTop = firstChild == null ? 0 : firstChild.getTop();
                smartLogAdapter.notifyDataSetChanged();
                stopRefreshOrLoadMore();
                // 列表滑动到指定位置
                expandlistView.setSelectionFromTop(firstVisible, firstTop);
                // Expands as many groups as contentData's date list has entries.
                int dateCount = contentData.getDateList().size();
                // 设置全部展开
                for (int i = 0; i < dateCount; i++) {
                    expandlistView.expandGroup(i);
                }
                // 完成子线程刷新UI
                super.onPostExecute(result);
            } else {
                stopRefreshOrLoadMore();
            }
        }
    }
}
