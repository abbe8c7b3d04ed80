/*
 * Shows dictionary items as a single-select list and remembers the chosen item by its code in one
 * value field. setItems stores the items, picks one line count that all rows share and clears the
 * value. Rows then take their height from that count and are coloured by comparing their code with
 * the value. A click computes the new state, lets an optional ItemSelectChangeListen veto it,
 * applies it with setItemState, redraws all rows and then reports the resulting state to the
 * listener. Whether a click on the already chosen item clears it depends on the constructor flag.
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
import com.lorvetec.common.panel.ItemSelectChangeListen;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选
 *
 */

public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.ViewHolder> {
    private List<DictionaryItem> items = new ArrayList<>();

    /**
     * Code of the chosen item, or null when nothing is chosen.
     */
    private String value = null;
    private Context context;
    /**
     * 1 unless a title is longer than 10 characters, then 2; it is applied only when rows are
     * created.
     */
    private int lines; //最长条目占据的行数
    /**
     * When false, clicking the chosen item again keeps it chosen.
     */
    private boolean isClickCancelAgain=true;


    private final int minHeight; //条目的最小高度
    private final int bigHeight; // 条目的最大高度
    private final Drawable normalDrawable, selectDrawable;

    public SingleChoiceAdapter(Context context,boolean isClickCancelAgain) {
        this.context = context;
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        this.isClickCancelAgain=isClickCancelAgain;
        // Converted from dp; at density 2.0 these are 64 and 96 pixels.
        minHeight = (int) (32 * density);
        bigHeight = (int) (48 * density);
        this.normalColor = 0xff666666; // 枚举项未勾选的颜色
        this.themeColor = 0xff0081ff; // 枚举项被勾选的颜色
        normalDrawable = resources.getDrawable(R.drawable.shape_filter_view_normal);
        selectDrawable = resources.getDrawable(R.drawable.shape_filter_view_select);
    }


    // 设置外部给的值项，并清空当前选择
    public void setItems(List<DictionaryItem> items) {
        this.items = items;

        lines = 1;
        for (DictionaryItem item : items) {
            String title = item.toString();
            if (title.length() > 10) {
                lines = 2;
            }
        }
        // This clears value, so call setValue after setItems, not before.
        clear();
    }

    private void clear() {
        this.value = null;
    }

    // 外部来的值
    public void setValue(String value) {
        this.value = value;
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
        view.getLayoutParams().height = lines == 1 ? minHeight : bigHeight;
        view.setOnClickListener(itemListen);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DictionaryItem item = items.get(position);
        TextView tvTitle = holder.tvTitle;
        tvTitle.setText(item.toString());
        // 是否被选择
        if (isChecked(position)) {
            tvTitle.setTextColor(themeColor);
            tvTitle.setBackgroundDrawable(selectDrawable);
        } else {
            tvTitle.setTextColor(normalColor);
            tvTitle.setBackgroundDrawable(normalDrawable);
        }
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
            // True when the tapped item is not the chosen one.
            boolean checked = !isChecked(position); //改变选择状态

            /**
             * 对于实施外部的选择监听，在阻止值项选择时为true
             */
            if (selectChangeListen != null) {
                // Called before any change; returning true cancels the click, with no state change
                // and no redraw.
                boolean ignore = selectChangeListen.beforeSelectChange(items.get(position), checked);
                //阻止选择，在这里结束本轮监听
                if (ignore) {
                    return;
                }
            }
            // Choosing a new item replaces the old code, which unchecks the previous row on the
            // redraw below.
            setItemState(position, checked);

            notifyDataSetChanged();

            // Reports the state after setItemState ran, so with isClickCancelAgain false a click
            // on the chosen item reports true.
            if (selectChangeListen != null)
                selectChangeListen.onItemSelectChange(items.get(position), isChecked(position));
        }
    };

    private boolean isChecked(int index) {
        DictionaryItem item = items.get(index);
        // A null value matches no item.
        return value != null && value.equals(item.getCode());
    }




    /**
     * Returns the item at position. Example: value is "A", the item's code is "A" and isCheck is
     * false; value becomes null if isClickCancelAgain is set and stays "A" otherwise. From a
     * click, isCheck is false only for the chosen item, so value is not null there.
     */
    public DictionaryItem setItemState(int position, boolean isCheck) {
        DictionaryItem item = items.get(position);

        if (isCheck) {
            value = item.getCode();
        } else {
            //如果条目已经被选择，再次点击会取消选择
            if(isClickCancelAgain)
            if (value.equals(item.getCode())) {
                value = null; //再次点击取消选择
            }
        }

        return item;
    }


    public String getValue() {
        return value;
    }

    private ItemSelectChangeListen selectChangeListen;//定义外部选择监听器

    public void setSelectChangeListen(ItemSelectChangeListen selectChangeListen) {
        this.selectChangeListen = selectChangeListen;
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


    /**
     * 条目枚举项的颜色
     */
    private final int normalColor; // 当条目未被选择时的枚举项颜色
    /**
     * Both text colours are fixed once in the constructor.
     */
    private final int themeColor;  // 被选择后的颜色
}
