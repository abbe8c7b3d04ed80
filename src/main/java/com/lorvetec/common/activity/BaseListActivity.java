/*
 * Base for list screens with a filter bar, a bounce container for pull-to-refresh and pull-to-load
 * wrapping a RecyclerView, and an add button. onCreate inflates the layout and registers this
 * activity as the filter bar's and the bounce layout's callback. Subclasses set an adapter, choose
 * pull directions with setListType, call refreshCompleted or onLoadCompleted after loading, and
 * handle taps in onAddButtonClick. setLoadAllData turns pulling off once all data is loaded and
 * restores the earlier type otherwise, keeping it in lastListType.
 */
package com.lorvetec.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.BaseListAdapter;
import com.lorvetec.common.bean.FilterItem;
import com.lorvetec.common.bean.ListMenu;
import com.lorvetec.common.listview.BounceCallBack;
import com.lorvetec.common.listview.BounceLayout;
import com.lorvetec.common.listview.EventForwardingHelper;
import com.lorvetec.common.listview.NormalBounceHandler;
import com.lorvetec.common.listview.footer.DefaultFooter;
import com.lorvetec.common.listview.header.DefaultHeader;
import com.lorvetec.common.view.MzFilterBar;
import com.lorvetec.common.view.MzFloatingButton;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.List;

/**
 * 带有列表的常用界面，内部包含过滤器、列表、添加按钮
 */
public abstract class BaseListActivity extends MzTitleBarActivity implements MzFilterBar.filterBarListen, BounceCallBack {

    /**
     * These values are passed to setListType. Any value other than 1, 2 or 3 is treated like this
     * one and removes both header and footer.
     */
    public static final int LIST_TYPE_EMPTY = 0;//列表不支持上下拉
    public static final int LIST_TYPE_HEAD_PULL_DOWN = 1;//列表支持下拉
    public static final int LIST_TYPE_FOOT_PULL_UP = 2;//列表支持上拉
    /**
     * Despite the name, this type installs both the header and the footer.
     */
    public static final int LIST_TYPE_FOOT_AND_FOOT_PULL = 3;//列表支持上下拉

