/*
 * Shows the rows of one table query in a list view inflated from a layout. It keeps the table
 * name, filter, query fields, show fields and order in a query bean until the view exists. The
 * static factories fill that bean through the setters. onCreateView_try inflates the list, applies
 * the top padding and the clickable flag, and then loads the bean at once. setPaddingTop,
 * setItemClickable and the three-argument refresh check for a null list, so they work before the
 * view exists, but refresh() and initTitle() need the view to exist first.
 */
package com.draderio.mapzone.widget.query;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.R;
import com.draderio.mapzone.fragment.BaseFragment;

public class QueryResultFragment extends BaseFragment<LoadTask.QueryBean> {

    private QueryList queryList;
    /**
     * Starts non-null so the single-field setters work right after construction; setQueryBean and
     * setData replace it whole, dropping any values set before.
     */
    private LoadTask.QueryBean queryBean = new LoadTask.QueryBean();
    /**
     * Kept here so initView can apply it to a list that is created later than the setter call.
     */
    private boolean itemClickable = true;

    public void setFilter(String filter) {
        queryBean.setQueryFilter(filter);
    }

    public void setTableName(String tableName) {
        queryBean.setTableName(tableName);
    }

    public void setShowFields(String fields) {
        queryBean.setShowFields(fields);
    }

    public void setQueryFields(String fields) {
        queryBean.setQueryFields(fields);
    }

    public void setQueryBean(LoadTask.QueryBean queryBean) {
        this.queryBean = queryBean;
    }

    public static QueryResultFragment getInstance(QueryItems queryItems) {
        return getInstance(queryItems.getTableName(), queryItems.toSql());
    }

    public static QueryResultFragment getInstance(String tableName, String filter) {
        // Query fields and show fields are passed as empty strings.
        return getInstance(tableName, filter, "", "");
    }

    public static QueryResultFragment getInstance(String tableName, String filter, String showFields) {
        return getInstance(tableName, filter, "", showFields);
    }

    public static QueryResultFragment getInstance(String tableName, String filter, String queryFields, String showFields) {
        QueryResultFragment fragment = new QueryResultFragment();
        fragment.setTableName(tableName);
        fragment.setFilter(filter);
        fragment.setQueryFields(queryFields);
        fragment.setShowFields(showFields);
        return fragment;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the layout's root view to be a QueryList.
        queryList = (QueryList) inflater.inflate(R.layout.fragment_query_result, container, false);
        initView();
        // The bean is loaded as soon as the view is built, so it must be complete beforehand;
        // setters called later take effect only on the next refresh().
        refresh();
        return queryList;
    }

    private void initView() {
        setPaddingTop((int) getResources().getDimension(R.dimen.query_result_btn_marginlorr));
        queryList.setItemClickable(itemClickable);
    }

    public void setPaddingTop(int paddingTop) {
        if (queryList != null) {
            queryList.setPadding(0, paddingTop, 0, 0);
        }
    }

    public void refresh() {
        queryList.loadData(queryBean);
    }

    public void initTitle() {
        queryList.initTitle();
    }

    /**
     * Loads the given arguments directly, without storing them in the bean, so a later refresh()
     * goes back to the bean's query; before the view exists it does nothing.
     */
    public void refresh(String tableName, String filter, String orderby){
        if(queryList!=null){
            queryList.loadData(tableName,filter,orderby);
        }
    }

    @Override
    public String getTitle() {
        return "查询结果";
    }


    @Override
    public void setData(LoadTask.QueryBean queryBean) {
        this.queryBean = queryBean;
    }

    @Override
    public LoadTask.QueryBean saveData() {
        // Nothing is handed back for saving.
        return null;
    }

    @Override
    public boolean beforeCloseListen() {
        return false;
    }

    public void setQueryOrderby(String orderby) {
        // Writes the bean's field directly, unlike the other setters.
        queryBean.orderBy = orderby;
    }


    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
        if (queryList != null) {
            queryList.setItemClickable(itemClickable);
        }
    }

    @Deprecated
    public void setQueryListClickable(boolean cliclable) {
        setItemClickable(cliclable);
    }
}
