/*
 * Holds two lists built by TreeHelper. mAllNodes is the full tree in pre-order, made once in the
 * constructor. mNodes is the visible subset that backs getCount, getItem and getView. A row click
 * toggles the node, rebuilds mNodes from mAllNodes, redraws, then tells the optional listener;
 * subclasses supply only the row view, and getView indents it by level.
 */
package com.draderio.mapzone.utils.treeadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 树形 ListView 的适配器：点击有子节点的项展开或收起，子类负责每一项的视图
 */
public abstract class TreeListViewAdapter<T extends Node> extends BaseAdapter {
    protected Context mContext;
    /**
     * 当前显示的节点
     */
    protected List<Node> mNodes;
    protected LayoutInflater mInflater;
    /**
     * 所有节点
     */
    protected List<Node> mAllNodes;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        mInflater = LayoutInflater.from(context);

        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener gets its node from the refreshed list; this is still the clicked
                // node, because toggling only changes rows after it in pre-order.
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });
    }

    /**
     * 展开或收起该位置的节点
     */
    public void expandOrCollapse(int position) {
        if (position < 0 || position >= mNodes.size()) {
            return;
        }
        Node n = mNodes.get(position);
        // Leaves are ignored, so clicking one only reaches the listener.
        if (n != null && !n.isLeaf()) {
            n.setExpand(!n.isExpand());
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
            notifyDataSetChanged();
        }
    }

    public List<Node> getmNodes() {
        return mNodes;
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, not the node id, so it changes when rows above open or close.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        // Padding is set after the subclass returns its view, replacing any padding from the
        // layout; level 2 gives a 60 px left indent.
        convertView = getConvertView(node, position, convertView, parent);
        // 按层级缩进
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
