/*
 * One entry of a code list: it holds a name, code, short name, id and parentId, and once a tree is
 * built, links to its parent and children. The static TO_STRING_TYPE setting changes how every
 * item prints.
 */
package com.draderio.mapzone.data.dictionary;

import android.text.TextUtils;

import java.util.ArrayList;

public class DictionaryItem extends Uni_FilterText {
    public long id = 1;
    public boolean isTemp = false;

    private boolean isExpanded = false;
    private ArrayList<DictionaryItem> children;
    private DictionaryItem parent;

    /**
     * This value is shared by all items. Setting it to TO_STRING_TYPE_CODE_NAME makes every
     * toString return code-name, for example 01-Forest.
     */
    public static int TO_STRING_TYPE; //0是NAME, 1是CODE-NAME
    public static final int TO_STRING_TYPE_NAME = 0;
    public static final int TO_STRING_TYPE_CODE_NAME = 1;

    public String name;
    public String code;
    public String shortName;
    public long parentId;
    public int nJb;
    public int iBH;

    public DictionaryItem(String name, String code, String shortName){
        this(name, code, shortName, false, 1, 0, 0 ,0);
    }

    public DictionaryItem(String name, String code, String shortName, long id, long parentId, int level) {
        this(name, code, shortName, false, id, parentId, level, 0);
    }

    public DictionaryItem(String name, String code, String shortName, long id, long parentId, int level, int orderNo) {
        this(name, code, shortName, false, id, parentId, level, orderNo);
    }

    public DictionaryItem(String name, String code, String shortName, long id)
    {
        this(name,code, shortName,false,id,0, 0,0);
    }

    public DictionaryItem(String name, String code, String shortName, boolean isTemp) {
        this(name, code, shortName, isTemp, 1, 0, 0, 0);
    }

    /**
     * An empty shortName is replaced by name. The level is stored in nJb and orderNo in iBH.
     */
    public DictionaryItem(String name, String code, String shortName,boolean isTemp, long id, long parentId, int level, int orderNo) {
        this.children = new ArrayList<>();
        this.name = name;
        this.code = code;
        this.shortName = shortName;
        if(TextUtils.isEmpty(shortName)){
            this.shortName = name;
        }
        this.isTemp = isTemp;
        this.id = id;
        this.parentId = parentId;

        this.nJb = level;
        this.iBH = orderNo;
    }

    @Override
    public String toString() {
        if (TO_STRING_TYPE == TO_STRING_TYPE_CODE_NAME){
            return code + "-" + name;
        }
        // Falls back to the code when the name is empty.
        return TextUtils.isEmpty(name) ? code : name;
    }

    @Override
    public String getFilterText() {
        return name;
    }
    public boolean isTemp() {
        return isTemp;
    }

    public String getCodeAndName(){
        return code+"-"+name;
    }

    public String getLID(){
        return String.valueOf(id);
    }

    /**
     * The self check stops an item from becoming its own child. contains relies on equals. The
     * child's parent is overwritten without removing the child from an earlier parent's list.
     */
    public void addChild(DictionaryItem child){
        if(child == this)
            return;
        if(!this.children.contains(child)) {
            this.children.add(child);
            child.setParent(this);
        }
    }

    public void clearChild(){
        this.children.clear();
    }

    public ArrayList<DictionaryItem> getChildren() {
        return children;
    }

    public boolean isChild() {
        return this.parent != null ? true : false;
    }

    public void setParent(DictionaryItem parent) {
        this.parent = parent;
    }

    public boolean isParent() {
        return this.children.size() > 0 ? true : false;
    }

    public boolean isExpanded() {
        return this.isExpanded;
    }

    public void setExpanded(boolean expanded) {
        this.isExpanded = expanded;
    }

    /**
     * Walks up the parent chain and adds one per step, so only the top item's stored nJb counts.
     * Under a root whose nJb is 0, an item reports 1 and its child reports 2, whatever their own
     * nJb values are.
     */
    public int getLevel() {
        if(this.parent == null)
            return this.nJb;
        return this.parent.getLevel() + 1;
    }

    public DictionaryItem getParent() {
        return this.parent;
    }

    public boolean isLeafNode() {
        return this.children.size() == 0;
    }

    /**
     * The removed child keeps its parent reference.
     */
    public boolean removeChild(DictionaryItem dicItem) {
        return children.remove(dicItem);
    }
}
