/*
 * Shows at most six dictionary entries as centered single-line text cells. Each entry is a
 * "code-name" string, and only its name part is displayed. getCount caps the count at six and
 * records whether the list was longer. getView reads that flag, so it relies on getCount having
 * been called first, as adapter views do. When there are more than six entries, the sixth cell
 * shows "..." instead of a name.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.util.ArrayList;

/**
 * 查询页面里面列表适配器
 */
public class QueryNewDictionaryAdapter extends BaseAdapter {
    private ArrayList<String> names;

    private Context context;
    boolean isShowAll = false;
    /**
     * Written only by getCount and read by getView.
     */
    boolean numIsGreater6 = false;

    public QueryNewDictionaryAdapter(Context context,
                                     ArrayList<String> dictionaryItem_queryValues) {
        this.context = context;
        names = dictionaryItem_queryValues;
    }

    public void setShowIsAllNums(Boolean isAll) {
        isShowAll = isAll;
    }

    /**
     * 设置数据
     *
     * @param names
     */
    public void setNames(ArrayList<String> names) {
        // Replaces the list without calling notifyDataSetChanged itself.
        this.names = names;
    }

    public int getCount() {
        // For example, nine entries give a count of 6: positions 0 to 4 show names and position 5
        // shows "...".
        if (names.size() > 6) {
            numIsGreater6 = true;
            return 6;
        } else {
            numIsGreater6 = false;
            return names.size();
        }
    }

    public Object getItem(int position) {
        return names.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A new TextView is created on every call and convertView is not reused. Every cell gets
        // the selected-style background.
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_small2));
        tv.setGravity(Gravity.CENTER);

        tv.setTextColor(android.graphics.Color.BLACK);
        tv.setSingleLine(true);
        tv.setBackgroundResource(R.drawable.query_simple_item_selected_bg);
        tv.setPadding(2, (int) context.getResources().getDimension(R.dimen.padding_8), 2, (int) context.getResources().getDimension(R.dimen.padding_8));
        if (numIsGreater6) {
            if (position < 5) {
                // Only the part between the first and second "-" is shown, so "01-Pine" shows
                // "Pine". An entry with no "-" leaves the cell empty.
                if (names.get(position).split("-").length > 1) {
                    String text = names.get(position).split("-")[1];
                    tv.setText(text);
                }
            } else {
                tv.setText("...");
            }
        } else {
            if (names.get(position).split("-").length > 1) {
                String text = names.get(position).split("-")[1];
                tv.setText(text);
            }
        }

        return tv;
    }
}
