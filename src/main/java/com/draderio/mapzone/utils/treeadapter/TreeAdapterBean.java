/*
 * Extends Node with two flags for callers that load a lower level on demand: whether that level
 * has been fetched, and whether a click should expand the node.
 */
package com.draderio.mapzone.utils.treeadapter;

/**
 * 树形列表的数据项（如政区）：name 一般为代码，desc 为显示的名称。
 * 记录是否已经取得下级数据。
 */
public class TreeAdapterBean extends Node {
    /**
     * 是否已加载过下级
     */
    private boolean getChild = false;
    /**
     * 点击后是否要展开
     */
    private boolean expandTree = false;

    public TreeAdapterBean(long id, long pId, String name, String desc, int level) {
        super(id, pId, name, desc, level);
    }

    /**
     * Returns the same id as getId.
     */
    public long get_id() {
        return id;
    }

    public boolean isGetChild() {
        return getChild;
    }

    public void setGetChild(boolean getChild) {
        this.getChild = getChild;
    }

    public boolean isExpandTree() {
        return expandTree;
    }

    public void setExpandTree(boolean expandTree) {
        this.expandTree = expandTree;
    }
}
