package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;

public class QueryView extends LinearLayout {

    /**
     * Marker text that queryListen treats the same as an empty field or value.
     */
    public static final String EMPTY = "[ 空 ]";
    private ArrayList<FilterView> items = new ArrayList<>();
    private Context context;
    private DataRow dr;
    private String tableName;
    private ItemReflect itemReflect;
    /**
     * Used only by isEmpty(): a row counts as empty when its field or its value text is empty or
     * equals the marker.
     */
    private IQueryListen queryListen = new IQueryListen() {

        @Override
        public boolean isEmpty(String field, String valueText, String value) {
            return TextUtils.isEmpty(field) || EMPTY.equals(field) || TextUtils.isEmpty(valueText) || EMPTY.equals(valueText);
        }

        @Override
        public String getEmptyField() {
            return null;
        }

        @Override
        public String getEmptyOperator() {
            return null;
        }

        @Override
        public String getEmptyValue() {
            return null;
        }
    };

    public QueryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QueryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public String getTableName() {
        return tableName;
    }

    public void updateView(StructField field) {
        // Only a field with a relation group is passed on, and every row gets it so that dependent
        // rows can refresh.
        if (field != null && !TextUtils.isEmpty(field.getsRelationGroup())) {
            for (FilterView item : items) {
                item.updateForRelationGroup(field);
            }
        }
    }


    public boolean addItem(FilterItem item) {
        // Without a table name no view is added and false is returned.
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        //从Adapter中获取必要的数据生成View
        FilterView itemView = getItemView(item);
        addView(itemView);
        //更新数据源
        items.add(itemView);
        return true;
    }

    public boolean addItem() {
        return addItem(null);
    }


    public void clear() {
        items.clear();
        removeAllViews();
    }

    public boolean addItems(QueryItems queryItems) {
        clear();
        // The DataRow is replaced before rows are created, so new rows bind to this query's row;
        // the private setTableName keeps the existing ItemReflect.
        dr = queryItems.getDataRow();
        setTableName(queryItems.getTableName());
        if (queryItems.getSize() != 0) {
            ArrayList<FilterItem> filterItemList = queryItems.getFilterItemList();
            for (FilterItem filterItem : filterItemList) {
                addItem(filterItem);
            }
        }
        return true;

    }

    //    添加元素的方法:1.addItem 2.addItem with index
    public boolean addItem(int index) {
        // An index equal to the current size appends at the end.
        if (index > items.size()) {
            return false;
        }
        FilterView itemView = getItemView(null);
        addView(itemView, index);
        items.add(index, itemView);
        return true;
    }

//    删除元素：1：removeItem
//    删除元素的方法：2.removeItem with index

    public boolean removeItem() {
        int count = items.size();
        if (count > 0) {
            FilterView filterView = items.get(count - 1);
            StructField structField = filterView.getStructField();
            // When the last row's field has a relation group, its value in the DataRow is cleared
            // and the other rows are updated before removal, so dependent rows drop choices that
            // were based on it.
            if (structField != null && !TextUtils.isEmpty(structField.getsRelationGroup())) {
                dr.setValue(structField.sFieldName, "");
                updateView(structField);
            }
            removeViewAt(count - 1);
            items.remove(count - 1);
            return true;
        }
        return false;
    }

    public boolean removeItem(int index) {
        if (index < 0 || index >= items.size()) {
            return false;
        }
        // Unlike removeItem(), this does not clear relation-group values.
        removeViewAt(index);
        items.remove(index);
        return true;
    }

    public boolean removeItem(View view) {
        int count = getChildCount();
        removeView(view);
        // The removed view's index is not known, so items is rebuilt from the children; the result
        // is true only if the child count dropped, for example from 3 to 2.
        getItems();
        return getChildCount() < count;
    }

    /**
     * 同步列表中的filterview的对象数据
     */
    private void getItems() {
        items.clear();
        int childCount = getChildCount();
        View child;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            // The cast requires every child to be a FilterView.
            items.add((FilterView) child);
        }
    }

    protected FilterView getItemView(FilterItem filterItem) {
        FilterView queryItem = new FilterView(context, this, dr);

        // An empty item is treated like null, so the row starts blank.
        if (filterItem != null && filterItem.isEmpty()) {
            filterItem = null;
        }
        queryItem.setAdapter(filterItem, itemReflect);
        return queryItem;
    }

    public int getItemSize() {
        return getChildCount();
    }

    public QueryItems getQueryItems() {
        ArrayList<FilterItem> items = new ArrayList<>();
        for (FilterView filterView : this.items) {
            items.add(filterView.getFilterItem());
        }
        return new QueryItems(tableName, items, dr);
    }

    public void setTableName(String tableName, IQueryListen iQueryListen) {
        this.tableName = tableName;
        itemReflect = new ItemReflect(context, iQueryListen, tableName);
    }

    private void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean isEmpty() {
        for (int i = 0, size = items.size(); i < size; i++) {
            // Returns true as soon as any row is empty, so a single blank row marks the whole
            // query empty; with no rows it returns false.
            if (items.get(i).isEmpty(queryListen)) {
                return true;
            }
        }
        return false;
    }
}
