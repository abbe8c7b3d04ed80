/*
 * Backs the grid of chosen dictionary items. It keeps them in insertion order in a list and tracks
 * their codes in a map, so a code is added at most once. Each row's delete icon carries its
 * position as a tag. A shared listener removes that entry from both structures and refreshes the
 * grid. getData returns the live list, which the dialog joins into the saved code string.
 */
package com.draderio.mapzone.mzlistview_new.jianchi.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowSelectTreesAdapter extends BaseAdapter {

    private Context context;
    private List<DictionaryItem> datas;

    /**
     * Keys mirror the codes in datas. addData and deleteItem update both so they stay in step.
     */
    private HashMap<String,String> codeMap;

    private MzOnClickListener deleteListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) {
            // The tag is set in getView. notifyDataSetChanged rebinds the rows, so after a delete
            // the tags again match the current positions.
            int position = (Integer) v.getTag();
            deleteItem(position);
            notifyDataSetChanged();

        }
    };

    public ShowSelectTreesAdapter (Context context, List<DictionaryItem> items) {
        this.context = context;

        datas = new ArrayList<>();

        codeMap = new HashMap<>();

        if (items != null){

            for (DictionaryItem item : items) {
                addData(item);
            }

        }
    }

    /**
     * Removes from the list by index, then drops the same item's code so it can be added again
     * later.
     */
    private void deleteItem(int position) {

        DictionaryItem item = datas.remove(position);

        codeMap.remove(item.code);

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated for each call. If binding throws, the error is printed and null
        // is returned.
        View view = null;

        try {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_gridview_layout_select_tree_dialog, parent, false);



            DictionaryItem item = getItem(position);

            TextView tvName = (TextView) view.findViewById(R.id.tv_name_item_show_select_tree_gridview);


            ImageView ivDelete = (ImageView) view.findViewById(R.id.icon_delete_item_show_select_tree_gridview);

            tvName.setText(item.toString());

            ivDelete.setTag(position);
            ivDelete.setOnClickListener(deleteListen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * A code already present is skipped; for example, adding the same item twice leaves getCount
     * at one. Callers must call notifyDataSetChanged themselves.
     */
    public void addData(DictionaryItem item) {
        if (!codeMap.containsKey(item.code)) {
            this.datas.add(item);

            codeMap.put(item.code, null);
        }
    }

    public List<DictionaryItem> getData() {
        return datas;
    }
}
