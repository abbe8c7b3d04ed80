/*
 * Supplies the keys of an on-screen number pad from a string array, one row per key. Each row
 * shows its key text and carries the same text as its tag. Every row gets the click listener given
 * through setItemListen, so that listener tells keys apart by reading the tag. The key at position
 * 12 is treated as the point key: its enabled state is set on bind, and refreshPointState can
 * redraw it alone.
 */
package com.lorvetec.common.formview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;

public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.CViewHolder> {
    /**
     * Position of the point key within keys.
     */
    private static final int POINT_INDEX = 12;

    private Context context;
    /**
     * Shared by all rows; set it before rows are created, because it is only attached in
     * onCreateViewHolder.
     */
    private View.OnClickListener itemListen;


    private int numberType; //数字框类型
    private String[] keys;  //显示内容编码

    public NumberAdapter(Context context) {
        this.context = context;
        // Starts empty so getItemCount returns 0 until setKeys is called.
        this.keys = new String[0];
    }

    public void setItemListen(View.OnClickListener itemListen) {
        this.itemListen = itemListen;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    @Override
    public CViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_number_panel_recycler_view_layout, parent, false);
        CViewHolder holder = new CViewHolder(view);
        holder.textView = (TextView) view.findViewById(R.id.tv_text_item_recycler_view_number_panel);
        view.setOnClickListener(itemListen);
        return holder;
    }

    //数字键盘从上到下分成了4层
    private int getItemHeight(View parent) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((parent.getHeight() - 10 * 4 * density) / 4.0F);
    }


    @Override
    public void onBindViewHolder(CViewHolder holder, int position) {
        holder.textView.setText(keys[position]);
        holder.itemView.setTag(keys[position]);

        // Only the point key's enabled state is touched here; other keys keep whatever state their
        // view already has.
        if (isPoint(position)) {
            if (isDouble()) {
                holder.itemView.setEnabled(false);
            } else {
                holder.itemView.setEnabled(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return keys.length;
    }


    /**
     * 设置数字框类型
     *
     * @param numberType 数字框类型
     */
    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }


    //刷新“中间点”的状态
    public void refreshPointState() {
        // Rebinds only the point key's row, which re-runs the enabled check in onBindViewHolder.
        notifyItemChanged(POINT_INDEX);
    }

    //是否为小数
    private boolean isDouble() {
        return false;
    }

    //是否为“中间点”
    private boolean isPoint(int index) {
        return index == POINT_INDEX;
    }

    class CViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public CViewHolder(View itemView) {
            super(itemView);
        }
    }
}
