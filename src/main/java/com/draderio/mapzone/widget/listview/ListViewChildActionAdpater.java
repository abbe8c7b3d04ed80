/*
 * Supplies one button per BusinessAction to an Android list view. Each row inflates
 * item_action_listview and reuses recycled views through a ViewHolder kept in the view's tag. The
 * button shows the action's text, is tagged with that action, and gets a click listener whose body
 * does nothing.
 */
package com.draderio.mapzone.widget.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.draderio.R;
import com.draderio.mapzone.business.BusinessAction;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.List;

public class ListViewChildActionAdpater extends BaseAdapter {
    private ViewHolder holder;
    private Context context;
    private List<BusinessAction> actionList;
    private int groupPosition;

    public ListViewChildActionAdpater(Context context, List<BusinessAction> actionList, int groupPosition) {
        this.context = context;
        this.actionList = actionList;
        this.groupPosition = groupPosition;

    }

    @Override
    public int getCount() {
        return actionList.size();
    }

    @Override
    public Object getItem(int position) {
        return actionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the action list changes.
        return position;
    }

    @Override
    public View getView(final int childPosition, View convertView, final ViewGroup parent) {
        // A fresh holder is built on every call, but for a recycled view it is replaced by the one
        // saved in the tag, so the findViewById lookup runs only on first inflation.
        holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_action_listview, null);
            holder.btnAction = (Button) convertView.findViewById(R.id.btn_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag and text are set on every call because a recycled row may still show a different
        // action.
        BusinessAction businessAction = actionList.get(childPosition);
        holder.btnAction.setTag(businessAction);
        holder.btnAction.setText(businessAction.getActionText());
        holder.btnAction.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(final View v) throws Exception {
            }
        });

        return convertView;
    }

    class ViewHolder {
        private Button btnAction;
    }
}
