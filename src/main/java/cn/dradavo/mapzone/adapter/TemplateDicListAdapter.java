/*
 * Shows dictionary domain names, one TextView row per DoMainNameDic, on top of MListAdapter. The
 * constructor starts with no data and then calls updateData. Each row's text is the item's domain
 * name, read through getItem.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.dictionary.DoMainNameDic;

/**
 * 字典 显示适配器
 */
public class TemplateDicListAdapter extends MListAdapter<DoMainNameDic> {

    public TemplateDicListAdapter(Context context) {
        super(context, null);
        updateData();

    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        TextView holder;
        if (convertView == null) {
            // The TextView itself serves as the tag, so no separate holder class is needed.
            convertView = inflater.inflate(R.layout.item_textview_downward_dic, parent, false);
            holder = (TextView) convertView.findViewById(R.id.pop_text_dic);
            convertView.setTag(holder);
        } else {
            holder = (TextView) convertView.getTag();
        }
        showName(holder, position);
        return convertView;
    }

    @Override
    protected void onMContainerClick(View v, int position) {

    }

    @Override
    protected void onMClick(View v, int position) {

    }

    public void showName(TextView textview, int position) {
        textview.setText(getItem(position).getDoMainName());
    }

    public void updateData() {
    }

    @Override
    public void deleteSelect() {
        // Does exactly what MListAdapter's deleteSelect does.
        super.deleteSelect();
    }
}
