/*
 * Feeds BaseListAdapter ten identical work-record rows of fixed sample text.
 * onCreateItemViewHolder inflates item_work_record_list and caches its views in a ViewHolder.
 * onBindItemViewHolder casts back to that holder, fills the same texts and rating for every
 * position, and wires button listeners that only show short toasts. A single item type is
 * reported, so every row uses the same holder.
 */
package com.lorvetec.common.example;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.BaseListAdapter;
import com.lorvetec.common.view.MzRatingBar;

/**
 * 数据列表适配器 - 工作记录列表
 */
public class WorkRecordListAdapter extends BaseListAdapter {

    public WorkRecordListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getCount() {
        // Fixed count of 10 with no backing data list, so the rows differ only in position.
        return 10;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_work_record_list, parent, false);

        // Views are looked up once here, so binding does not search the row hierarchy again.
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.work_record_project_name = (TextView) view.findViewById(R.id.work_record_project_name);
        viewHolder.work_record_date = (TextView) view.findViewById(R.id.work_record_date);
        viewHolder.work_record_use_time = (TextView) view.findViewById(R.id.work_record_use_time);
        viewHolder.work_record_username = (TextView) view.findViewById(R.id.work_record_username);

        viewHolder.work_record_content = (TextView) view.findViewById(R.id.work_record_content);

        viewHolder.work_plan_icon_tv = (TextView) view.findViewById(R.id.work_plan_icon_tv);

        viewHolder.work_record_leave_message_tv = (Button) view.findViewById(R.id.work_record_leave_message_tv);
        viewHolder.work_record_look_leave_message = (Button) view.findViewById(R.id.work_record_look_leave_message);

        viewHolder.work_record_list_look_audit_layout = (LinearLayout) view.findViewById(R.id.work_record_look_audit_layout);

        viewHolder.work_record_list_look_audit_bar = (MzRatingBar) view.findViewById(R.id.work_record_list_look_audit_bar);
        viewHolder.work_record_list_look_audit_person_tv = (TextView) view.findViewById(R.id.work_record_look_audit_person_tv);

        return viewHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast relies on the holder having been created by onCreateItemViewHolder above, which
        // builds only this adapter's ViewHolder.
        final WorkRecordListAdapter.ViewHolder holder = (WorkRecordListAdapter.ViewHolder) viewHolder;

        // position is not read, so every row gets identical sample values.
        holder.work_record_project_name.setText("Mapzone 移动GIS");
        holder.work_record_date.setText("2020年4月2日");
        holder.work_record_use_time.setText("8h");
        holder.work_record_username.setText("李华");
        holder.work_record_content.setText("工作计划内容");
        holder.work_plan_icon_tv.setVisibility(View.VISIBLE);
        // New listeners are set on every bind and replace those left from the view's previous row.
        holder.work_plan_icon_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //绑定留言按钮点击事件
        holder.work_record_leave_message_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "留言正在开发中！", Toast.LENGTH_SHORT).show();
            }
        });

        //绑定查看留言按钮点击事件
        holder.work_record_look_leave_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "查看留言正在开发中！", Toast.LENGTH_SHORT).show();
            }
        });

        // Selection changes on the rating bar are ignored.
        holder.work_record_list_look_audit_bar.setSelectListen(new MzRatingBar.SelectListen() {
            @Override
            public void onSelectChange(MzRatingBar ratingBar, int i) {

            }
        });

        holder.work_record_list_look_audit_bar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so it is not handled further as a long
                // click.
                return true;
            }
        });

        // Every row shows a rating value of 3 and the same reviewer text.
        holder.work_record_list_look_audit_bar.setValue(3);
        holder.work_record_list_look_audit_person_tv.setText("赵磊");
    }

    @Override
    protected int getItemType(int position) {
        // Type 0 for every position, matching the single layout inflated above.
        return 0;
    }

    /**
     * Non-static inner class; the adapter reads its private fields directly, which Java allows
     * within the same top-level class.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView work_record_project_name;
        private TextView work_record_date;
        private TextView work_record_use_time;
        private TextView work_record_username;
        private TextView work_record_content;
        private TextView work_plan_icon_tv;
        private Button work_record_leave_message_tv;
        private Button work_record_look_leave_message;

        //工作记录审核信息
        private LinearLayout work_record_list_look_audit_layout;

        private MzRatingBar work_record_list_look_audit_bar;
        private TextView work_record_list_look_audit_person_tv;

        public ViewHolder(View view) {
            super(view);
        }

    }

}
