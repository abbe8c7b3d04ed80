package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree shown by TreeListAdapter: id, parent id, name, level, its children and whether
 * it is expanded.
 */
public class Node {
    private long id;
    private long pId;
    private String name;
    private int level;
    private final int ownLevel;
    private boolean expand;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public Node(long id, long pId, String name, int level) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.level = level;
        this.ownLevel = level;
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

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The level the node was made with (setLevel moves only the shown level of a root). */
    public int getOwnLevel() {
        return ownLevel;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public Node getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public List<Node> getChildren() {
        return children;
    }

    /** Takes the children (null keeps none) and makes this node their parent. */
    public void setChildren(List<Node> children) {
        this.children = children == null ? new ArrayList<Node>() : children;
        for (Node child : this.children) {
            child.parent = this;
        }
    }

    /** Adds a child and makes this node its parent. */
    public void addChild(Node child) {
        children.add(child);
        child.parent = this;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isParent() {
        return !children.isEmpty();
    }

    /** Names from the root down to this node, joined by '/'. */
    public String getPath() {
        return parent == null ? String.valueOf(name) : parent.getPath() + "/" + name;
    }
}
