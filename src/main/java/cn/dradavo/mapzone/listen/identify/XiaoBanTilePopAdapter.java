/*
 * Supplies list rows that show a data item's field names beside their values, one pair per row.
 * The keys and values lists are matched by index, and the row count comes from keys.
 */
package cn.dradavo.mapzone.listen.identify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.util.ArrayList;

/**
 * 小班图数据弹出表格的适配器
 */

public class XiaoBanTilePopAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> keys;
    private ArrayList<String> values;

    /**
     * -1 means no row is selected.
     */
    private int selectPosition = -1;

    public XiaoBanTilePopAdapter(Context context, ArrayList<String> keys, ArrayList<String> values) {
        this.mContext = context;
        this.keys = keys;
        this.values = values;
    }

    /**
     * notifyDataSetChanged makes the list redraw its rows after the selection changes.
     */
    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Only swaps the list reference and does not notify the list view.
     */
    public void setkeys(ArrayList<String> keys) {
        this.keys = keys;
    }

    public void setvalues(ArrayList<String> values) {
        this.values = values;
    }

    @Override
    public int getCount() {
        // values must hold at least as many entries as keys, because getView reads values.get(i)
        // for every row.
        return keys.size();
    }

    @Override
    public Object getItem(int i) {
        return keys.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused, and only a missing one is inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_listview_xiaobantile, viewGroup, false);
        }
        TextView tv_key = (TextView) view.findViewById(R.id.dilei);
        TextView tv_value = (TextView) view.findViewById(R.id.dileizhi);
        tv_key.setText(keys.get(i));
        tv_value.setText(values.get(i));
        // Alternating row colors: even rows such as 0 and 2 get grey_mini, odd rows such as 1 get
        // white. Both branches set a color so recycled views never keep a stale background.
        if (i % 2 == 0) {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.grey_mini));
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        return view;
    }

}
