/*
 * Loads the items of one domain from the backup dictionary table through the temp data provider
 * and arranges them into a tree under a synthetic root. loadDictionary clears both maps, queries
 * this domain's rows ordered by I_BH and adds each item by code and by id. refreshTreeNode then
 * links the items by parentId. getTreeDictionary and getBriefInformation both return the root's
 * children.
 */
package com.draderio.mapzone.data.dictionary;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DoMainNameDic implements Serializable {
    public static final String TABLENAME_DICTIOARY = "FL_SYS_BACKUPDICTS";
    public static final String FIELDNAME_DEFAULT_DOMAINNAME = "C_DOMAINNAME";
    private String tableName;
    private String doMainName;
    private DictionaryItem rootNode;

    protected Map<String, DictionaryItem> codeDicMap = new HashMap<String, DictionaryItem>();// 以code为key的map
    protected HashMap<Long, DictionaryItem> idDicMap = new HashMap<>();//<id, DictionaryItem>

    public DoMainNameDic(String doMainName) {
        this(TABLENAME_DICTIOARY,doMainName);
    }

    public DoMainNameDic(String tableName, String doMainName) {
        this.tableName = tableName;
        this.doMainName = doMainName;
        rootNode = new DictionaryItem("", "", "", 0, 0, 0);
    }

    public String getTableName() {
        return tableName;
    }

    public String getDoMainName() {
        return doMainName;
    }

    /**
     * Only the first 20 rows by I_BH are loaded, so an item whose parent falls outside those rows
     * shows at the top level.
     */
    public ArrayList<DictionaryItem> getBriefInformation(){
        loadDictionary(20);
        return rootNode.getChildren();
    }
    private void loadDictionary(int count){
        clear();
        IDataProvider dataProvider = DataManager.getInstance().getTempDataProvider();
        // 当前 where 条件
        String sql = "SELECT * FROM " + TABLENAME_DICTIOARY + " where " + getCodeTableWhere() + " ORDER BY I_BH";
        // A count of zero or less, such as the -1 passed by getTreeDictionary, means no limit.
        if(count > 0)
            sql = sql + " limit " + count;
        RecordSet rs = dataProvider.rawQuery(sql);


        for (int i = 0; i < rs.size(); i++) {
            DataRow dr = rs.get(i);
            long id = dr.getIntValue("I_ID");
            long parentId = dr.getIntValue("I_PARID");
            int level = dr.getIntValue("I_JB");
            String name = dr.getValue("C_DESCRIBE");
            String code = dr.getValue("C_CODE");
            int orderNo = dr.getIntValue("I_BH");

            DictionaryItem temp = new DictionaryItem(name, code, "", id, parentId, level, orderNo);
            add(temp, false);
        }
        refreshTreeNode();
    }

    /**
     * Iterates the id map, so children are attached in HashMap order rather than I_BH order. Items
     * whose parentId matches no loaded id go under the root. addChild skips existing links, so a
     * repeat call does not duplicate them.
     */
    public void refreshTreeNode(){
        rootNode.clearChild();
        for (DictionaryItem dicItem : idDicMap.values()) {
            DictionaryItem parNode = idDicMap.get(dicItem.parentId);
            if(parNode!=null)
                parNode.addChild(dicItem);
            else
                rootNode.addChild(dicItem);
        }
    }

    private void clear(){
        rootNode = new DictionaryItem("", "", "");
        this.codeDicMap.clear();
        this.idDicMap.clear();
    }

    @Override
    public String toString() {
        return doMainName;
    }

    /**
     * For example, domain LAND gives [C_DOMAINNAME]='LAND'.
     */
    public String getCodeTableWhere() {
        return "["+ FIELDNAME_DEFAULT_DOMAINNAME + "]='"+doMainName+"'";
    }

    /**
     * Without reload, this returns the tree from the last load, which is empty before any load.
     */
    public ArrayList<DictionaryItem> getTreeDictionary(boolean reload) {
        if(reload)
            loadDictionary(-1);
        return rootNode.getChildren();
    }

    public  DictionaryItem getDicItemByCode(String code) {
        return this.codeDicMap.get(code);
    }

    /**
     * The removed item's children stay linked to it and remain in both maps.
     */
    public void removeDictionaryById(long dicIid) {
        DictionaryItem item = idDicMap.get(dicIid);
        if(item != null){
            DictionaryItem p = item.getParent();
            if(p != null)
                p.removeChild(item);
            idDicMap.remove(dicIid);
            String code = item.code;
            this.codeDicMap.remove(code);
        }
    }

    /**
     * Unlike Dictionary.add, this accepts an empty code. With addToTree, the parent must already
     * be in the id map, or the item goes under the root.
     */
    public void add(DictionaryItem dicItem, boolean addToTree) {
        this.codeDicMap.put(dicItem.code, dicItem);
        this.idDicMap.put(dicItem.id, dicItem);
        if(addToTree) {
            DictionaryItem parentItem = this.idDicMap.get(dicItem.parentId);
            if (parentItem != null)
                parentItem.addChild(dicItem);
            else
                rootNode.addChild(dicItem);
        }
    }
}