    private int listType;
    /**
     * -1 means no type is saved. Otherwise it holds the listType in effect before
     * setLoadAllData(true) turned pulling off.
     */
    private int lastListType;
    /*列表适配器*/
    private BaseListAdapter adapter;
    /*上下拉列表布局*/
    private BounceLayout bounceLayout;
    /*列表*/
    protected RecyclerView recyclerView;
    /*添加按钮外层*/
    private View btnAddButton;
    /*过滤器列表*/
    protected MzFilterBar filterBar;
    /*空白布局*/
    private ConstraintLayout emptyDataLayout;
    /*添加按钮*/
    protected MzFloatingButton addButton;
    /*删除菜单*/
    protected ListMenu DELETE_MENU = new ListMenu(Integer.MAX_VALUE, "删除", -1, 0xFFF60E01);

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_base_list);
        initBaseView(this);
    }

    /**
     * 初始化View。
     */
    protected void initBaseView(Context context) {
        // Resetting to -1 lets the first setLoadAllData(true) record the current type.
        lastListType = -1;
        this.bounceLayout = findViewById(R.id.bl_bounce_layout_base_list_activity);
        this.recyclerView = findViewById(R.id.ls_list_view_base_list_activity);
        this.filterBar = findViewById(R.id.fb_filter_bar_base_list_activity);
        this.btnAddButton = findViewById(R.id.fl_add_button_base_list_activity);

        this.bounceLayout.setEventForwardingHelper(new EventForwardingHelper() {
            @Override
            public boolean notForwarding(float x, float y, float dx, float dy) {
                return true;
            }
        });
        this.bounceLayout.setBounceHandler(new NormalBounceHandler(), this.recyclerView);
        this.bounceLayout.setBounceCallBack(this);
        // Closes an open item menu whenever scrolling stops. The null check covers scrolls before
        // setAdapter has been called.
        this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (adapter != null && newState == RecyclerView.SCROLL_STATE_IDLE)
                    adapter.closeMenuView();
            }
        });
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        this.addButton = new MzFloatingButton(this);
        // The floating button and the button's wrapper view share viewListen, so a tap on either
        // reaches onAddButtonClick.
        this.addButton.setOnClickListener(viewListen);

        this.filterBar.setFilterBarListen(this);
        this.btnAddButton.setOnClickListener(viewListen);
    }



    public void setFilterBarBackground(int color) {
        this.filterBar.setBackgroundColor(color);
    }

    public MzFilterBar getFilterBar() {
        return filterBar;
    }

    /**
     * 列表内边距
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setListPadding(int left, int top, int right, int bottom) {
        // dp转换为px
        float scale = getResources().getDisplayMetrics().density;
        // 在转换成int类型
        recyclerView.setPadding((int) (left * scale),
                (int) (top * scale),
                (int) (right * scale),
                (int) (bottom * scale));
    }

    /**
     * 设置上下拉刷新类型。
     *
     * @param listType
     */
    public void setListType(int listType) {
        this.listType = listType;
        FrameLayout contentView = (FrameLayout) this.findViewById(R.id.fl_content_view_base_activity);
        // Header and footer are attached together with the base activity's content frame. The last
        // branch clears both by passing null.
        if (listType == LIST_TYPE_HEAD_PULL_DOWN) {// 只下拉
            this.bounceLayout.setHeaderView(new DefaultHeader(this), contentView);
        } else if (listType == LIST_TYPE_FOOT_PULL_UP) {// 只上拉
            this.bounceLayout.setFooterView(new DefaultFooter(this), contentView);
        } else if (listType == LIST_TYPE_FOOT_AND_FOOT_PULL) {// 上下拉
            this.bounceLayout.setHeaderView(new DefaultHeader(this), contentView);
            this.bounceLayout.setFooterView(new DefaultFooter(this), contentView);
        } else {// 不上下拉
            this.bounceLayout.setHeaderView(null, null);
            this.bounceLayout.setFooterView(null, null);
        }
    }

    /**
     * 刷新完成。
     */
    public void refreshCompleted() {
        this.bounceLayout.setRefreshCompleted();
    }

    /**
     * 加载更多完成。
     */
    public void onLoadCompleted() {
        this.bounceLayout.setLoadingMoreCompleted();
    }

    /**
     * 展示过滤条件。
     *
     * @param type
     */
    public void showFilterBar(int type) {
        this.filterBar.setVisibility(View.VISIBLE);
        this.filterBar.setType(type);
    }

    /**
     * 设置过滤条件。
     *
     * @param filterItems
     */
    public void setFilterItems(List<FilterItem> filterItems) {
        this.filterBar.setFilterItems(filterItems);
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
        this.recyclerView.setAdapter(adapter);
    }

    public MzFloatingButton getAddButton() {
        return addButton;
    }

    public void showAddButton() {
        this.btnAddButton.setVisibility(View.VISIBLE);
    }

    public void setLoadAllData(boolean isLoadAllData) {
        // Posting to the RecyclerView runs the switch on the UI thread, so this method can be
        // called from a loader thread. Example: with listType 3, true saves 3 and switches to 0. A
        // second true keeps 3, because lastListType is already set. false then restores 3 and
        // resets lastListType to -1.
        recyclerView.post(new MzRunnable(this) {
            @Override
            public void run_try(Context context) {
                if (isLoadAllData) {
                    if (lastListType < 0)
                        lastListType = listType;
                    setListType(LIST_TYPE_EMPTY);
                } else if (lastListType >= 0) {
                    setListType(lastListType);
                    lastListType = -1;
                }
                // The adapter must have been set through setAdapter before this posted block runs.
                adapter.setLoadAllData(isLoadAllData);
            }
        });

    }

    /**
     * 设置浮动添加按钮是否可移动
     */
    public void setAddButtonMoveable(boolean moveable) {
        addButton.setMoveable(moveable);
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            onAddButtonClick(v);
        }
    };

    protected abstract void onAddButtonClick(View v);

    public void setEmptyDataMessage(String defaultToast) {

    }

    public void setEmptyDataLayout(int emptyDataLayoutStyle) {

    }

    public void showListDivider() {
    }
}
