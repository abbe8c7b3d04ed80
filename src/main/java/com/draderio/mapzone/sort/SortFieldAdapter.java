/*
 * Supplies the spinner's entries from the field list, with one plain text row per SortObject
 * labelled by its toString. Through BaseAdapter's default getDropDownView, the same getView draws
 * both the spinner's selected view and its dropdown rows.
 */
package com.draderio.mapzone.sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class SortFieldAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SortObject> allFields;

    public SortFieldAdapter(Context context, ArrayList<SortObject> fields) {
        mContext = context;
        allFields = fields;
    }

    @Override
    public int getCount() {
        return allFields.size();
    }

    @Override
    public SortObject getItem(int position) {
        return allFields.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                // Uses the platform's spinner dropdown item layout, whose root is a TextView,
                // which is why convertView is cast directly below.
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item,
                        parent, false);
            }

            // 获取数据项
            SortObject data = getItem(position);

            TextView textView = (TextView) convertView;
            // 排序使用，显示隐藏的第一项
            if (parent instanceof Spinner && position == 0) {
                textView.setText("");
                textView.setHint("请选择排序字段");
            } else {
                textView.setText(data.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
