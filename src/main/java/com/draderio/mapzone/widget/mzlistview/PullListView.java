/*
 * Supplies the pull-to-refresh base class with a plain ExpandableListView subclass as the content
 * it wraps.
 */
package com.draderio.mapzone.widget.mzlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.draderio.library.PullToRefreshExpandableListView;

/**
 * 列表视图布局中的下拉刷新列表，内容视图为 {@link InternalExpandableListView}
 */
public class PullListView extends PullToRefreshExpandableListView {

    public PullListView(Context context) {
        super(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        InternalExpandableListView listView = new InternalExpandableListView(context);
        // Gives the inner list the standard android list id, so lookups for android.R.id.list find
        // it.
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * 被包装的 ExpandableListView
     */
    public static class InternalExpandableListView extends ExpandableListView {
        /**
         * Only the code constructor exists, as the list is created solely in
         * createRefreshableView.
         */
        public InternalExpandableListView(Context context) {
            super(context);
        }
    }
}
