/*
 * Shows a flat list of ItemBean rows as an indented tree in a RecyclerView. Each row's arrow icon
 * is shifted right by its level, and its text colour follows the row's checked or expanded state.
 * A tap on a row checks it, unchecks the previously tapped row, stores the new position in
 * lastCheckPosiont and passes the position to the listener. A tap on the location button only
 * passes the position on. getLastCheckCode and getLastCheckName read back the stored row, and
 * notifyData resets it to row 0 before a full refresh.
 */
package com.zallabex.zmnmodule.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.ItemBean;
import com.zallabex.zmnmodule.listener.MzInterfaces;
import com.zallabex.zmnmodule.utils.more.BaseUtil;

import java.util.List;

public class TreeAdapter extends RecyclerView.Adapter<TreeAdapter.ViewHolder> {

    private List<ItemBean> mList;
    private Context mContext;
    private MzInterfaces.MzOnItemClickListener mOnItemClickListener;
    /**
     * Position of the most recently tapped row. It starts at 0, so the first tap on any other row
     * unchecks row 0 whatever its state. Only a tap or notifyData changes it.
     */
    private int lastCheckPosiont = 0;

    public TreeAdapter(Context context, List<ItemBean> list, MzInterfaces.MzOnItemClickListener listener) {
        this.mContext = context;
        this.mList = list;
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty tree instead of failing in size().
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_multi_level, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ItemBean entity = mList.get(position);
        holder.textView.setText(entity.getDepartment_name());
        LinearLayout.LayoutParams imgParams = getLayoutParams(entity);
        holder.imgView.setLayoutParams(imgParams);

        // End-level rows get no arrow, and their colour depends only on the checked flag.
        if (entity.isIs_end_level()) {
            holder.imgView.setImageDrawable(null);
            if (entity.isChecked()) {
                holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_color_6));
            } else {
                holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_color_3));
            }
        } else {
            // Expanded branch rows always use the highlight colour. Collapsed ones use it only
            // when checked.
            if (entity.isExpand()) {
                holder.imgView.setImageResource(R.drawable.ic_arrow_down);
                holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_color_6));
            } else {
                holder.imgView.setImageResource(R.drawable.ic_arrow_right);
                holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_color_3));
                if (entity.isChecked()) {
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_color_6));
                } else {
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_color_3));
                }
            }
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tapped row is checked first, and the old row is unchecked only when the
                    // positions differ, so tapping the same row again leaves it checked. Example:
                    // row 2 checked, tap row 5, so row 5 is checked, row 2 is unchecked and
                    // lastCheckPosiont becomes 5.
                    mList.get(position).setChecked(true);
                    notifyItemChanged(position);
                    if (lastCheckPosiont != position){
                        mList.get(lastCheckPosiont).setChecked(false);
                        notifyItemChanged(lastCheckPosiont);
                    }
                    lastCheckPosiont = position;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.itemClick(position);
                    }
                }catch (Exception exception){

                }
            }
        });
        holder.btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.locationClick(position);
                }
            }
        });
    }

    /**
     * Builds a fixed 30 x 30 dp icon box, indented 10 dp per level. The absolute value of the
     * level is used, so levels 2 and -2 both give a 20 dp left margin.
     */
    private LinearLayout.LayoutParams getLayoutParams(ItemBean entity) {
        int w = BaseUtil.dpToPx(mContext, 30);
        int h = BaseUtil.dpToPx(mContext, 30);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        int value = 10 * Math.abs(entity.getLevel());
        int margin = BaseUtil.dpToPx(mContext, value);
        params.leftMargin = margin;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        return params;
    }

    /**
     * Resets the stored check position to row 0 and then rebinds every row, because positions from
     * the previous list contents no longer point at the same rows.
     */
    public void notifyData() {
        lastCheckPosiont = 0;
        this.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgView;
        private TextView textView;
        private LinearLayout btnLocation;
        private LinearLayout rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_spinner_text);
            imgView = itemView.findViewById(R.id.item_spinner_indicator);
            btnLocation = itemView.findViewById(R.id.btn_location_tree_list_item_political);
            rootView = itemView.findViewById(R.id.item_multi_root);
        }
    }

    /**
     * Requires a non-empty list, because lastCheckPosiont is always at least 0 and is read
     * directly as an index.
     */
    public String getLastCheckCode() {
        return mList.get(lastCheckPosiont).getDepartment_bh();
    }

    public String getLastCheckName() {
        return mList.get(lastCheckPosiont).getDepartment_name();
    }


}
