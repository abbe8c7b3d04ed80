/*
 * Shows the content rows of one business key from TABLE_BUSINESS_CONTENT as an expandable
 * timeline, ten rows per page. onCreate_try reads the key from the arguments, onCreateView_try
 * binds the views and runs a status UPDATE, and onResume_try rebuilds the list from the newest ten
 * rows. Pulling up runs GetDataTask, whose onPostExecute appends the next page on the main thread
 * and keeps the scroll position. Pulling down only stops the indicator. contentData, statusAdapter
 * and expandlistView are shared by the resume path and the load-more path, so load-more only stops
 * the indicator until onResume_try has filled contentData.
 */
package com.zallabex.zmnmodule.activity.fragment;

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
import com.zallabex.zmnmodule.adapter.TimeLineAdapter;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.DataSet;
import com.zallabex.zmnmodule.refresh.SKRPullRefresh;
import com.zallabex.zmnmodule.refresh.SKRPullRefreshLayout;
import com.zallabex.zmnmodule.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务的事件
 */
public class AdminEventMineFragment extends MzTryFragment implements SKRPullRefresh.OnStartListener{
    private Context context;
    private View parentView;
    private RelativeLayout admin_event_line_rl;
    private SKRPullRefreshLayout refreshLayout;//下拉刷新布局控件
    /**
     * 无内容显示的视图
     */
    private View emptyLayoutView;

    /**
     * 业务主键
     */
    private String key;

    /**
     * Puts the key in the arguments Bundle so that onCreate_try reads it back, including when the
     * system recreates the fragment.
     */
    public static AdminEventMineFragment newInstance(String key) {
        AdminEventMineFragment fragment = new AdminEventMineFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the status UPDATE in initData runs here; the list itself is rebuilt with the new key on
     * the next onResume_try.
     */
    public void update(String key){
        this.key = key;
        initData();
    }

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        context = getActivity();
        if (getArguments() != null) {
            key = getArguments().getString("key");
        }
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_admin_event_line, container, false);
        // Views must be bound here because initExpandListView, run later from onResume_try, uses
        // expandlistView and the two visibility views.
        initView();
        initData();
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

    /**
     * 初始化数据
     */
    private void initData() {
        businessRepair();
    }


    /**
     * 修复业务表的上传状态，统一以 a_b_c_d 的形式，防止以下情况发生 0%    %_0_%   %c%   异常表不考虑
     */
    private void businessRepair() {
        try{
            // The UPDATE has no key filter, so it covers every row of the table. In LIKE, '_'
            // matches any single character, so '%_0_%' matches any status with a 0 that is neither
            // first nor last, for example '102' as well as '1_0_2'.
            DBManager.getInstance().getContentDatabaseOperations().execNonQuery("UPDATE TABLE_BUSINESS_CONTENT SET uploadLoadStatus='-1_-2_-2_1' WHERE uploadLoadStatus like '0%' or uploadLoadStatus like '%_0_%' or uploadLoadStatus like '%c%'");
        }catch (Exception e){
            // Errors are only logged, so view creation still goes on.
            e.printStackTrace();
        }
    }

    @Override
    public void onStartRefresh(SKRPullRefresh skrPullRefresh) {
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
                // The 200 ms pause runs off the main thread and its null result is not used; the
                // paging query runs later in onPostExecute on the main thread.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (null == contentData || contentData.getRows().isEmpty()) {
                stopRefreshOrLoadMore();
                return;
            }
            // 上次刷新到的位置
            int lastRefreshIndex = contentData.getRows().size();
            // The offset is the number of rows already held. For example, with 10 rows held this
            // is LIMIT 10,10, which fetches the 11th to 20th newest rows. Doubling single quotes
            // keeps the key inside the SQL literal.
            String lastRefreshSql = "select * from TABLE_BUSINESS_CONTENT where bnusinessKey = '" + String.valueOf(key).replace("'", "''")
                    + "' order by insertDate desc LIMIT " + lastRefreshIndex + "," + 10;

            List<BusinessContentBean> list = DBManager.getInstance().getContentDatabaseOperations().execRawQuery(lastRefreshSql);
            //添加数据
            for (int i = 0; i < list.size(); ++i) {
                contentData.addRow(list.get(i));
            }
            // If no row was added, the end is reached; a toast is shown and the list is left
            // untouched.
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
            // Position and pixel offset are read before notifyDataSetChanged so that
            // setSelectionFromTop can put the list back where it was instead of letting it jump.
            int firstVisible = expandlistView.getFirstVisiblePosition();
            View firstChild = expandlistView.getChildAt(0);
            int firstTop = firstChild == null ? 0 : firstChild.getTop();
            statusAdapter.notifyDataSetChanged();
            stopRefreshOrLoadMore();
            expandlistView.setSelectionFromTop(firstVisible, firstTop);
            // The group count comes from the data's date list, so groups added by this page are
            // expanded too.
            int lengh = contentData.getDateList().size();
            for (int i = 0; i < lengh; i++) {
                expandlistView.expandGroup(i);
            }
            super.onPostExecute(result);
        }
    }

    private ExpandableListView expandlistView;
    private TimeLineAdapter statusAdapter;
    private DataSet contentData;

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        initExpandListView();
    }

    private void initExpandListView() {
        ArrayList<BusinessContentBean> listData =
                (ArrayList<BusinessContentBean>) DBManager.getInstance().getContentDatabaseOperations().selectContentByCondition(
                        "bnusinessKey=?", new String[]{key}, "insertDate desc", "10");
        // A new DataSet replaces the old one, so every resume starts again from the first page.
        contentData = new DataSet();
        contentData.setRows(listData);
        //区分数据是否为空
        if(contentData.size() == 0){
            addErrorLayout();
            return;
        }
        //显示
        showListView();
        statusAdapter = new TimeLineAdapter(context, contentData);
        expandlistView.setAdapter(statusAdapter);
        // Passing null removes the expand arrow from the group headers.
        expandlistView.setGroupIndicator(null);
        int[] indexs = getGroupSelectIndex();
        // getGroupSelectIndex always returns {0,0}, so the first child of the first group is
        // selected.
        expandlistView.setSelectedChild(indexs[0], indexs[1], true);
        int lengh = expandlistView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < lengh; i++) {
            expandlistView.expandGroup(i);
        }
        scroll(indexs[0], indexs[1]);
        //禁用ExpandableListView一级节点点击
        expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, final long id) {
                // Returning true consumes the click, so groups stay expanded.
                return true;
            }
        });
    }

    /**
     * 滚动的代码
     */
    public void scroll(int first, int partPosition) {
        // Turns a group and child index into a flat list position by counting each earlier header
        // plus the children of any expanded earlier group. For first=2, with group 0 holding 3
        // children and group 1 holding 2, both expanded, the loop gives 4+3=7. Adding 1 for group
        // 2's header gives 8, and partPosition 1 gives 9.
        int consumedCount = 0;
        for (int i = 0; i < first; i++) {
            consumedCount += 1;
            if (expandlistView.isGroupExpanded(i)) {
                consumedCount += statusAdapter.getChildrenCount(i);
            }
        }
        consumedCount += 1;
        expandlistView.smoothScrollToPosition(consumedCount + partPosition);
    }

    /**
     * 无数据状态布局
     */
    public void addErrorLayout() {
        // Shows the empty view and hides the list container. showListView does the reverse, and
        // one of the two runs on every load.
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
        return new int[]{0,0};
    }
}
