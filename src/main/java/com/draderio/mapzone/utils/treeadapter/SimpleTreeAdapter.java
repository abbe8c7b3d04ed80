/*
 * Renders each visible tree row for TreeListViewAdapter from the tree_list_item layout, reusing
 * recycled rows through a ViewHolder kept in the view tag. Icon, label and background are
 * rewritten on every bind, so a recycled view carries nothing over from its last node. The
 * highlighted row is the one whose node is the very object held in selectBean.
 */
package com.draderio.mapzone.utils.treeadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;

import java.util.List;

/**
 * 树形列表：每项显示展开图标和名称（有描述时显示描述），选中的项高亮
 */
public class SimpleTreeAdapter<T extends TreeAdapterBean> extends TreeListViewAdapter<T> {
    protected T selectBean;
    private int selectPosition = -1;

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    public T getSelectBean() {
        return selectBean;
    }

    /**
     * Redraws the list at once so the highlight moves; setSelectPosition only stores the index and
     * triggers no redraw.
     */
    public void setSelectBean(T selectBean) {
        this.selectBean = selectBean;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tree_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
            viewHolder.more = convertView.findViewById(R.id.id_treenode_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (node.getIcon() == -1) {
            // INVISIBLE rather than GONE keeps the icon's space, so leaf labels line up with
            // parent rows at the same level.
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }
        viewHolder.more.setVisibility(View.GONE);
        viewHolder.label.setText(TextUtils.isEmpty(node.getDesc()) ? node.getName() : node.getDesc());
        // Compared by reference, not by id: a bean from another list with the same id gets no
        // highlight.
        if (selectBean != null && selectBean == node) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.primary));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    private final class ViewHolder {
        ImageView icon;
        TextView label;
        View more;
    }
}
