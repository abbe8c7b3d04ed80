/*
 * Demonstrates a list screen built on BaseListActivity. onCreate_try sets up the base list,
 * creates a WorkRecordListAdapter, attaches the shared listener and four item menu entries, and
 * then hands the adapter to the base class. Row taps and menu taps come back through itemListen,
 * which only shows long toasts numbered from 1. The loading, refresh, filter, search, add and
 * show-all hooks are empty overrides, and the filter dictionary is null, so this screen only
 * displays the adapter's rows.
 */
package com.lorvetec.common.example;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorvetec.common.activity.BaseListActivity;
import com.lorvetec.common.bean.BaseListAdapter;
import com.lorvetec.common.bean.FilterItem;
import com.lorvetec.common.bean.ListMenu;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.view.MzFilterView;

import java.util.List;

public class CommonListActivity extends BaseListActivity {

    /**
     * One listener instance serves every row; position is the zero-based adapter index, so
     * position 0 is reported as 第1条.
     */
    private BaseListAdapter.ListListener itemListen = new BaseListAdapter.ListListener() {

        @Override
        public void onItemClick(View view, int position) {
            toast("点击 position = " + (position + 1));
        }

        @Override
        public void onMenuClick(View view, ListMenu listMenu, int position) {
            // The menu's own title chooses the branch; title 删除 at position 2 gives 删除第3条记录, and
            // any other title is used as the prefix in the same pattern.
            String title = listMenu.getTitle();
            if (title.equals("删除")) {
                toast("删除" + "第" + (position + 1) + "条记录");
            } else {
                toast(title + "第" + (position + 1) + "条记录");
            }
        }
    };

    /**
     * Long-duration toast shared by the row and menu callbacks, built from the application
     * context.
     */
    private void toast(String text){
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        setListType(2);

        setTitle("工作计划列表");

        // The listener and all four menus are attached before setAdapter, so the adapter is
        // complete when the base class receives it.
        WorkRecordListAdapter adapter = new WorkRecordListAdapter(this);

        //绑定item点击事件监听
        adapter.setListListener(itemListen);

        //添加menu菜单
        adapter.addItemMenu(new ListMenu(Integer.MAX_VALUE, "仅自己可见", Color.BLACK, 0xFFEFEFEF));
        adapter.addItemMenu(new ListMenu(Integer.MAX_VALUE, "移入关注", Color.WHITE, 0xFFFDC400));
        adapter.addItemMenu(new ListMenu(Integer.MAX_VALUE, "定位", Color.WHITE, 0xFFFE682A));
        adapter.addItemMenu(new ListMenu(Integer.MAX_VALUE, "删除", Color.WHITE, 0xFFF60E01));

        setAdapter(adapter);

    }

    /**
     * Empty: the adapter's row count is fixed, so loading more and refreshing have nothing to
     * fetch.
     */
    @Override
    public void startLoadingMore() {

    }

    @Override
    public void startRefresh() {

    }

    //不使用过滤功能
    @Override
    public Dictionary getFilterItemDictionary(List<FilterItem> filterItems, String name) {

        return null;
    }

    @Override
    public void onFilterChange(FilterItem item, List<FilterItem> filterItems) {

    }

    @Override
    public void onFuzzyQueryChange(List<FilterItem> filterItems, String name) {

    }

    @Override
    protected void onAddButtonClick(View v) {

    }

    @Override
    public void showAllData() {

    }

    @Override
    public void onCustomFilterItemClick(MzFilterView mzFilterView, FilterItem item) {
    }

}
