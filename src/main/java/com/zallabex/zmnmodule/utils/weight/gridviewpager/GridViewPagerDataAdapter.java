package com.zallabex.zmnmodule.utils.weight.gridviewpager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The items of a GridViewPager and its page shape (rows and columns per page); a subclass gives
 * each page's grid adapter and handles a click on an item of a page.
 */
public abstract class GridViewPagerDataAdapter<T> {
    public List<T> listAll;
    public int rowInOnePage;
    public int columnInOnePage;

    public GridViewPagerDataAdapter(List<T> listAll, int rowInOnePage, int columnInOnePage) {
        this.listAll = listAll;
        this.rowInOnePage = rowInOnePage;
        this.columnInOnePage = columnInOnePage;
    }

    public abstract BaseAdapter getGridViewAdapter(List<T> pageContent, int pageIndex);

    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id, int pageIndex);
}
