/*
 * Shows a list of beans as rows and a list of fields as columns, one bean per row. setDatas sets
 * the row count and caches beans by index, and each cell reads its row's bean through its column
 * field's data key. Cells are read-only: no bean is created on demand and every cell reports input
 * type -1.
 */
package com.lorvetec.common.excel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.excel.bean.ExcelField;
import com.lorvetec.common.excel.view.RecycleGridDivider;
import com.lorvetec.common.formview.bean.IDataBean;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends ExcelAdapter {

    private List<ExcelField> columns;
    /**
     * Row count, set only by setDatas; 0 until then.
     */
    private int rows;

    public ListAdapter(Context context, List<ExcelField> columns) {
        super(context);
        this.columns = columns;
    }

    @Override
    public View createTitle(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);

        List<String> titles = getTitles(columns);
        if (titles == null || titles.isEmpty()) {
            return null;
        }

        TitleAdapter adapter = new TitleAdapter(context, titles);
        int columnCount = getColumnCount();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount);
        if (recyclerView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration itemDecoration = recyclerView.getItemDecorationAt(0);
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
        }
        // The header is a single row, so the divider gets the column count as its item count.
        recyclerView.addItemDecoration(new RecycleGridDivider(columnCount, columnCount, getSplitLineColor(), getSplitLineSize()));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public View createCustomItem(Context context, ViewGroup root, int viewType) {
        // Custom cells are inflated from the layout against root without being attached to it.
        return (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.view_image_wetland_action_details, root, false);
    }

    private List<String> getTitles(List<ExcelField> columns) {
        List<String> result = new ArrayList<>();
        for (ExcelField column : columns) {
            result.add(column.getTitle());
        }
        return result;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Field columns are value views; 100 is at or above 10, so initItemView leaves it without
        // text and createItemView sends it to createCustomItem.
        return (column < columns.size()) ? ExcelAdapter.CELL_VIEW_TYPE_VALUE_VIEW : 100;
    }


    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public void setDatas(List<IDataBean> datas) {
        if (datas != null) {
            // The cache is not cleared, so entries from an earlier, longer list stay but fall
            // outside the new row count.
            rows = datas.size();
            int index = 0;
            for (IDataBean dataBean : datas) {
                this.cache.put(Integer.toString(index++), dataBean);
            }
        }
    }

    @Override
    protected ExcelField getField(int row, int column) {
        return columns.get(column);
    }

    @Override
    protected String getDataBeanId(int row, int column) {
        // Every column of a row maps to the same bean id.
        return Integer.toString(row);
    }

    @Override
    protected IDataBean createDataBean(int row, int column) {
        // No beans are made on demand, so rows without data have nothing for setValue to write to.
        return null;
    }

    @Override
    protected String getDataBeanId(IDataBean dataBean) {
        // Not used for keying here, as setDatas keys beans by index.
        return null;
    }

    @Override
    protected int getInputType(int row, int column) {
        // -1 for every cell, so taps end after the ExcelListen check without moving the selection.
        return -1;
    }
}
