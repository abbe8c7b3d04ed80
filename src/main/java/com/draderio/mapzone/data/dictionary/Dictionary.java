/*
 * Keeps one code list as a flat list, with lookups by code and by id, and can arrange the same
 * items into a parent-child tree. Items arrive through add, either from createForm reading rows of
 * a searchable array or from a cursor parser. refreshTreeNode then links each item under the item
 * whose id equals its parentId, or under a synthetic root. The list, both maps and the tree all
 * hold the same DictionaryItem objects, so a removal has to touch every structure that holds the
 * item.
 */
package com.draderio.mapzone.data.dictionary;

import android.text.TextUtils;

import com.draderio.mapzone.uniform.panel.utils.UniSearchableArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Dictionary {
    /**
     * These four shared instances all have an empty name and key. createDictionary in Dictionarys
     * returns NULL when a table is unknown, so callers can test for it by identity.
     */
    public static final Dictionary NULL = new Dictionary("", "");
    public static final  Dictionary EMPTY = new Dictionary("", "");
    public static final  Dictionary EMPTY_PARENT = new Dictionary("", "");
    public static final  Dictionary SIZEMORETHAN3000 = new Dictionary("", "");

    protected String dictionaryKey;
    protected String dictionaryName;
    /**
     * A later item with the same code replaces the earlier one in this map, while both stay in
     * dictItems. The id map below behaves the same way.
     */
    protected Map<String, DictionaryItem> dictItemsMap = new HashMap<>();//<code, DictionaryItem>
    protected HashMap<Long, DictionaryItem> dictItemsIdMap = new HashMap<>();//<id, DictionaryItem>
    protected ArrayList<DictionaryItem> dictItems = new ArrayList();//DicItem ArrayList
    private DictionaryItem rootNode;//最顶级的根节点

    /**
     * Every item built here comes from the short constructor, so it gets id 1 and parentId 0. No
     * id in the map is 0, so refreshTreeNode puts all of these items directly under the root.
     */
    public static Dictionary createForm(String dictName, String dictKey, UniSearchableArray data, String codeField, String valueField, String shortField) {
        Dictionary dic = new Dictionary(dictName, dictKey);
        int codeFieldIndex = data.getFieldIndex(codeField);
        int valueFieldIndex = data.getFieldIndex(valueField);
        int shortFieldIndex = data.getFieldIndex(shortField);
        int iCount = data.getCount();
        for(int i = 0; i < iCount; ++i) {
            String code = data.getValue(i, codeFieldIndex);
            String value = data.getValue(i, valueFieldIndex);
            String shortName = data.getValue(i, shortFieldIndex);
            DictionaryItem item = new DictionaryItem(value, code, shortName);
            dic.add(item);
        }
        dic.refreshTreeNode();
        return dic;
    }

    public void setName(String dictName) {
        dictionaryName = dictName;
    }

    public Dictionary(String dictName, String dictKey) {
        rootNode = new DictionaryItem("", "", "");
        dictionaryName = dictName;
        dictionaryKey = dictKey;
    }

    public int getCount() {
        return getDictionaryItems().size();
    }

    public void add(DictionaryItem item) {
        add(item, false);
    }

    /**
     * With addToTree, a parent is found only if it was added earlier, so parents must come before
     * their children. Otherwise the item lands under the root until refreshTreeNode runs. An item
     * with an empty code goes into no structure at all.
     */
    public void add(DictionaryItem dicItem, boolean addToTree) {
        if (TextUtils.isEmpty(dicItem.code))
            return;
        dictItemsMap.put(dicItem.code, dicItem);
        dictItemsIdMap.put(dicItem.id, dicItem);
        dictItems.add(dicItem);
        if(addToTree) {
            DictionaryItem parentItem = dictItemsIdMap.get(dicItem.parentId);
            if (parentItem != null)
                parentItem.addChild(dicItem);
            else
                rootNode.addChild(dicItem);
        }
    }

    /**
     * Rebuilds the tree from dictItems in list order. addChild skips a child that is already
     * present, so running this again does not duplicate links.
     */
    public void refreshTreeNode(){
        rootNode = new DictionaryItem("", "", "");
        for (DictionaryItem dicItem : dictItems) {
            DictionaryItem parNode = dictItemsIdMap.get(dicItem.parentId);
            if(parNode!=null)
                parNode.addChild(dicItem);
            else
                rootNode.addChild(dicItem);
        }
        // When exactly one top-level item exists and it has children, that item becomes the root.
        // For example, if A is the only top item and holds B and C, getFirstGradeItems returns B
        // and C.
        if(rootNode.isParent()){
            ArrayList<DictionaryItem> allChildrenNode = rootNode.getChildren();
            if(allChildrenNode.size() == 1 && allChildrenNode.get(0).isParent()){
                rootNode = allChildrenNode.get(0);
                // Clearing the parent makes getLevel on the new root return its own stored nJb.
                rootNode.setParent(null);
            }
        }
    }

    public DictionaryItem getDictItem(int idx) {
        if(idx >= dictItems.size())
            return null;
        return dictItems.get(idx);
    }

    public DictionaryItem find(String key) {
        return dictItemsMap.get(key);
    }

    public DictionaryItem findCodeByName(String name){
        for (int i = 0; i < dictItems.size(); i++) {
            if(dictItems.get(i).name.equals(name))
                return dictItems.get(i);
        }
        return null;
    }

    public ArrayList<DictionaryItem> getDictionaryItems() {
        return dictItems;
    }

    /**
     * Only the list is replaced here. The code and id maps and the tree still hold the old items.
     */
    public void setDictionaryItems(ArrayList<DictionaryItem> dictItems) {
        this.dictItems = dictItems;
    }

    /**
     * An item counts as a leaf when it has no children. Before any tree linking, every item is
     * returned.
     */
    public ArrayList<DictionaryItem> getAllLeafNode(){
        ArrayList<DictionaryItem> result = new ArrayList<>();
        for (DictionaryItem dicItem : dictItems) {
            if(dicItem.isLeafNode())
                result.add(dicItem);
        }
        return result;
    }

    public String getDictionaryName() {
        return dictionaryName;
    }

    public String getDictionaryKey() {
        return dictionaryKey;
    }

    /**
     * Removes the first item with that name from the list and from the code map. The id map and
     * any parent link still reference the item.
     */
    public void removeDictionaryByName(String dictervalue) {
        DictionaryItem dictervalueCode = findCodeByName(dictervalue);
        if (dictervalueCode != null){
            this.dictItems.remove(dictervalueCode);
            dictItemsMap.remove(dictervalueCode.code);
        }
    }

    /**
     * The int id is widened to long to match the id map's keys. The item is detached from its
     * parent, but its own children stay attached to it.
     */
    public void removeDictionaryById(int dicIid) {
        DictionaryItem item = dictItemsIdMap.get((long) dicIid);
        if(item != null){
            DictionaryItem p = item.getParent();
            if(p != null)
                p.removeChild(item);
            dictItemsIdMap.remove((long) dicIid);
            this.dictItems.remove(item);
            dictItemsMap.remove(item.code);
        }
    }

    public ArrayList<DictionaryItem> getFirstGradeItems(){
        if(rootNode.isParent()){
            return rootNode.getChildren();
        }
        return dictItems;
    }

    private void clearTreeStatus(DictionaryItem currentNode) {
        currentNode.setExpanded(false);//清空展开标志
        ArrayList<DictionaryItem> list = currentNode.getChildren();
        if(list == null)
            return;
        for (DictionaryItem item : list) {
            if(item.isParent()){
                clearTreeStatus(item);
            }else
                item.setExpanded(false);
        }
    }

    @Override
    public String toString() {
        return dictionaryName;
    }

    public  DictionaryItem getDicItemByCode(String code) {
        return dictItemsMap.get(code);
    }

    /**
     * An unknown code comes back unchanged as the display name.
     */
    public String getNameByCode(String code){
        DictionaryItem item = getDicItemByCode(code);
        return item != null ? item.name : code;
    }
}
