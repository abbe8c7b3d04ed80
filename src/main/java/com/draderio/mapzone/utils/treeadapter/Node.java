/*
 * A node of the tree list that is also the data item itself. TreeHelper links nodes into parent
 * and children by matching pId to id, and each parent's expand flag decides whether the adapter
 * shows its children.
 */
package com.draderio.mapzone.utils.treeadapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的节点：id、父id、名称、描述、层级，以及展开状态、父节点和子节点。
 */
public class Node {
    protected long id;
    /**
     * 父节点的id，根节点的父id一般为0
     */
    protected long pId;
    protected String name;
    protected String desc;
    private int level;
    private boolean isExpand = false;
    private int icon = -1;
    /**
     * Starts as an empty list rather than null, so isLeaf and the icon logic work before any
     * linking; TreeHelper replaces it with a fresh list on every rebuild.
     */
    private List<Node> children = new ArrayList<>();
    private Node parent;

    public Node() {
    }

    public Node(long id, long pId, String name, String desc, int level) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.desc = desc;
        this.level = level;
    }

    public long getId() {
        return id;
    }

    public long getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 收起节点时同时收起其所有子节点
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // Only collapsing recurses, so no descendant stays expanded under a folded ancestor;
        // expanding opens just this node and leaves its children as they were.
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(false);
            }
        }
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public List<Node> getChildren() {
        return children;
    }

    public void setChildren(List<Node> children) {
        this.children = children;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * A node counts as root whenever no parent link was set, including one whose pId matched no id
     * in the data.
     */
    public boolean isRoot() {
        return parent == null;
    }

    /**
     * 父节点是否展开（根节点视为展开）
     */
    public boolean isParentExpand() {
        if (parent == null) {
            return false;
        }
        return parent.isExpand();
    }

    /**
     * A node whose lower level was never added also counts as a leaf, so the adapter will not
     * toggle it.
     */
    public boolean isLeaf() {
        return children.size() == 0;
    }
}
