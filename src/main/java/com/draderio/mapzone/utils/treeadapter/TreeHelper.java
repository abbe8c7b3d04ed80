/*
 * Turns a flat list of nodes into display order in two steps. getSortedNodes links them by pId and
 * walks each root depth first. filterVisibleNode is then run after each expand change to pick the
 * rows to show. Both steps set the expand icon, so each returned node's icon matches its expand
 * flag at that moment.
 */
package com.draderio.mapzone.utils.treeadapter;

import com.draderio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 把数据项连成树（按父id），排成显示顺序，并过滤出可见的节点
 */
public class TreeHelper {

    /**
     * 把数据连成树并按先序排好，层级小于 defaultExpandLevel 的节点展开
     */
    public static <T extends Node> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel) {
        List<Node> result = new ArrayList<>();
        // Rebuilds the links from scratch on the given items themselves, so calling this twice on
        // the same data does not duplicate children.
        List<Node> nodes = convertDatas2Nodes(datas);
        List<Node> rootNodes = getRootNodes(nodes);
        for (Node node : rootNodes) {
            addNode(result, node, defaultExpandLevel);
        }
        return result;
    }

    /**
     * 过滤出可见的节点：根节点，及父节点展开的节点
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            // Keeps the pre-order of the input; a child of a collapsed node is skipped, and
            // because collapsing folds the whole subtree, its deeper descendants are skipped too.
            if (node.isRoot() || node.isParentExpand()) {
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    private static <T extends Node> List<Node> convertDatas2Nodes(List<T> datas) {
        List<Node> nodes = new ArrayList<>();
        if (datas == null) {
            return nodes;
        }
        for (T data : datas) {
            data.setParent(null);
            data.setChildren(new ArrayList<Node>());
            nodes.add(data);
        }
        // 设置父子关系（一个节点不作自己的父节点）
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                Node m = nodes.get(j);
                // Each pair is checked once in both directions, so a child may come before or
                // after its parent in the list; the parent-null check keeps only the first
                // matching parent when ids repeat.
                if (m.getpId() == n.getId() && m.getParent() == null) {
                    n.getChildren().add(m);
                    m.setParent(n);
                } else if (n.getpId() == m.getId() && n.getParent() == null) {
                    m.getChildren().add(n);
                    n.setParent(m);
                }
            }
        }
        for (Node n : nodes) {
            setNodeIcon(n);
        }
        return nodes;
    }

    private static List<Node> getRootNodes(List<Node> nodes) {
        List<Node> root = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                root.add(node);
            }
        }
        return root;
    }

    private static void addNode(List<Node> nodes, Node node, int defaultExpandLevel) {
        nodes.add(node);
        // Example: with defaultExpandLevel 1 only level-0 nodes open, so roots show their direct
        // children folded; 0 opens nothing.
        if (defaultExpandLevel > node.getLevel()) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(nodes, child, defaultExpandLevel);
        }
        // Set after the expand flag is decided, since the icon depends on it.
        setNodeIcon(node);
    }

    /**
     * 有子节点的节点显示展开/收起图标，叶子节点不显示（-1）
     */
    private static void setNodeIcon(Node node) {
        if (node.getChildren().size() > 0 && node.isExpand()) {
            node.setIcon(R.drawable.tree_ex);
        } else if (node.getChildren().size() > 0 && !node.isExpand()) {
            node.setIcon(R.drawable.tree_ec);
        } else {
            node.setIcon(-1);
        }
    }
}
