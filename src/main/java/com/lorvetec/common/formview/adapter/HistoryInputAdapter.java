/*
 * Lists history strings as selectable chips for a single- or multiple-choice history prompt.
 * Tapping a chip toggles it in selectItem, and getValue turns the selection into one string. The
 * HistorySelectListen may veto before the list redraws and is told the new value afterwards. Row
 * height and text line count come from setItems, which uses 2 lines when any entry is longer than
 * 10 characters.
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
import com.lorvetec.common.panel.HistoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史输入的适配器，类似一个多选提示控件
 */
public class HistoryInputAdapter extends RecyclerView.Adapter<HistoryInputAdapter.ViewHolder> {
    private Context context;
    private List<String> items;
    /**
     * Pixel heights for one-line rows (32 dp) and two-line rows (48 dp), plus the ARGB text
     * colours for normal and selected chips.
     */
    private final int minHeight, bigHeight, normalColor, themeColor;
    private final Drawable normalDrawable, selectDrawable;
    private int lines;
    private boolean isMultipleChoice;//是否是多选
    private HistorySelectListen selectChangeListen;
    /**
     * Selected strings in tap order; matching is by string equality, so equal entries in items are
     * selected together.
     */
    private List<String> selectItem;


    public HistoryInputAdapter(Context context, boolean isMultipleChoice) {
        this.items = new ArrayList<>();
        this.context = context;
        this.isMultipleChoice = isMultipleChoice;
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        minHeight = (int) (32 * density);
        bigHeight = (int) (48 * density);
        normalColor = 0xFF666666;
        themeColor = 0xFF0081FF;
        normalDrawable = res.getDrawable(R.drawable.shape_filter_view_normal);
        selectDrawable = res.getDrawable(R.drawable.shape_filter_view_select);
        selectItem = new ArrayList<>();
    }

    /**
     * One selected entry is returned as is, and with none the result is empty. In multiple-choice
     * mode, several entries are joined in selection order with HistoryManager's split character,
     * so "a" and "b" with split char ";" give "a;b". In single-choice mode only the first is
     * returned, since taps toggle entries without clearing the others.
     */
    public String getValue(List<String> selectItem) {
        String value;
        if (selectItem.size() == 1) {
            value = selectItem.get(0);
        } else {
            String splitChar = HistoryManager.getInstance().getSplitChar();
            if (isMultipleChoice) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < selectItem.size(); ++i) {
                    if (i != 0)
                        builder.append(splitChar);
                    builder.append(selectItem.get(i));
                }
                value = builder.toString();
            } else {
                value = selectItem.isEmpty() ? "" : selectItem.get(0);
            }
        }
        return value;
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Example: ["north", "beside the old bridge"] has a 20-character entry, so lines becomes 2
        // and rows use bigHeight.
        int line = 1;
        for (String str : items) {
            if (str.length() > 10) {
                //如果输入的字符大于10的话，就把行数置为2
                line = 2;
            }
        }
        lines = line;
        clear();
    }

    private void clear() {
    }

    public List<String> getItems() {
        return items;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public ViewHolder(View v) {
            super(v);
        }
    }

    //创建各子项视图，通过列表中子项的字符数确定项的高度
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_list_multiple_choice_layout, parent, false);
        ViewHolder holder = new ViewHolder(v);
        holder.tvTitle = v.findViewById(R.id.tv_title_multiple_choice_layout);
        // Line count and height are fixed when the holder is created, so holders made before a
        // later setItems call keep the earlier values.
        holder.tvTitle.setLines(lines);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = lines == 1 ? minHeight : bigHeight;
        v.setOnClickListener(itemListen);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = items.get(position);
        TextView tvTitle = holder.tvTitle;
        tvTitle.setText(item);
        //先把设置成正常状态
        tvTitle.setTextColor(normalColor);
        tvTitle.setBackgroundDrawable(normalDrawable);
        if (isSelect(item)) {
            //再判断列表中的点击的项是否选中状态
            tvTitle.setTextColor(themeColor);
            tvTitle.setBackgroundDrawable(selectDrawable);
        } else {
            tvTitle.setTextColor(normalColor);
            tvTitle.setBackgroundDrawable(normalDrawable);
        }
        // itemListen reads this position tag to find the tapped entry.
        holder.itemView.setTag(position);
    }

    private boolean isSelect(String item) {
        return selectItem.contains(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private View.OnClickListener itemListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // selectItem is changed before the listener is asked. A true return from
            // beforeSelectChange skips only the redraw and onItemSelectChange, leaving the toggled
            // selection in place.
            int pos = (int) v.getTag();
            String item = items.get(pos);
            if (isSelect(item)) {
                //判断若现在选中的历史记录集包含该元素
                selectItem.remove(item);
            } else {

                selectItem.add(item);
            }
            String value = getValue(selectItem);
            if (selectChangeListen == null || !selectChangeListen.beforeSelectChange(value)) {
                notifyDataSetChanged();
                if (selectChangeListen != null) {
                    selectChangeListen.onItemSelectChange(value);
                }
            }
        }
    };

    public void setSelectChangeListen(HistorySelectListen selectChangeListen) {
        this.selectChangeListen = selectChangeListen;
    }

    /**
     * beforeSelectChange returning true blocks the refresh and the onItemSelectChange call; the
     * result of onItemSelectChange is not used here.
     */
    public interface HistorySelectListen {
        boolean beforeSelectChange(String value);

        boolean onItemSelectChange(String value);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
