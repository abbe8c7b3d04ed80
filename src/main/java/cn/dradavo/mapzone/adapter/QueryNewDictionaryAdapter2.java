/*
 * Lists every dictionary entry for one field as a text cell, and highlights those already chosen
 * as filter values. Each entry is a "code-name" string: the name is displayed, and the code is
 * compared against the comma-separated selection stored in QueryFileldsAdapter2.filters under the
 * field's name. setNames replaces the entries and the field together, so the highlight lookup uses
 * the field that matches the list.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;

/**
 * 查询页面里面列表适配器
 */
public class QueryNewDictionaryAdapter2 extends BaseAdapter {

    private ArrayList<String> names;
    /**
     * Its sFieldName is the key used to look up the current selection.
     */
    private StructField structField;

    private Context context;
    boolean isShowAll = false;

    public QueryNewDictionaryAdapter2(Context context, ArrayList<String> dictionaryItem_queryValues, StructField structField) {
        this.context = context;
        this.names = dictionaryItem_queryValues;
        this.structField = structField;
    }

    public void setShowIsAllNums(Boolean isAll) {
        isShowAll = isAll;
    }

    /**
     * 设置数据
     *
     * @param names2
     * @param structField2
     */
    public void setNames(ArrayList<String> names2, StructField structField2) {
        this.names = names2;
        this.structField = structField2;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new TextView is created on every call and convertView is not reused.
        TextView tv = new TextView(context);

        // An entry with no "-" gets a bare TextView with no text, style or padding.
        if (names.get(position).split("-").length > 1) {
            String id = names.get(position).split("-")[0];
            String text = names.get(position).split("-")[1];
            tv.setText(text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_small2));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setSingleLine(true);

            // The selection is read on every bind, so a changed selection shows once the list is
            // redrawn. A missing or empty selection leaves every cell with the plain background.
            String key = QueryFileldsAdapter2.filters.get(structField.sFieldName);
            tv.setBackgroundResource(R.drawable.query_simple_item_bg);
            if (!TextUtils.isEmpty(key)) {
                String[] split2 = key.split(",");
                boolean isSelcted = false;
                // Codes are compared as whole strings: with the selection "3,12", the code "1" is
                // not selected but "12" is.
                for (String text2 : split2) {
                    //如果是选中状态
                    if (id.equals(text2)) {
                        isSelcted = true;
                        break;
                    }
                }
                if (isSelcted) {
                    tv.setBackgroundResource(R.drawable.query_simple_item_selected_bg);
                }
            }
            tv.setPadding(2, (int) context.getResources().getDimension(R.dimen.padding_8), 2, (int) context.getResources().getDimension(R.dimen.padding_8));
        }
        return tv;
    }
}
