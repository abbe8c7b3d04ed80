/*
 * Lists the patrol tasks in a RecyclerView and forwards row clicks to an optional listener.
 * setData appends beans and notifies only the new range, clearData empties everything, and getData
 * exposes the backing list itself.
 */
package com.zallabex.zmnmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.TaskSimpleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The patrol task list: batch, description, state and time of each task; a click is handed to the
 * listener with the item's position.
 */
public class AddtaskListAdapter extends RecyclerView.Adapter<AddtaskListAdapter.ViewHolder> {
    private final Context context;
    private final List<TaskSimpleBean> data = new ArrayList<>();
    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickLitener onItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public AddtaskListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    public List<TaskSimpleBean> getData() {
        // This is the adapter's own list; changing it directly bypasses the change notifications,
        // so the view won't update until it is notified.
        return data;
    }

    public void setData(List<TaskSimpleBean> beans) {
        int start = data.size();
        data.addAll(beans);
        // With 3 rows and 4 new beans, positions 3 to 6 are reported as inserted.
        notifyItemRangeInserted(start, beans.size());
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_task_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TaskSimpleBean bean = data.get(position);
        holder.name.setText(bean.getBatchName());
        holder.describe.setText(bean.getAllotedDescribe());
        holder.status.setText(bean.getAllotedSTATUS());
        holder.time.setText(bean.getAllotedTime());
        // The listener is reset on each bind because holders are reused for other rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLitener != null) {
                    // The position is read at click time, not at bind time, so it stays right
                    // after rows are inserted above. It is RecyclerView.NO_POSITION (-1) if the
                    // row is no longer in the adapter.
                    onItemClickLitener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView describe;
        final TextView status;
        final TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            // Each TextView is looked up once when the holder is created.
            name = (TextView) itemView.findViewById(R.id.item_task_name);
            describe = (TextView) itemView.findViewById(R.id.item_task_describe);
            status = (TextView) itemView.findViewById(R.id.item_task_status);
            time = (TextView) itemView.findViewById(R.id.item_task_time);
        }
    }
}
