/*
 * Builds code lists from database tables described by field metadata and caches the resulting
 * Dictionary objects. It also keeps a lazily loaded list of domain names from a backup dictionary
 * table. getDictionary makes a cache key from a StructField. On a miss, it resolves the code
 * table, merges the where conditions and calls createDictionary, which reads the table's field
 * configuration, builds a SELECT and lets DictionaryParse turn each row into a DictionaryItem.
 * Built dictionaries enter the cache only while DataManager reports that data loading is on.
 */
package com.draderio.mapzone.data.dictionary;

import android.database.Cursor;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.ICursorParse;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;
import com.draderio.mapzone.data.provider.UniSQLiteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Dictionarys {
    public static final String TABLENAME_DICTIOARY = "FL_SYS_BACKUPDICTS";
    public static final String FIELDNAME_DEFAULT_DOMAINNAME = "C_DOMAINNAME";
    private String projectPath;
    private String dictionarysName;// 字典集合名称
    private String tableName = TABLENAME_DICTIOARY;
    private String doMainNameField = FIELDNAME_DEFAULT_DOMAINNAME;
    private Map<String,Dictionary> dictionaryCaches = new HashMap<String,Dictionary>();
    private List<DoMainNameDic> dictionaryList;

    public Dictionarys(){

    }

    public void reset() {
        if(dictionaryCaches != null)
            dictionaryCaches.clear();
        if(dictionaryList != null)
            dictionaryList.clear();
    }


    /**
     * This constructor queries the domain-name list at once, so the table must be reachable when
     * the object is created. The no-argument constructor skips that query and keeps the default
     * table and field names.
     */
    public Dictionarys(String name, String projectPath, String tableName, String doMainNameField) {
        this.dictionarysName = name;
        this.projectPath = projectPath;
        this.tableName = tableName;
        this.doMainNameField = doMainNameField;
        getDictionaryList();
    }

    public Dictionarys(String name, String projectPath) {
        this(name, projectPath,TABLENAME_DICTIOARY,FIELDNAME_DEFAULT_DOMAINNAME);
    }

    public Dictionary getDictionary(StructField field) {
        return getDictionary(field, "");
    }

    public String getCacheKey(StructField structfield){
        // A config dictionary is keyed by its configured name alone. Any other dictionary is keyed
        // by code table key and where clause joined with ##. This differs from the three-part key
        // that the private overload builds for getDictionary.
        String cacheKey = structfield.isConfigDictionary ? structfield.configDictionaryName : structfield.sCodeTablePK + "##" + structfield.sCodeTableWhere;
        return cacheKey;
    }

    public Map<String,Dictionary> getDictionaryCaches(){
        return dictionaryCaches;
    }

    public void addDictionaryCache(String key, Dictionary dict){
        dictionaryCaches.put(key, dict);
    }
    public Dictionary getDictionaryCache(String key){
        // reset empties the list without setting it to null, so this lazy load runs only before
        // the first load.
        if(dictionaryList == null){
            getDictionaryList();
        }
        return dictionaryCaches.get(key);
    }

    /**
     * Keeps only entries whose key has no ##. Every key made by getDictionary contains ##, so this
     * drops all dictionaries built from fields and keeps those added through addDictionaryCache
     * under plain keys.
     */
    public void clear(){
        Map<String,Dictionary> newMap = new HashMap<>();
        Iterator<Map.Entry<String, Dictionary>> iter = dictionaryCaches.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, Dictionary> e = iter.next();
            String ekey = e.getKey();
            if(ekey.contains("##")){
            }else{
                newMap.put(ekey, e.getValue());
            }
        }
        this.dictionaryCaches.clear();
        this.dictionaryCaches = newMap;
    }

    public void removeDicCacheByName(String caption){
        // Keys are matched by substring. They are collected first and removed after the loop,
        // because removing through the map while iterating its key set would throw
        // ConcurrentModificationException.
        Iterator<String> iter = this.dictionaryCaches.keySet().iterator();

        ArrayList<String> delKeys = new ArrayList<>();
        while(iter.hasNext()) {
            String ekey = iter.next();
            if(ekey.contains(caption))
                delKeys.add(ekey);
        }
        for (String delKey : delKeys) {
            this.dictionaryCaches.remove(delKey);
        }
    }


    /**
     * Returns Dictionary.NULL when the table is unknown. Otherwise it returns the parser's
     * dictionary, which may be empty.
     */
    public static Dictionary createDictionary(String dictName, String tableName, String where) {
        DataManager dataManager = DataManager.getInstance();
        Table table = dataManager.getTableByName(tableName);
        if (table == null){
            return Dictionary.NULL;
        }
        String code_valuefields = table.tableEntity.codeTableField;
        String code_treefields = table.tableEntity.treeTableField;
        String[] fields = getDicTableFields(code_valuefields, code_treefields);

        String orderby = fields[7];
        String enableWhere = fields[5];

        if(!TextUtils.isEmpty(enableWhere))
            where = (TextUtils.isEmpty(where) ? "" : where + " AND ") + enableWhere + "=1";
        String queryFileds = getQueryFields(fields);
        String sql = createSql(table, queryFileds, where, orderby);
        IDataProvider dataProvider = DataManager.getInstance().getMetaDataProvider();
        DictionaryParse paser = new DictionaryParse(dictName, queryFileds);
        dataProvider.rawQuery(paser,sql);
        Dictionary dictionary =  paser.getDictionary();

        // The tree is built only when tree fields are configured. Without them, getFirstGradeItems
        // returns the flat list.
        if(!TextUtils.isEmpty(code_treefields))
            dictionary.refreshTreeNode();
        return dictionary;
    }

    private static String getQueryFields(String[] fields){
        // indexes 5 and 6 are not queried; stops at the first empty field
        StringBuilder buf = new StringBuilder();
        int size = fields.length;
        for (int i = 0; i < size; i++) {
            String field = fields[i];
            if(TextUtils.isEmpty(field))
                break;
            else {
                if(i == 5 || i == 6)
                    continue;
                else if(i != 0)
                    buf.append(",");
                buf.append(field);
            }
        }
        return buf.toString();
    }

    private static String[] getDicTableFields(String code_valuefields, String code_treefields) {
        // 0 code, 1 name, 2 id, 3 parent id, 4 level, 5 enable flag, 7 order field
        String[] fields = new String[]{"","","","","","","",""};
        // Tree fields are listed in the order id, parent id, code, name, level, enable flag, slot
        // 6, order field. For example, ID,PID,CODE,NAME fills slots 0 to 3, and getQueryFields
        // then produces CODE,NAME,ID,PID.
        if(!TextUtils.isEmpty(code_treefields)){
            String[] code_treefieldArr = code_treefields.split(",");
            int len = code_treefieldArr.length;
            if(len >= 1)
                fields[2] = code_treefieldArr[0];
            if(len >= 2)
                fields[3] = code_treefieldArr[1];
            // Code and name come from the tree list only when it has at least four entries.
            if(len >= 4){
                fields[0] = code_treefieldArr[2];
                fields[1] = code_treefieldArr[3];
            }
            if(len >= 5)
                fields[4] = code_treefieldArr[4];
            if(len >= 6)
                fields[5] = code_treefieldArr[5];
            if(len >= 7)
                fields[6] = code_treefieldArr[6];
            if(len >= 8)
                fields[7] = code_treefieldArr[7];
        }
        if(!TextUtils.isEmpty(code_valuefields)){
            // Value fields override code and name. They must hold at least two comma-separated
            // names, or reading the second entry throws.
            String[] code_valueFieldArr = code_valuefields.split(",");
            fields[0] = code_valueFieldArr[0];
            fields[1] = code_valueFieldArr[1];
        }
        return fields;
    }

    /**
     * An empty where or order part adds nothing, so a plain SELECT results. The whole statement
     * then passes through lowerRomeCharToUpperCase.
     */
    private static String createSql(Table table, String queryFileds, String where, String orderby){
        String sql = "";
        if(!TextUtils.isEmpty(where))
            where = " WHERE " + where;
        if(!TextUtils.isEmpty(orderby))
            orderby = " ORDER BY " + orderby;
        sql = "SELECT " + queryFileds + " FROM " + table.tableEntity.tableName + where + orderby;
        return UniSQLiteHelper.lowerRomeCharToUpperCase(sql);
    }

    public Dictionary getDictionary(StructField field, String extraWhere) {
        Dictionary dictionary = null;
        String cacheKey = getCacheKey(field, extraWhere);
        dictionary = getDictionaryCache(cacheKey);
        if(dictionary == null){
            String tableName = DataManager.getInstance().getTableNameByTableId(field.sCodeTablePK);
            String where = field.sCodeTableWhere;
            // Extra conditions are joined with AND. For example, a table where X=1 plus an extra
            // Y=2 gives X=1 AND Y=2.
            if(!TextUtils.isEmpty(extraWhere)){
                if(!TextUtils.isEmpty(where))
                    where += " AND ";
                where += extraWhere;
            }
            dictionary = createDictionary(cacheKey, tableName, where);
            if(dictionary == null){
                dictionary = Dictionary.NULL;
            }
            // While data loading is off, the dictionary is rebuilt on every call.
            if(DataManager.getInstance().isLoadData()){
                dictionaryCaches.put(cacheKey,dictionary);
            }
        }
        return dictionary;
    }

    /**
     * Needs a non-null sCodeTableWhere. An unbracketed C_DOMAINNAME is wrapped in brackets: key T1
     * with C_DOMAINNAME='X' and no extra condition gives T1##[C_DOMAINNAME]='X'##.
     */
    private String getCacheKey(StructField field, String extraWhere) {
        String cacheKey;
        if(field.isConfigDictionary)
            cacheKey = field.configDictionaryName + "##" + extraWhere;
        else{
            String codeTableWhere = field.sCodeTableWhere;
            codeTableWhere = codeTableWhere.trim();
            if(field.sCodeTableWhere.indexOf('[') < 0)
                codeTableWhere = codeTableWhere.replace("C_DOMAINNAME", "[C_DOMAINNAME]");
            cacheKey = field.sCodeTablePK.trim() + "##" + codeTableWhere + "##" + extraWhere;
        }
        return cacheKey;
    }

    /**
     * Fills a fresh Dictionary, named by dictName, with one item per row of the native cursor.
     * Columns are read by position, in the order that getQueryFields produced.
     */
    private static class DictionaryParse implements ICursorParse{
        private final Dictionary dictionary;
        private final String[] fields;

        public DictionaryParse(String dictName, String queryFileds) {
            dictionary = new Dictionary(dictName, dictName);
            fields = queryFileds.split(",");
        }

        public Dictionary getDictionary() {
            return dictionary;
        }

        @Override
        public void parseCursor(Cursor cursor) {
        }

        @Override
        public void parseNativeCursor(UniNativeDBCursor cursor) {
            if (cursor.isClosed() == false) {
                try {
                    int size = fields.length;
                    String code = "", value="";
                    long id = 1, parentId = 0;
                    int level = 0, orderNo = 0;
                    while (cursor.moveToNext()) {
                        // The cases fall through. Six columns read order, level, id, parent id,
                        // code and name. Four columns read id, parent id, code and name. Two
                        // columns read only code and name, which leaves id at 1 and parentId at 0.
                        switch (size) {
                            case 6:
                                orderNo = getIntValue(cursor.getValue(5));
                            case 5:
                                level = getIntValue(cursor.getValue(4));
                            case 4: {
                                id = getLongValue(cursor.getValue(2));
                                parentId = getLongValue(cursor.getValue(3));
                            }
                            case 2:
                                code = cursor.getValue(0);
                                value = cursor.getValue(1);
                        }

                        // The name is also passed as the shortName.
                        DictionaryItem dictItem =  new DictionaryItem(value, code, value, false, id, parentId, level, orderNo);
                        dictionary.add(dictItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cursor.close();
            }
        }
        /**
         * An empty string maps to -1. Non-numeric text throws NumberFormatException, which
         * parseNativeCursor catches.
         */
        private long getLongValue(String value) {
            if(!TextUtils.isEmpty(value))
                return Long.parseLong(value, 10);
            return -1L;
        }

        private int getIntValue(String value) {
            if(!TextUtils.isEmpty(value))
                return Integer.parseInt(value, 10);
            return -1;
        }
    }

    /**
     * The value argument plays no part in the lookup. Unlike the one-argument form, this does not
     * trigger loading the domain list.
     */
    public Dictionary getDictionaryCache(String key, String value){
        return dictionaryCaches.get(key);
    }
    public List<DoMainNameDic> getDictionaryList() {
        if (this.dictionaryList == null)
            this.dictionaryList = LoadDictionary();
        return this.dictionaryList;
    }

    /**
     * The table is looked up by tableName, and the query reads doMainNameField from it. Domain
     * names are trimmed. A missing table or no rows gives an empty list.
     */
    private ArrayList<DoMainNameDic> LoadDictionary() {
        ArrayList<DoMainNameDic> domainNameList= new ArrayList<DoMainNameDic>();
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            IDataProvider dataProvider = table.getDataProvider();
            String sql = "SELECT DISTINCT " + doMainNameField + " FROM " + tableName;
            RecordSet rs = dataProvider.rawQuery(sql);
            if (rs != null) {
                if(rs.size() > 0){
                    for (DataRow dataRow : rs.getDataRows()) {
                        String domainName = dataRow.getValue(0).trim();
                        DoMainNameDic dic = new DoMainNameDic(tableName, domainName);
                        domainNameList.add(dic);
                    }
                }
            }
        }
        return domainNameList;
    }



    public int getDictionaryCount() {
        List<DoMainNameDic> dict = getDictionaryList();
        return dict.size();
    }

    public String getDictionarysName() {
        return dictionarysName;
    }

    public void setDictionarysName(String dictionaryName) {
        this.dictionarysName = dictionaryName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setDoMainNameField(String doMainNameField) {
        this.doMainNameField = doMainNameField;
    }

    /**
     * Replaces the domain list with a fresh query result and leaves the dictionary cache
     * untouched.
     */
    public void refreshData() {
        this.dictionaryList = LoadDictionary();
    }

    /**
     * The list must already be loaded, because the dictionary is added to dictionaryList directly.
     */
    public void addDoMainNameDic(DoMainNameDic dic) {
        dictionaryList.add(dic);
    }

    private String getTableNameByTableId(String sCodeTablePK) {
        return null;
    }
}
