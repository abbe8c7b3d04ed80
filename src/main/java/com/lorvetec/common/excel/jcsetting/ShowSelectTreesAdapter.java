/*
 * BaseAdapter for a list of chosen DictionaryItems, each shown with its text and a delete icon.
 * Like SelectAdapter in JCSettingDialog, it keeps datas and a code set in step so that each code
 * appears at most once and can be added back after it is deleted.
 */
package com.lorvetec.common.excel.jcsetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowSelectTreesAdapter  extends BaseAdapter{

    private List<DictionaryItem> datas;

    /**
     * The position is the tag written in getView; notifyDataSetChanged makes getView run again, so
     * the remaining rows get tags that match their new positions.
     */
    private MzOnClickListener deleteListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            int position = (int) v.getTag();
            deleteItem(position);
            ShowSelectTreesAdapter.this.notifyDataSetChanged();
        }
    };

    private void deleteItem(int position) {
        DictionaryItem item = datas.remove(position);
        // Removing the code from codeMap lets addData accept this item again later.
        codeMap.remove(item.getCode());
    }

    private Context context;
    private HashMap<String, String> codeMap;

    public ShowSelectTreesAdapter(Context context, List<DictionaryItem> items){
        this.context = context;

        datas = new ArrayList<>();
        codeMap = new HashMap<>();
        if (items != null) {
            for (DictionaryItem item : items) {
                addData(item);
            }
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public DictionaryItem getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is not reused, so each row is
        // rebuilt completely.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_layout_select_tree_dialog, parent, false);

        DictionaryItem item = getItem(position);
        TextView tvName = convertView.findViewById(R.id.tv_name_item_show_select_tree_gridview);
        ImageView imDelete = convertView.findViewById(R.id.icon_delete_item_show_select_tree_gridview);
        tvName.setText(item.toString());
        imDelete.setTag(position);
        imDelete.setOnClickListener(deleteListen);
        return convertView;
    }

    public void addData(DictionaryItem item) {
        // A repeated code is ignored silently; adding A, B, A keeps [A, B].
        if (!codeMap.containsKey(item.getCode())) {
            datas.add(item);
            codeMap.put(item.getCode(), null);
        }
    }

    public List<DictionaryItem> getData() {
        return datas;
    }
}
