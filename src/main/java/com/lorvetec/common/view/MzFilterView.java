/*
 * Shows one filter as a label with an optional icon, bound to its FilterItem. setFilterItem sets
 * the label to the item's name and hides the icon for switch items (type 1). setValue then
 * replaces the label text, and setSelected switches the label colour. clear returns the view to
 * the item name and the unselected state.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.FilterItem;

/**
 * 过滤栏中的过滤器视图
 */
public class MzFilterView extends FrameLayout {

    private TextView textView;
    private ImageView imIcon;
    private FilterItem filterItem;

    public MzFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzFilterView(Context context) {
        this(context, null);
    }

    public MzFilterView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.view_filter_view_layout, this, true);
        textView = (TextView) mainView.findViewById(R.id.tv_title_filter_view);
        imIcon = (ImageView) mainView.findViewById(R.id.im_icon_filter_view);
        // Calls the overridden setSelected after the views are found, so the label starts in the
        // unselected colour.
        setSelected(false);
    }

    public FilterItem getFilterItem() {
        return filterItem;
    }

    /**
     * Must be called before clear, which reads the item's name.
     */
    public void setFilterItem(FilterItem filterItem) {
        this.filterItem = filterItem;
        //开关类型的过滤项不显示图标
        if (filterItem.getType() == 1) {
            imIcon.setVisibility(GONE);
        } else {
            imIcon.setVisibility(VISIBLE);
        }
        setValue(filterItem.getName());
    }

    public void setValue(String value) {
        textView.setText(value);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    public void setMaxLines(int lines) {
        textView.setMaxLines(lines);
    }

    /**
     * 清空效果
     */
    public void clear() {
        setValue(filterItem.getName());
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass also passes the state on to child views, so the icon follows selection as
        // well.
        super.setSelected(selected);
        if (selected) {
            // Two fixed opaque colours mark the selected and unselected label.
            textView.setTextColor(0xff0088F8);
        } else {
            textView.setTextColor(0xff303030);
        }

    }
}
