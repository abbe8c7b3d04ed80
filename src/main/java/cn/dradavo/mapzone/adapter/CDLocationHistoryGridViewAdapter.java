/*
 * Lists history coordinate points as grid cells, splitting each "first,second" string on its comma
 * into a top and a bottom label. Types 1 and 2 show the raw parts as longitude and latitude; any
 * other type parses them as numbers and shows them as X and Y with two decimals.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.text.DecimalFormat;

/**
 * 显示坐标点的历史定位记录
 */
public class CDLocationHistoryGridViewAdapter extends BaseAdapter {
    private Context context;
    private String[] historys; // 历史点的坐标
    private int showType; // 坐标的显示类型

    public CDLocationHistoryGridViewAdapter(Context context, String[] historys, int showType) {
        this.context = context;
        this.historys = historys;
        this.showType = showType;
    }

    /**
     * This does not call notifyDataSetChanged, so the caller must call it afterwards for the grid
     * to redraw.
     */
    public void setDate(String[] historys, int showType) {
        this.historys = historys;
        this.showType = showType;
    }

    @Override
    public int getCount() {
        return historys.length;
    }

    @Override
    public Object getItem(int i) {
        return historys[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            // The holder is created once for each inflated cell and kept in its tag, so recycled
            // cells skip the findViewById lookups.
            view = LayoutInflater.from(context).inflate(R.layout.coordinate_location_history_item, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);

            viewHolder.history_gv_top = (TextView) view.findViewById(R.id.history_gv_top);
            viewHolder.history_gv_bottom = (TextView) view.findViewById(R.id.history_gv_bottom);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 获取坐标点的X,Y
        String history = historys[i];
        // Every point string needs at least one comma, because both branches read index 1 of the
        // split.
        if (showType == 1 || showType == 2) {
            viewHolder.history_gv_top.setText("经度:" + history.split("[,]")[0]);
            viewHolder.history_gv_bottom.setText("纬度:" + history.split("[,]")[1]);
        } else {
            double X = Double.parseDouble(historys[i].split("[,]")[0]);
            double Y = Double.parseDouble(historys[i].split("[,]")[1]);

            // The pattern pads to at least two integer digits and rounds to two decimals, e.g.
            // 5.678 becomes "05.68" and 123.4 becomes "123.40".
            DecimalFormat df = new DecimalFormat("00.00");
            viewHolder.history_gv_top.setText("X:" + df.format(X));
            viewHolder.history_gv_bottom.setText("Y:" + df.format(Y));
        }
        return view;
    }

    class ViewHolder {
        private TextView history_gv_top;
        private TextView history_gv_bottom;
    }
}
