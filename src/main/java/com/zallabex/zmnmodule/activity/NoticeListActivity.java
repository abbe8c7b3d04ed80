/*
 * Shows notices in an expandable list whose groups all start expanded and cannot be collapsed.
 * Tapping a child shows its group and child positions in a toast.
 */
package com.zallabex.zmnmodule.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.adapter.NoticeListAdapter;

public class NoticeListActivity extends BaseExpandableListActivity {

    private ExpandableListView expandlistView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.a_time_line);
        super.onCreate(savedInstanceState);
        setTitle("通知公告");
        setActionBarBackClickEvent(null);
        initView();
    }

    private void initView() {
        expandlistView = getExpandableListView();
        //初始化
        expandlistView = getExpandableListView();
        //实例化自定义的适配器
        NoticeListAdapter adapter = new NoticeListAdapter(this);
        //设置适配器
        expandlistView.setAdapter(adapter);
        //将组标签改为null即可
        expandlistView.setGroupIndicator(null);
        //默认选中第一项 下标从0开始
        expandlistView.setSelection(0);
        //将所有项设置成默认展开
        int groupCount = expandlistView.getCount();
        // getCount counts the visible rows. Nothing is expanded yet, so only group rows are
        // visible and the count equals the number of groups. For example, three groups give a
        // count of 3 even if each group has children.
        for (int i = 0; i < groupCount; i++) {
            expandlistView.expandGroup(i);
        }

        /**
         * 给ExpandableListView绑定一个组的点击监听器，返回true使组不能被收起
         */
        expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            //此方法参数说明：parent:被点击的ExpandableListView
            //                       View:点击组时显示的视图
            //                       groupPosition:点击的组标签所在的位置（从父元素开始计数）
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the group click, so the list never runs its default
                // expand and collapse toggle and the groups stay open.
                return true;
            }
        });
        /**
         * 给ExpandableListView绑定一个子项的点击监听器
         */
        expandlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // A tap on the third child of the second group shows "1_2". Returning false leaves
                // the click marked as not handled.
                Toast.makeText(NoticeListActivity.this, groupPosition + "_" + childPosition, Toast.LENGTH_LONG).show();
                return false;
            }
        });

    }


}
