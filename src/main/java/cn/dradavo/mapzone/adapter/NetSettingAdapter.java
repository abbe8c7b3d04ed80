/*
 * Feeds a list of plain strings to a ListView, and each row is a TextView built in code rather
 * than inflated from a layout.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.util.List;

/**
 * 网络选择适配器
 */

public class NetSettingAdapter extends BaseAdapter {
    private Context context;
    private List<String> datas;


    public NetSettingAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView;
        // Text size, colour and 20-pixel top and bottom padding are set only when a new TextView
        // is made; recycled views keep that styling and only get new text.
        if (convertView == null) {
            textView = new TextView(context);
            textView.setTextSize(14);
            textView.setTextColor(context.getResources().getColor(R.color.text_normal));
            textView.setPadding(0, 20, 0, 20);
            textView.setText(datas.get(position));
        } else {
            // The cast holds because every view this adapter returns is a TextView.
            textView = (TextView) convertView;
            textView.setText(datas.get(position));
        }

        return textView;
    }
}
