/*
 * Lists patrol tracks in an ExpandableListView fed by XhTimeLineTrackAdapter, with every group
 * expanded and an entry preselected and scrolled to from an "EVENT_SELECT_POS" extra of the form
 * "group_child". The activity registers as TrackStatusManager's upload listener, so a finished
 * upload reloads the adapter; the adapter also reloads on every resume. A progress overlay blocks
 * touch while shown and closes itself with a toast after 15 seconds if its bar is still at 0. The
 * adapter receives the same ProgressBar. Listeners and pending callbacks are cleared in onDestroy.
 */
package com.zallabex.zmnmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.util.FileUtils;

import com.calvira.dradavo.utils.ToastUtil;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.adapter.XhTimeLineTrackAdapter;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.listener.TrackUploadListener;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsModel;

public class XhListTrackActivity extends BaseExpandableListActivity implements TrackUploadListener {

    XhTimeLineTrackAdapter adapter;
    ExpandableListView expandlistView;
    /**--------------工具bar数据------------**/
    private LinearLayout processLayout;
    /**
     * Runs the 15-second timeout check posted by showProcessBar.
     */
    private Handler processHandler = new Handler();
    private TextView processHint;
    private ProgressBar processBar;
    /**
     * Keeps the latest timeout task so dismissProcessBar can cancel it.
     */
    private Runnable processRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, and initView and initData run afterwards, so
        // the list and overlay views exist when they are looked up.
        setContentView(R.layout.a_time_line);
        super.onCreate(savedInstanceState);
        setTitle("巡护轨迹");
        setActionBarBackClickEvent(null);
        expandlistView = getExpandableListView();
        initView();
        initData();
        // onDestroy undoes this registration by passing null.
        TrackStatusManager.getInstance().setTrackUploadListener(this);
    }

    private void initView() {
        processLayout = findViewById(R.id.process_layout);
        processHint = findViewById(R.id.process_hint);
        processBar = findViewById(R.id.process_bar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the adapter data on each resume, including the first one right after onCreate.
        adapter.initData();
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        // The adapter gets the overlay's ProgressBar, so progress it sets can keep the timeout in
        // showProcessBar from firing.
        adapter = new XhTimeLineTrackAdapter(this, processBar);

        expandlistView = getExpandableListView();
        initExpandListView();
    }

    private void initExpandListView() {
        expandlistView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A null indicator removes the default expand/collapse arrow.
        expandlistView.setGroupIndicator(null);
        int[] groupSelectIndex = getGroupSelectIndex();
        expandlistView.setSelectedChild(groupSelectIndex[0], groupSelectIndex[1], true);
        int count = adapter.getGroupCount();
        // Every group is expanded before scroll runs, because scroll counts child rows only for
        // expanded groups.
        for (int i = 0; i < count; i++) {
            expandlistView.expandGroup(i);
        }
        scroll(groupSelectIndex[0], groupSelectIndex[1]);
        expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes group taps, so a group can never be collapsed by tapping
                // it.
                return true;
            }
        });
        expandlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child taps toast the "group_child" indices; returning false leaves the default
                // click handling in place.
                Toast.makeText(XhListTrackActivity.this, groupPosition + "_" + childPosition, Toast.LENGTH_LONG).show();
                return false;
            }
        });
    }

    /**
     * Turns a group/child pair into a flat list position: one row per earlier group, plus its
     * children if expanded, then one row for the target header, plus the child index. For example,
     * with groups 0 and 1 expanded holding 3 and 2 children, (2,1) gives 1+3+1+2 = 7, then 8 after
     * the header, and scrolls to 9.
     */
    public void scroll(int index1, int position1) {
        int index11 = 0;
        for (int i = 0; i < index1; i++) {
            index11++;
            if (expandlistView.isGroupExpanded(i)) {
                index11 = index11 + adapter.getChildrenCount(i);
            }
        }
        index11++;
        expandlistView.smoothScrollToPosition(index11 + position1);
    }

    /**
     * Returns {0,0} when there is no intent, the extra is empty, or it has no underscore. "3_5"
     * yields {3,5}, and parts after the second are ignored, so "1_2_3" yields {1,2}.
     */
    public int[] getGroupSelectIndex() {
        int[] groupPositionIndex = new int[2];
        Intent intent = getIntent();
        if (null == intent) {
            groupPositionIndex[0] = 0;
            groupPositionIndex[1] = 0;
            return groupPositionIndex;
        }

        String eventSet = intent.getStringExtra("EVENT_SELECT_POS");
        if (TextUtils.isEmpty(eventSet) || !eventSet.contains("_")) {
            groupPositionIndex[0] = 0;
            groupPositionIndex[1] = 0;
            return groupPositionIndex;
        }

        String[] eventList = eventSet.split("_");
        groupPositionIndex[0] = FileUtils.parseInt(eventList[0], 0);
        groupPositionIndex[1] = FileUtils.parseInt(eventList[1], 0);

        return groupPositionIndex;
    }

    /**
     * 显示操作proces
     * @param message 显示paocesu信息
     */
    public void showProcessBar(String message) {
        // 处理期间屏蔽触摸操作
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Progress is reset to 0 so the timeout only fires if nothing advances the bar within 15
        // seconds.
        this.processBar.setProgress(0);
        this.processHint.setText(message);
        this.processLayout.setVisibility(View.VISIBLE);
        // After 15 seconds with the bar still at 0, the overlay is closed and a toast asks the
        // user to check that the patrol card is still connected.
        this.processHandler.postDelayed(processRunnable = () -> {
            if (processBar.getProgress() == 0) {
                dismissProcessBar();
                ToastUtil.showToastTop(XhListTrackActivity.this, "请检查巡护卡是否保持连接!");
            }
        }, 15 * 1000);
    }

    public void dismissProcessBar() {
        // processRunnable is null until showProcessBar has run once.
        if (processRunnable != null) {
            processHandler.removeCallbacks(processRunnable);
        }
        processHint.setText("");
        processLayout.setVisibility(View.GONE);
        // Clearing FLAG_NOT_TOUCHABLE restores the touch input that showProcessBar blocked.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both singletons drop their callbacks here, so neither keeps a reference to this finished
        // activity.
        PatrolCardsModel.getInstance().setPatrolCardsSyncCallback(null);
        TrackStatusManager.getInstance().setTrackUploadListener(null);
        // A null token removes every pending post on this handler, including a still-waiting
        // timeout.
        processHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void uploadSeccess() {
        Log.e("uploadSeccess", "uploadSeccess: ");
        if (adapter != null) {
            adapter.initData();
            adapter.notifyDataSetChanged();
        }
    }
}
