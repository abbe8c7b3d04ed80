/*
 * Shows dictionary items as a multi-select list of tappable titles, and keeps the chosen set as a
 * list of item codes rather than positions. setItems stores the items and decides one line count
 * that all rows share. onCreateViewHolder applies that count and a matching row height, and
 * onBindViewHolder colours each row by looking up its code in the value list. A row click reads
 * the position from the row's tag, flips that item's membership in the value list through
 * setItemState, and then redraws every row.
 */
package com.lorvetec.common.formview.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 多选
 *
 */

public class MultipleChoiceAdapter extends RecyclerView.Adapter<MultipleChoiceAdapter.ViewHolder> {
    /**
     * Rows are bound by position, and each row's tag holds its index into this list.
     */
    private List<DictionaryItem> items = new ArrayList<>();
    /**
     * Held by reference, so toggling rows changes the very list passed to setValues, and getValues
     * hands back that same list.
     */
    private List<String> values = new ArrayList<>(); //枚举编码

    private Context context;
    /**
     * Shared by all rows: 1 unless any title is longer than 10 characters, then 2.
     */
    private int lines; //最长条目占据的行数，在设置条目时确定

    private final int minHeight; //单行最小高度
    private final int bigHeight; //多行的高度
    private final int normalColor; // 枚举项未勾选 字体颜色
    private final int themeColor;  // 枚举项已勾选 字体颜色

    //枚举项选择时的背景图片
    private final Drawable normalDrawable, selectDrawable;

    public MultipleChoiceAdapter(Context context) {
        this.context = context;
        Resources resources = context.getResources();

        float density = resources.getDisplayMetrics().density;
        // Converted from dp to pixels; at density 2.0 the two heights are 64 and 96 pixels.
        minHeight = (int) (32 * density);
        bigHeight = (int) (48 * density);
        this.normalColor = 0xff666666;
        this.themeColor = 0xff0081ff;
        normalDrawable = resources.getDrawable(R.drawable.shape_filter_view_normal);
        selectDrawable = resources.getDrawable(R.drawable.shape_filter_view_select);
    }

    /**
     * 外部传来的枚举项
     */
    public void setItems(List<DictionaryItem> items) {
        this.items = items;

        // Reset before scanning so a new, shorter item set can drop back to one line. Call
        // setItems before the list creates its rows, because the line count and height are only
        // applied in onCreateViewHolder.
        lines = 1;
        for (DictionaryItem item : items) {
            String title = item.toString();
            if (title.length() > 10) {
                lines = 2;
            }
        }
    }

    /**
     * 枚举项v值
     */
    public void setValues(List<String> values) {
        this.values = values;
        // A null argument becomes an empty list, so isChecked and setItemState can always iterate
        // over it.
        if (values == null)
            this.values = new ArrayList<>();
    }

    public List<DictionaryItem> getItems() {
        return items;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_list_multiple_choice_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.tvTitle = (TextView) view.findViewById(R.id.tv_title_multiple_choice_layout);
        holder.tvTitle.setLines(lines);
        view.getLayoutParams().height = lines == 1 ? minHeight : bigHeight;//文字行数不一样，占据视图的高度也不一样
        view.setOnClickListener(itemListen);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DictionaryItem item = items.get(position);
        TextView tvTitle = holder.tvTitle;
        tvTitle.setText(item.toString());
        //更新勾选选中状态
        if (isChecked(position)) {
            tvTitle.setTextColor(themeColor);
            tvTitle.setBackgroundDrawable(selectDrawable);
        } else {
            tvTitle.setTextColor(normalColor);
            tvTitle.setBackgroundDrawable(normalDrawable);
        }
        // The click listener reads this tag to learn which item was tapped.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    private View.OnClickListener itemListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            boolean checked = !isChecked(position); //改变选择状态

            setItemState(position, checked);

            // Redraws every row so the tapped row shows its new colours.
            notifyDataSetChanged();
        }
    };

    /**
     * Linear scan comparing the item's code with each stored value; an item whose code is null
     * never counts as checked.
     */
    private boolean isChecked(int index) {
        DictionaryItem item = items.get(index);
        String code = item.getCode();
        for (String value : values) {
            if (code != null && code.equals(value)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Unchecking removes only the first value equal to the item's code, and the loop stops right
     * after it. Checking adds the code only when it is not already present, so repeated calls with
     * true leave a single copy.
     */
    public void setItemState(int position, boolean isCheck) {
        DictionaryItem item = items.get(position);
        if (!isCheck) {
            String code = item.getCode();
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                String value = iterator.next();
                if (code != null && code.equals(value)) {
                    // Example: with values [a, b, a], unchecking item a leaves [b, a].
                    values.remove(value);
                    break;
                }
            }
        } else {
            if (!isChecked(position)) {
                values.add(item.getCode());
            }
        }
    }


    public List<String> getValues() {
        return values;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so an item's id changes when items shift.
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
