/*
 * Adapts an MzList to a list view. The count and items come from the list, and the item id is the
 * position. getView builds a row through CreateHelper only when no recycled view is given, and
 * always fills it with the row's data. It then records the row's ViewHolder, taken from the view
 * tag, under its position in viewCache. That cache lets refreshItem and getCellView reach rows
 * that are currently bound, and notifyDataSetChanged empties it.
 */
package com.draderio.mapzone.mzlistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

public class MzListAdapter extends BaseAdapter {
    private Context mContext;
    private MzList mzList;
    private CreateHelper createHelper;
    /**
     * Maps each bound position to its holder. A holder sits under one position at most.
     */
    private SparseArray<ViewHolder> viewCache = new SparseArray<ViewHolder>();
    /**
     * Passed on to CreateHelper unchanged. The three-argument constructor uses 0.
     */
    private int listViewType;

    public MzListAdapter(Context context, CreateHelper createHelper, MzList mzList) {
        this(context, createHelper, mzList, 0);
    }

    public MzListAdapter(Context context, CreateHelper createHelper, MzList mzList, int listViewType) {
        super();
        mContext = context;
        this.createHelper = createHelper;
        this.mzList = mzList;
        this.listViewType = listViewType;
    }

    public ArrayList<DataRow> getDatas() {
        return mzList.getDatas();
    }

    @Override
    public int getCount() {
        return mzList.size();
    }

    @Override
    public DataRow getItem(int position) {
        return mzList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArrayList<Column> columns = mzList.getColumns();
        if (convertView == null) {
            convertView = createHelper.getItemView(mContext, position,
                    columns, parent, mzList, listViewType);
        }
        createHelper.initItemData(mContext, position, convertView, columns,
                getItem(position), listViewType);
        // CreateHelper's view is expected to carry its ViewHolder as the tag.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A recycled view's holder may still be filed under its old position. Dropping that entry
        // keeps a view moved from row 2 to row 12 from being refreshed as row 2.
        int staleIndex = viewCache.indexOfValue(holder);
        if (staleIndex >= 0) {
            viewCache.removeAt(staleIndex);
        }
        viewCache.put(position, holder);
        return convertView;
    }

    public void setCreateHelper(CreateHelper createHelper) {
        this.createHelper = createHelper;
    }

    /**
     * 刷新指定行
     */
    public void refreshItem(int rowIndex) {
        // Does nothing when the row is not currently bound to a view.
        ViewHolder holder = viewCache.get(rowIndex);
        if (holder != null) {
            holder.refresh();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared because positions can change, and getView fills it again as rows
        // are bound.
        viewCache.clear();
        super.notifyDataSetChanged();
    }

    /**
     * @param rowIndex ：行
     */
    public TextView getCellView(int rowIndex, String field) {
        // Returns null for a row that has no bound view.
        ViewHolder holder = viewCache.get(rowIndex);
        if (holder != null) {
            return holder.getView(field);
        }
        return null;
    }

}
