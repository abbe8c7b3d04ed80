/*
 * Loads every notice from the notification database once, when the adapter is built, and groups
 * the notices by the text before the first space of their message time. The result backs an
 * expandable list with one group per distinct key. dateList fixes the group order as the order of
 * first appearance in the query result, and map holds each group's notices in that same order.
 * Every group and child accessor turns a position into a key through dateList and then reads map.
 * Child rows show the content and the full time, with the picture, upload and more views hidden.
 */
package com.zallabex.zmnmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.XhNotice;
import com.zallabex.zmnmodule.utils.db.DBManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Notices grouped by the date part of their message time.
 */
public class NoticeListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater = null;

    /**
     * Distinct date keys in first-seen order. A group position is an index into this list, so it
     * must hold exactly the keys of map.
     */
    private List<String> dateList = new ArrayList<>();

    private Context context;


    public NoticeListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Runs after the field initializers, so map already exists when initData fills it.
        initData();
    }

    /**
     * Maps each date key to its notices, kept in insertion order so that iteration matches
     * dateList.
     */
    private LinkedHashMap<String, List<XhNotice>> map = new LinkedHashMap<>();


    private void initData(){
        // Loaded only here, so later database changes do not reach this adapter instance.
        List<XhNotice> list = DBManager.getInstance().getNotificationDatabaseOperations().selectAllBy();
        // A null result leaves both collections empty, so getGroupCount returns 0.
        if(list == null){
            return ;
        }
        for (XhNotice status : list) {
            // Keeps the part before the first space. A time with no space uses the whole string as
            // its key.
            String str = status.getMsg_time().split(" ")[0];
            if (!dateList.contains(str)) {
                dateList.add(str);
            }
        }

        // This second pass puts each notice under its key and keeps query order within a group.
        // For example, three notices on two days give two groups of sizes 2 and 1.
        for (XhNotice status : list) {
            String str = status.getMsg_time().split(" ")[0];
            if (map.get(str) == null) {
                List<XhNotice> list_t = new ArrayList<>();
                list_t.add(status);
                map.put(str, list_t);
            } else {
                map.get(str).add(status);
            }
        }

    }



    @Override
    public int getGroupCount() {
        return dateList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each key in dateList received at least one notice in initData, so the looked-up list is
        // never empty.
        return map.get(dateList.get(groupPosition)).size();
    }

    @Override
    public List<XhNotice> getGroup(int groupPosition) {
        return map.get(dateList.get(groupPosition));
    }

    @Override
    public XhNotice getChild(int groupPosition, int childPosition) {
        return map.get(dateList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder holder = new GroupViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.a_time_line_group_status_item,
                    null);
        }
        // A recycled group view is reused as it is, and its label is looked up and reset on every
        // call.
        holder.groupName = (TextView) convertView
                .findViewById(R.id.one_status_name);
        holder.groupName.setText(dateList.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;


            // The holder rides on the view's tag, so a recycled row reuses its holder object.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.a_timeline_child_status_item, null);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
        // Row params are set on every bind because the layout was inflated without a parent.
        convertView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Rebinds every subview and its content for the current position on each call, whether
            // or not the row was recycled.
            holder.init(convertView, groupPosition, childPosition);

            return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows do not take selection through the list.
        return false;
    }

    private class ChildViewHolder {
        public TextView time_line_list_item_business_layout_content;
        public ImageView time_line_item_more;
        public TextView time_line_item_time;
        public LinearLayout time_line_list_item_business_layout;

        public ImageView time_line_item_upload;
        public GridView time_line_item_pic_gridview;

        public LinearLayout layout_picture;

        /**
         * The notice currently bound to this row, replaced on each init.
         */
        XhNotice notice;

        public void init(View convertView, int groupPosition, int childPosition){
            notice = map.get(dateList.get(groupPosition)).get(childPosition);

            time_line_item_more = (ImageView) convertView
                    .findViewById(R.id.time_line_item_more);
            time_line_item_time = (TextView) convertView
                    .findViewById(R.id.time_line_item_time);
            time_line_list_item_business_layout = (LinearLayout) convertView.findViewById(R.id.time_line_list_item_business_layout);
            time_line_list_item_business_layout_content = (TextView) convertView.findViewById(R.id.time_line_list_item_business_layout_content);

            time_line_item_upload = (ImageView) convertView.findViewById(R.id.time_line_item_upload);
            time_line_item_pic_gridview = (GridView) convertView.findViewById(R.id.time_line_item_pic_gridview);

            layout_picture = (LinearLayout) convertView.findViewById(R.id.layout_picture);

            // Picture, upload and more views are hidden for every notice, so only the text and
            // time show.
            time_line_item_pic_gridview.setVisibility(View.GONE);
            layout_picture.setVisibility(View.GONE);

            time_line_list_item_business_layout_content.setText(notice.getMsg_content());
            time_line_item_upload.setVisibility(View.GONE);
            time_line_item_time.setVisibility(View.VISIBLE);
            // Shows the full message time, including the part after the date key.
            time_line_item_time.setText(notice.getMsg_time());
            time_line_item_more.setVisibility(View.GONE);
        }

    }

    private class GroupViewHolder {
        TextView groupName;
    }

}
