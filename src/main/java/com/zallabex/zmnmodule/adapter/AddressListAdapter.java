/*
 * Shows colleagues in a RecyclerView. Each row binds name, phone and department, and two buttons
 * act on that row's phone number: one dials it, one starts a one-to-one video call through the
 * call kit. The list only grows through setData and is emptied by clearData.
 */
package com.zallabex.zmnmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.AddressBean;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts list: name, phone and department of each colleague; "call" dials the phone,
 * "video" starts a video call through the call kit.
 */
public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {
    private final Context context;
    private final List<AddressBean> data = new ArrayList<>();

    public AddressListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces, notifying just the new range. For example, with 10 rows and 5
     * new beans, positions 10 to 14 are inserted.
     */
    public void setData(List<AddressBean> beans) {
        int start = data.size();
        data.addAll(beans);
        notifyItemRangeInserted(start, beans.size());
    }

    public void clearData() {
        data.clear();
        // A full refresh is signalled because every row is gone.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_address_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AddressBean bean = data.get(position);
        holder.name.setText(bean.getUser_name());
        holder.tel.setText(bean.getUser_tel());
        holder.department.setText(bean.getDepartment_name());
        // Rows are reused, so both listeners are set again on every bind. The captured bean is the
        // one for this binding.
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.callPhone(context, bean.getUser_tel());
            }
        });
        holder.video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is passed as the callee's identifier for the call kit.
                EaseCallKit.getInstance().startSingleCall(EaseCallType.SINGLE_VIDEO_CALL, bean.getUser_tel());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView tel;
        final TextView department;
        final View call;
        final View video;

        ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, so binding does no view searches.
            name = (TextView) itemView.findViewById(R.id.item_address_name);
            tel = (TextView) itemView.findViewById(R.id.item_address_tel);
            department = (TextView) itemView.findViewById(R.id.item_address_department);
            call = itemView.findViewById(R.id.item_address_call);
            video = itemView.findViewById(R.id.item_address_video);
        }
    }
}
