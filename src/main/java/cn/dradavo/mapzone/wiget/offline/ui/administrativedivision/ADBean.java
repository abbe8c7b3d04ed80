/*
 * Tree node for an administrative division that adds a region code, a centre, a shape and a
 * compressed shape to the base Node. Children are loaded on demand. Until a non-null child list is
 * set, the node reports itself as a leaf. The parent flag can mark a node as expandable before its
 * children exist.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.text.TextUtils;

import java.util.List;

public class ADBean extends Node{
    private  String code;//地区代码

    private boolean isLoadChildren = false;

    private String center;

    private String zipShape;

    private String shape;

    private boolean isParent = false;

    public ADBean(long id, long pId, String code,String name, int level) {
        super(id, pId, name, level);
        // A division with no name shows its code instead; for example, code "12" with an empty
        // name gets the name "12".
        if (TextUtils.isEmpty(name)){
            setName(code);
        }
        this.code = code;
    }

    @Override
    public boolean isLeaf() {
        // Before children are loaded, the node always reads as a leaf, whatever the base class
        // would report.
        if (!isLoadChildren)return true;
        return super.isLeaf();
    }
    @Override
    public boolean isParent() {
        // Either real children in the base node or the explicit flag make this node a parent.
        return super.isParent() || isParent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    @Override
    public void setChildren(List<Node> children) {
        super.setChildren(children);
        // A null list leaves the loaded flag as it was.
        if (children == null){
            return;
        }
        setLoadChildren(true);

    }
    public boolean isLoadChildren() {
        // Answers from the current child list, not from the loaded flag, so a node given an empty
        // list reports false here.
        return !getChildren().isEmpty();
    }

    public void setLoadChildren(boolean loadChildren) {
        isLoadChildren = loadChildren;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public String getZipShape() {
        return zipShape;
    }

    public void setZipShape(String zipShape) {
        this.zipShape = zipShape;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getCodeName() {
        // For example, code "12" and name "North" give "12-North".
        return code + "-" + getName();
    }
}
