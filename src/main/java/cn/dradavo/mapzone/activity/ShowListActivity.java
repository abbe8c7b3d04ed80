/*
 * Shows a list of twenty placeholder project entries, with a title-bar menu offering new and
 * delete. Choosing delete puts the adapter into state 1 and shows a button bar whose four buttons
 * select all, reverse the selection, delete the selection or cancel. Cancel and the back key both
 * return the adapter to state 0 and hide the bar. Back with no bar shown removes stack entry 0 and
 * finishes the page.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.MapProgectsAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import main.java.com.mz_map_adjunct.AdjunctManager;

public class ShowListActivity extends MzTitleBarActivity {
    public static final int GET_IMAGE_VIA_CAMERA = 1;
    private AdjunctManager adjunctManager;
    private ButtonBar buttonBar;
    private ArrayList<MapProjectBean> data;
    private ListView lv;
    private MapProgectsAdapter mAdapter;

    @Override
    protected boolean keycodeBack() {
        if (this.buttonBar == null || !this.buttonBar.isShown()) {
            MapzoneApplication.getInstance().removeStack(0);
            finish();
            return false;
        }
        this.mAdapter.setState(0);
        this.buttonBar.setVisibility(View.GONE);
        return true;
    }

    @Override
    protected void onCreate_try(Bundle bundle) {
        super.onCreate_try(bundle);
        setContentView(R.layout.activity_showlist_main);
        setIsShowTitleBar(true);
        setTitle("列表操作");
        setActionInfo("列表操作");
        initViews();
        addMenuButton(R.drawable.ic_menu_black, new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                ArrayList<Integer> icons = new ArrayList<>();
                icons.add(Integer.valueOf(R.drawable.ic_compass));
                icons.add(Integer.valueOf(R.drawable.ic_compass));
                ArrayList<String> labels = new ArrayList<>();
                labels.add("新 建");
                labels.add("删 除");
                // Positions match the label order: 0 is new, which only shows a toast, and 1 is
                // delete; any other position is ignored.
                new MListPopupWindow(ShowListActivity.this, view, icons, labels, false, new MzOnItemClickListener() {
                    @Override
                    public void onItemClick_try(AdapterView<?> adapterView, View itemView, int position, long id) {
                        if (position != 0) {
                            if (position != 1) {
                                return;
                            }
                            setActionInfo("删除");
                            // The adapter switches to state 1 before the bar appears, so the bar's
                            // buttons act on a list already in selection mode.
                            ShowListActivity.this.mAdapter.setState(1);
                            ShowListActivity.this.createDeleteBar();
                            return;
                        }
                        Toast.makeText(ShowListActivity.this.context, "去新建", Toast.LENGTH_SHORT).show();
                    }
                }).show();
            }
        });
        MZLog.MZStabilityLog("ShowListActivity，列表操作");
    }

    private void initViews() {
        this.lv = (ListView) findViewById(R.id.aty_showlistd_main_lv);
        this.data = new ArrayList<>();
        // Entries are named "第" + i + "项" for i from 0 to 19.
        for (int i = 0; i < 20; i++) {
            MapProjectBean mapProjectBean = new MapProjectBean();
            mapProjectBean.setProjectName("第" + i + "项");
            this.data.add(mapProjectBean);
        }
        this.mAdapter = new MapProgectsAdapter(this, this.data);
        this.lv.setAdapter(this.mAdapter);
    }

    private void createDeleteBar() {
        // The bar is looked up and filled only on the first call; later calls just make it visible
        // again, so its buttons and listener are set once.
        if (this.buttonBar == null) {
            this.buttonBar = (ButtonBar) findViewById(R.id.list_delete_bar);
            ArrayList<ButtonBar.ButtonContent> buttons = new ArrayList<>();
            buttons.add(new ButtonBar.ButtonContent(1, "全选", getString(R.string.qingchuxuanze)));
            buttons.add(new ButtonBar.ButtonContent(1, "反选", getString(R.string.mz_fanxuan)));
            buttons.add(new ButtonBar.ButtonContent(1, "删除", getString(R.string.mz_shanchu)));
            buttons.add(new ButtonBar.ButtonContent(1, "取消", getString(R.string.mz_cancel)));
            this.buttonBar.setWeightSum(5);
            // The order in which buttons are added fixes the index passed to onBarClick: 0 select
            // all, 1 reverse, 2 delete, 3 cancel.
            this.buttonBar.setContent(buttons);
            this.buttonBar.setOnBarClickListener(new ButtonBar.OnBarClickListener() {
                @Override
                public void onBarClosed() {
                }

                @Override
                public void onBarClick(View view, int index) {
                    // Tracing index 3: it fails the tests for 0, 1 and 2 and reaches the cancel
                    // branch, which restores state 0 and hides the bar. An index above 3 returns
                    // without action.
                    if (index != 0) {
                        if (index != 1) {
                            if (index == 2) {
                                ShowListActivity.this.mAdapter.deleteSelect();
                                return;
                            } else if (index != 3) {
                                return;
                            } else {
                                ShowListActivity.this.mAdapter.setState(0);
                                ShowListActivity.this.buttonBar.setVisibility(View.GONE);
                                return;
                            }
                        }
                        ShowListActivity.this.mAdapter.reverseSelect();
                        return;
                    }
                    ShowListActivity.this.mAdapter.selectAll();
                }
            });
        }
        this.buttonBar.setVisibility(View.VISIBLE);
    }
}
