/*
 * Hosts two tabs for managing offline imagery and shows one fragment at a time in a content
 * container. One tab lists downloads in progress and the other lists finished downloads. Tab
 * clicks and the initial setup both go through setState. setState ignores a repeat selection,
 * recolours the two tab labels and passes a lazily created, cached fragment to showFragment. The
 * fragments are created once per activity, so switching tabs back and forth reuses the same
 * instances.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;

public class OfflineMapActivity extends MzTitleBarActivity {
    public static final int STATE_OFFLINE_TASK_FINISHED = 0;// 离线影像完成列表
    public static final int STATE_OFFLINE_TASk_DOWNLOAD = 1;// 正在下载的列表

    /**
     * Starts at -1, which matches neither constant, so the first setState call from initView
     * always passes the change check and shows a fragment.
     */
    private int state = -1;
    private TextView tvFinishOffline;
    private TextView tvDownloadOffline;

    private Fragment taskDownloadingFragment;
    private Fragment taskFinishFragment;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_offline_map);
        setTitle("离线影像管理");
        initView();
    }

    private void initView() {
        tvFinishOffline = findViewById(R.id.tv_finished_offline_tab);
        tvDownloadOffline = findViewById(R.id.tv_downloading_offline_tab);
        tvDownloadOffline.setOnClickListener(listen);
        tvFinishOffline.setOnClickListener(listen);
        // Must run after both tab views are found, because setState writes to their backgrounds;
        // the downloading tab is the default.
        setState(OfflineMapActivity.STATE_OFFLINE_TASk_DOWNLOAD);
    }

    private MzOnClickListener listen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            if (v.getId() == R.id.tv_finished_offline_tab) {
                setState(STATE_OFFLINE_TASK_FINISHED);
            } else if (v.getId() == R.id.tv_downloading_offline_tab) {
                setState(STATE_OFFLINE_TASk_DOWNLOAD);
            }
        }
    };

    public void setState(int _state) {
        // Selecting the tab already shown does nothing, so repeated taps never replace a fragment
        // with itself.
        if (state != _state) {
            state = _state;
            Fragment fragment = null;
            // Any value other than the downloading constant, including an unknown one, falls to
            // the finished branch.
            if (state == STATE_OFFLINE_TASk_DOWNLOAD) {
                // Resource id 0 clears the background, so only the selected tab shows the
                // highlight colour.
                tvFinishOffline.setBackgroundResource(0);
                tvDownloadOffline.setBackgroundResource(R.color.gps_blue);
                fragment = getTaskDownloadingFragment();
            } else {
                tvDownloadOffline.setBackgroundResource(0);
                tvFinishOffline.setBackgroundResource(R.color.gps_blue);
                fragment = getTaskFinishFragment();
            }
            showFragment(fragment);
        }
    }

    /**
     * Creates the fragment on first use and then returns the same instance every time.
     */
    public Fragment getTaskDownloadingFragment() {
        if (taskDownloadingFragment == null) {
            taskDownloadingFragment = new OfflineTaskDownloadingFragment();
        }
        return taskDownloadingFragment;
    }

    private Fragment getTaskFinishFragment() {
        if (taskFinishFragment == null) {
            taskFinishFragment = new OfflineTaskFinishFragment();
        }
        return taskFinishFragment;
    }

    private void showFragment(Fragment fragment) {
        int id = R.id.fl_content_offline_manager_activity;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment the container held, so the hidden tab's fragment is
        // paused and loses its view. Showing it again rebuilds the view from the cached instance.
        transaction.replace(id, fragment);
        transaction.commit();
    }

    /**
     * 释放这个类里所有的Fragment的应用，有利于快速释放内存
     */
    @Override
    protected void onDestroy_try() throws Exception {
        // Clearing the cached references lets the fragments be collected once the fragment manager
        // also releases them.
        taskFinishFragment = null;
        taskDownloadingFragment = null;
        super.onDestroy_try();
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }
}
