/*
 * Shows business content rows for the fixed key "ZNRZ" as an expandable timeline drawn by
 * SmartLogAdapter, paged ten rows at a time. onCreateView_try only binds views. Each onResume_try
 * starts a worker thread that waits 100 ms and then posts initData to the main thread, and
 * initData rebuilds the list from the newest ten rows. Pulling up runs GetDataTask, whose
 * onPostExecute appends the next page after the rows held in contentData. contentData,
 * smartLogAdapter and expandlistView are shared between those two paths, so load-more only stops
 * the indicator until the first rebuild has loaded rows.
 */
package com.zallabex.zmnmodule.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calvira.dradavo.base.MzTryFragment;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.adapter.SmartLogAdapter;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.DataSet;
import com.zallabex.zmnmodule.refresh.SKRPullRefresh;
import com.zallabex.zmnmodule.refresh.SKRPullRefreshLayout;
import com.zallabex.zmnmodule.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史页面
 */
public class HistoryFragment extends MzTryFragment implements SKRPullRefresh.OnStartListener {
    private Context context;
    private View parentView;

    private SKRPullRefreshLayout refreshLayout;//下拉刷新布局控件
    /**
     * 无内容显示的视图
     */
    private View emptyLayoutView;
    /**
     * This fixed key is used in both the first-page query and the paging query.
     */
    private String key = "ZNRZ";

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_history, container, false);
        // A click listener makes the root view clickable, so touches on empty parts of this page
        // are consumed here and do not reach views lying beneath it.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Binding happens here, before the deferred initData, because initExpandListView uses
        // expandlistView and the visibility views.
        initView();
        return parentView;
    }

    private void initView() {
        admin_event_line_rl = (RelativeLayout) parentView.findViewById(R.id.admin_event_line_rl);
        emptyLayoutView = parentView.findViewById(R.id.view_empty_list_layout);

        //刷新
        refreshLayout = (SKRPullRefreshLayout) parentView.findViewById(R.id.fg_refresh_Layout);
        refreshLayout.setOnStartListener(this);

        expandlistView = (ExpandableListView) parentView.findViewById(R.id.admin_event_expandable_list_view);
    }
    public void initData(){
        initExpandListView();
    }

    @Override
    public void onStartRefresh(SKRPullRefresh skrPullRefresh) {
        // Pull-down reloads nothing; it only closes the indicator.
        stopRefreshOrLoadMore();
    }

    @Override
    public void onStartLoadmore(SKRPullRefresh skrPullRefresh) {
        new GetDataTask().execute();
    }

    private void stopRefreshOrLoadMore() {
        refreshLayout.stopRefresh();
        refreshLayout.stopLoadmore();
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // This only delays on the background thread; the query itself runs in
                // onPostExecute on the main thread.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Paging needs at least one row loaded by initExpandListView, because the row count is
            // the query offset.
            if (null == contentData || contentData.getRows().isEmpty()) {
                stopRefreshOrLoadMore();
                return;
            }
            // 上次刷新到的位置
            int lastRefreshIndex = contentData.getRows().size();
            // For example, with 20 rows already held this becomes LIMIT 20,10, fetching rows 21 to
            // 30 by insertDate descending. Quotes in the key are doubled to keep it inside the
            // literal.
            String lastRefreshSql = "select * from TABLE_BUSINESS_CONTENT where bnusinessKey = '" + String.valueOf(key).replace("'", "''")
                    + "' order by insertDate desc LIMIT " + lastRefreshIndex + "," + 10;

            List<BusinessContentBean> list = DBManager.getInstance().getContentDatabaseOperations().execRawQuery(lastRefreshSql);
            //添加数据
            for (int i = 0; i < list.size(); ++i) {
                contentData.addRow(list.get(i));
            }
            // If the count is unchanged, there were no older rows.
            if(lastRefreshIndex == contentData.getRows().size()){
                Toast.makeText(context,"已经为最新数据！",Toast.LENGTH_LONG).show();
                stopRefreshOrLoadMore();
                return;
            }
            if(contentData.size() == 0){
                addErrorLayout();
                return;
            }
            //显示
            showListView();
            // Saving the first visible position and its top offset before notifyDataSetChanged
            // lets setSelectionFromTop restore the view after the new rows are added.
            int firstVisible = expandlistView.getFirstVisiblePosition();
            View firstChild = expandlistView.getChildAt(0);
            int firstTop = firstChild == null ? 0 : firstChild.getTop();
            smartLogAdapter.notifyDataSetChanged();
            stopRefreshOrLoadMore();
            expandlistView.setSelectionFromTop(firstVisible, firstTop);
            // Expands every date group, including those created by the appended rows.
            int lengh = contentData.getDateList().size();
            for (int i = 0; i < lengh; i++) {
                expandlistView.expandGroup(i);
            }
            super.onPostExecute(result);
        }
    }

    private ExpandableListView expandlistView;
    private SmartLogAdapter smartLogAdapter;
    private RelativeLayout admin_event_line_rl;
    private DataSet contentData;

    private void initExpandListView() {
        // Loads at most ten rows for the key, newest first. The limit is passed as the string
        // "10".
        ArrayList<BusinessContentBean> listData =
                (ArrayList<BusinessContentBean>) DBManager.getInstance().getContentDatabaseOperations().selectContentByCondition(
                        "bnusinessKey=?", new String[]{key}, "insertDate desc", "10");
        // A fresh DataSet and adapter are created on every call, which drops any rows added by
        // earlier paging.
        contentData = new DataSet();
        contentData.setRows(listData);
        //区分数据是否为空
        if(contentData.size() == 0){
            addErrorLayout();
            return;
        }
        //显示
        showListView();
        smartLogAdapter = new SmartLogAdapter(context, contentData);

        expandlistView.setAdapter(smartLogAdapter);
        expandlistView.setGroupIndicator(null);
        int[] indexs = getGroupSelectIndex();
        expandlistView.setSelectedChild(indexs[0], indexs[1], true); // 定位位置
        int lengh = expandlistView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < lengh; i++) {
            expandlistView.expandGroup(i);
        }
        scroll(indexs[0], indexs[1]);
        //禁用ExpandableListView一级节点点击
        expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, final long id) {
                // Consuming group clicks keeps every group expanded.
                return true;
            }
        });
    }

    /**
     * 滚动的代码
     */
    public void scroll(int first, int partPosition) {
        // Counts flat positions. Each earlier group adds 1 for its header and, if expanded, its
        // child count; then 1 is added for the target header. For (0,0) the result is 1, the first
        // child of the first group.
        int consumedCount = 0;
        for (int i = 0; i < first; i++) {
            consumedCount += 1;
            if (expandlistView.isGroupExpanded(i)) {
                consumedCount += smartLogAdapter.getChildrenCount(i);
            }
        }
        consumedCount += 1;
        expandlistView.smoothScrollToPosition(consumedCount + partPosition);
    }

    /**
     * 无数据状态布局
     */
    public void addErrorLayout() {
        // Empty state: the empty view is shown and the list container is hidden.
        emptyLayoutView.setVisibility(View.VISIBLE);
        admin_event_line_rl.setVisibility(View.GONE);
    }

    /**
     * 显示listview
     */
    public void showListView() {
        emptyLayoutView.setVisibility(View.GONE);
        admin_event_line_rl.setVisibility(View.VISIBLE);
    }

    /**
     * 获取需要显示的位置
     */
    public int[] getGroupSelectIndex(){
        // Always {0,0}, so initExpandListView always selects and scrolls to the first child of the
        // first group.
        return new int[]{0,0};
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // The wait is done on a new thread so the main thread is not blocked; a new thread is
        // started on every resume.
        try {
            // 创建一个新的线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100); // 模拟耗时操作
                        // 已脱离界面时不再更新
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // 在主线程中更新UI
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新UI的代码
                                initData();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
