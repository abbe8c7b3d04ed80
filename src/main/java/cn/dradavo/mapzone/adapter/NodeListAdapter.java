/*
 * Presents the nodes of a selection as an expandable list. Each group is one SelectNodeBean shown
 * by its description, and the group's children are its node records showing id, x and y.
 * Coordinates get six decimals when the coordinate system is geographic and two otherwise.
 * setSelectNode records one group/child pair, and getChildView paints that row in the highlight
 * colour and every other row white.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.text.DecimalFormat;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeBean;
import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeDescribeBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class NodeListAdapter extends BaseExpandableListAdapter {
    private List<SelectNodeBean> selectNodeBeen;
    private Context context;
    private CoordinateSystem coordinateSystem;
    /**
     * -1 in both fields means no node is highlighted, since no position equals -1.
     */
    private int selectNodeF = -1;
    private int selectNodeD = -1;

    public NodeListAdapter(List<SelectNodeBean> selectNodeBeen, Context context, CoordinateSystem coordinateSystem) {
        this.selectNodeBeen = selectNodeBeen;
        this.context = context;
        this.coordinateSystem = coordinateSystem;
    }

    @Override
    public int getGroupCount() {
        return selectNodeBeen.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's describe list must not be null, or counting its children fails.
        return selectNodeBeen.get(groupPosition).getDescribeBean().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return selectNodeBeen.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return selectNodeBeen.get(groupPosition).getDescribeBean().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Group rows are inflated once and then reused through the holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_node_list_adapter, parent, false);
            holder = new GroupViewHolder();
            holder.content_tv = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.content_tv.setText(selectNodeBeen.get(groupPosition).getNodeDescribe());
        return convertView;
    }

    protected class GroupViewHolder {
        public TextView content_tv;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_node_list_adapter_child, parent, false);
            holder = new ViewHolder();
            holder.idText = (TextView) convertView.findViewById(R.id.node_list_id);
            holder.xText = (TextView) convertView.findViewById(R.id.node_list_x);
            holder.yText = (TextView) convertView.findViewById(R.id.node_list_y);
            holder.layout = convertView.findViewById(R.id.node_list_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SelectNodeDescribeBean describeBean = selectNodeBeen.get(groupPosition).getDescribeBean().get(childPosition);
        // Set on every bind, so recycled rows also keep x and y on one line.
        holder.xText.setSingleLine(true);
        holder.yText.setSingleLine(true);
        // Both indexes must match; for example, setSelectNode(2, 0) highlights only the first
        // child of the third group.
        if (selectNodeF == groupPosition && selectNodeD == childPosition) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.list_position_color));
        } else {
            // Recycled rows are reset to opaque white so that an old highlight does not linger.
            holder.layout.setBackgroundColor(0xffffffff);
        }
        // Precondition: coordinateSystem is not null.
        if (coordinateSystem.isGeographicCoordinateSystem()) {
            // For example, 116.4 shows as 116.400000. Because the integer digit is optional, 0.5
            // shows as .500000.
            DecimalFormat df = new DecimalFormat("#.000000");
            holder.xText.setText(df.format(describeBean.getX()));
            holder.yText.setText(df.format(describeBean.getY()));
        } else {
            // For example, 3500000.456 shows as 3500000.46.
            DecimalFormat df = new DecimalFormat("#.00");
            holder.xText.setText(df.format(describeBean.getX()));
            holder.yText.setText(df.format(describeBean.getY()));
        }
        holder.idText.setText(describeBean.getId() + "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged before the highlight
     * appears.
     */
    public void setSelectNode(int f, int d) {
        selectNodeF = f;
        selectNodeD = d;
    }

    protected class ViewHolder {
        public TextView idText;
        public TextView xText;
        public TextView yText;
        public View layout;
    }
}
