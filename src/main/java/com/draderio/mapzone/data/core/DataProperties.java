/*
 * Holds a project's settings, read from the "工程配置" object of a JSON document: the tables open to
 * query, a region relation with its layers, and the names of the incremental and fuzzy-search
 * tables with the fuzzy-search hint and page size. load fills these fields in a fixed order and
 * falls back to DataManager's query tables when no table list is given. Table names are resolved
 * to Table objects through DataManager and compared without regard to case. saveProperties merges
 * only the queryable table names back into the settings file and keeps its other keys.
 */
package com.draderio.mapzone.data.core;

import android.util.Log;

import com.draderio.mapzone.data.bean.RegionLayerBean;
import com.draderio.mapzone.data.bean.RegionRelation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataProperties {
    /* JSONObject key*/
    public static final String JOSNARRAY_QUERYABLETABLES_KEY = "可查询表";
    public static final String UPDATE_TABLE_KEY = "可生成增量表";

    public static final String DEFAULT_QUERYABLETABLES_VALUE = "*";
    public static final String JOSNOBJECT_PROPERTIES_KEY = "工程配置";
    public static final String REGION_RELATION_KEY = "政区关系";
    public static final String REGION_RELATION_BOTTOM_LEVEL_KEY = "政区低级级别";
    public static final String REGION_RELATION_DOMAIN_NAME_KEY = "政区字典域";
    public static final String REGION_RELATION_LAYERS_KEY = "政区图层";
    public static final String REGION_RELATION_LAYER_LEVEL_KEY = "图层级别";
    public static final String REGION_RELATION_LAYER_NAME_KEY = "图层名";
    public static final String REGION_RELATION_LAYER_FIELD_NAME_KEY = "政区字段";
    public static final String REGION_RELATION_TOP_LEVEL_KEY = "政区顶级级别";
    public static final String FUZZY_SEARCH_TABLE = "可模糊查询表";
    public static final String FUZZY_SEARCH_HINT = "模糊查询框提示文字";
    public static final String FUZZY_SEARCH_PAGE_NUM = "模糊查询分页时每页中包含的数量";
    public static final String TABLE_TOOLS = "工具箱配置";
    public static final String CHILDTABLE = "子表配置";
    public static final String SHOW_CHILDTABLE = "是否显示子表";
    public static final String SHOW_CHILDTABLELISTE = "子表列表";
    /**
     * Never null: both constructors create it before anything reads it, and each load clears and
     * refills it rather than replacing it.
     */
    private List<Table> queryableTables;
    private RegionRelation regionRelation;
    private String upDateTable;
    private String fuzzySearchTable;
    private String fuzzySearchHint;
    private String fuzzySearchPageNum;

    private final String TAG = "DataProperties";

    public DataProperties() {
        init();
    }

    public DataProperties(JSONObject json) {
        init();
        // Loading needs the list created by init, since loadQueryableTables clears it first.
        load(json);
    }

    private void init() {
        queryableTables = new ArrayList<>();
    }

    /**
     * Fields are read in this order: queryable tables, region relation, incremental table, then
     * the fuzzy-search values. getString throws when a key is absent, and the catch ends loading
     * there. Fields before the failing key hold new values, while those after it keep what they
     * had. For example, a missing incremental-table key leaves the three fuzzy-search fields
     * untouched.
     */
    public void load(JSONObject jsonObject) {
        try {
            JSONObject properties = null;
            if (null != jsonObject && jsonObject.has(JOSNOBJECT_PROPERTIES_KEY)) {
                properties = jsonObject.getJSONObject(JOSNOBJECT_PROPERTIES_KEY);
            }
            // properties is null here when the document or its settings key is absent, which makes
            // the list fall back to the defaults.
            loadQueryableTables(properties);
            regionRelation = parseRegionRelation(properties);
            //增量表名
            if (properties == null) {
                upDateTable = null;
            } else {
                upDateTable = properties.getString(UPDATE_TABLE_KEY);
            }
            //模糊查询数据表
            if (properties == null) {
                fuzzySearchTable = null;
            } else {
                fuzzySearchTable = properties.getString(FUZZY_SEARCH_TABLE);
                fuzzySearchHint = properties.getString(FUZZY_SEARCH_HINT);
                fuzzySearchPageNum = properties.getString(FUZZY_SEARCH_PAGE_NUM);
            }
        } catch (JSONException e) {
            Log.e(TAG, "加载工程配置失败:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * With no settings object this returns an empty relation rather than null.
     */
    private RegionRelation parseRegionRelation(JSONObject properties) throws JSONException {
        if (properties == null) {
            return new RegionRelation();
        }
        // As in loadQueryableTables, an absent key or a value that is not an object gives an empty
        // relation.
        Object object = properties.opt(REGION_RELATION_KEY);
        if (object == null) {
            return new RegionRelation();
        }
        if (!(object instanceof JSONObject)) {
            return new RegionRelation();
        }
        JSONObject regionRelationObj = (JSONObject) object;
        String domainName = regionRelationObj.optString(REGION_RELATION_DOMAIN_NAME_KEY,
                "");
        // -1 marks a missing or non-numeric level, since optInt returns its default in both cases.
        int topLevel = regionRelationObj.optInt(REGION_RELATION_TOP_LEVEL_KEY, -1);
        int bottomLevel = regionRelationObj.optInt(REGION_RELATION_BOTTOM_LEVEL_KEY, -1);
        List<RegionLayerBean> layers = getRelationLayers(regionRelationObj);
        return new RegionRelation(domainName, topLevel,
                bottomLevel, layers);
    }

    /**
     * Builds one bean for each element of the layers array. get throws when the layers key is
     * absent, and that exception propagates up to load. A value that is not an array yields an
     * empty list, while an array element that is not an object makes getJSONObject throw.
     */
    private List<RegionLayerBean> getRelationLayers(JSONObject regionRelationObj)
            throws JSONException {
        List<RegionLayerBean> layers = new ArrayList<>();
        Object layersObj = regionRelationObj.get(REGION_RELATION_LAYERS_KEY);
        if (layersObj instanceof JSONArray) {
            JSONArray layersArray = (JSONArray) layersObj;
            int count = layersArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject layerObj = layersArray
                        .getJSONObject(i);
                // A missing name or field gives an empty string, and a missing level gives -1.
                String layerName = layerObj.optString(REGION_RELATION_LAYER_NAME_KEY, "");
                int level = layerObj.optInt(REGION_RELATION_LAYER_LEVEL_KEY, -1);
                String fieldName = layerObj.optString(REGION_RELATION_LAYER_FIELD_NAME_KEY,
                        "");
                RegionLayerBean regionLayer =
                        new RegionLayerBean(layerName, level, fieldName);
                layers.add(regionLayer);
            }
        }
        return layers;
    }

    private void loadQueryableTables(JSONObject jsonObject)
            throws JSONException {
        // Cleared first so that a reload replaces the earlier list rather than extending it.
        queryableTables.clear();
        if (null == jsonObject) {
            addDefaultQueryableTables();
            return;
        }
        // An absent key, or a value that is not an array, uses the defaults.
        Object queryabletables = jsonObject.opt(JOSNARRAY_QUERYABLETABLES_KEY);
        if (queryabletables == null || !(queryabletables instanceof JSONArray)) {
            addDefaultQueryableTables();
            return;
        }
        JSONArray arrayQueryableTables = (JSONArray) queryabletables;
        if (null != arrayQueryableTables) {
            int size = arrayQueryableTables.length();
            for (int i = 0; i < size; i++) {
                // addQueryableTable drops names unknown to DataManager and names already listed
                // (ignoring case), so ["A", "a", "missing"] yields at most one table.
                addQueryableTable(arrayQueryableTables.getString(i));
            }
        }
    }

    /**
     * 当在配置文件中没有找到查询表时，添加默认的可查询表
     */
    private void addDefaultQueryableTables() {
        // Used whenever the settings give no usable table list; the tables come from DataManager's
        // getQueryTables called with true.
        queryableTables
                .addAll(DataManager.getInstance().getQueryTables(true));
    }

    /**
     * Returns 0 on success, 1 when a JSON step fails and 2 when reading or writing the file fails.
     * Only the queryable table names and the version number are written. Other keys already in the
     * file are kept, because prepareSave starts from its parsed content.
     */
    public int saveProperties(String propertiesFilePath) {
        File propertiesFile = new File(propertiesFilePath);
        int relust = 1;
        try {
            JSONObject[] jsonObjs = prepareSave(propertiesFile);
            JSONObject fileData = jsonObjs[0];
            JSONObject jsonObject = jsonObjs[1];
            //保存可查询表
            jsonObject.put(DataProperties.JOSNARRAY_QUERYABLETABLES_KEY,
                    queryableTablesToJSONArray());
            fileData.put("version", 21);
            StructProperties.writeFile(propertiesFile, fileData);
            relust = 0;
        } catch (JSONException e) {
            Log.e(TAG, "保存工程配置失败:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "保存工程配置失败:" + e.getMessage());
            e.printStackTrace();
            relust = 2;
        }
        return relust;
    }

    /**
     * Returns a pair: index 0 is the whole file document and index 1 is the settings object held
     * inside it. A missing file is created empty and given a fresh settings object. An existing
     * file must hold valid JSON, or the JSONObject constructor throws and saveProperties returns
     * 1.
     */
    private JSONObject[] prepareSave(File propertiesFile) throws IOException, JSONException {
        JSONObject fileData = null;
        JSONObject jsonObject = null;
        if (!propertiesFile.exists()) {
            propertiesFile.createNewFile();
            fileData = new JSONObject();
            jsonObject = new JSONObject();
            //把properties修改同步到fileData当中
            fileData.put(JOSNOBJECT_PROPERTIES_KEY, jsonObject);
        } else {
            String data = StructProperties.readFile(propertiesFile);
            fileData = new JSONObject(data);
            if (fileData.has(JOSNOBJECT_PROPERTIES_KEY)) {
                jsonObject = fileData
                        .getJSONObject(JOSNOBJECT_PROPERTIES_KEY);
            } else {
                jsonObject = new JSONObject();
                //把properties修改同步到fileData当中
                fileData.put(JOSNOBJECT_PROPERTIES_KEY, jsonObject);
            }
        }
        JSONObject[] jsonObjs = {fileData, jsonObject};
        return jsonObjs;
    }

    /**
     * Only names are stored, so loading them back goes through a DataManager lookup again.
     */
    private JSONArray queryableTablesToJSONArray() {
        JSONArray jsonArray = new JSONArray();
        for (Table table : queryableTables) {
            jsonArray.put(table.getTableName());
        }
        return jsonArray;
    }

    /**
     * 将指定的表设置为可查询表
     *
     * @param tableName 表名
     * @return 是否设置可查询表成功
     */
    public boolean addQueryableTable(String tableName) {
        // Returns false when DataManager has no such table, or when a table of the same name,
        // ignoring case, is already listed.
        Table table = DataManager.getInstance().getTable(tableName);
        if (table != null && !isQueryableTable(tableName)) {
            queryableTables.add(table);
            return true;
        }
        return false;
    }

    /**
     * Adds without the lookup or duplicate check of the name-based overload.
     */
    public void addQueryableTable(Table table) {
        queryableTables.add(table);
    }

    /**
     * 将指定名称的表，从可查询表中移除
     *
     * @param tableName 表名
     */
    public void removeQueryableTable(String tableName) {
        // Removes only the first case-insensitive match. Leaving the loop right after remove stops
        // the iterator from advancing over a modified list, which would throw
        // ConcurrentModificationException.
        for (Table table : queryableTables) {
            if (tableName.equalsIgnoreCase(table.getTableName())) {
                queryableTables.remove(table);
                break;
            }
        }
    }

    /**
     * 获取可查询表
     *
     * @return list集合
     */
    public List<Table> getQueryableTables() {
        // Returns the live list, so changes made by callers affect this object and what
        // saveProperties writes.
        return queryableTables;
    }

    /***
     * 判断指定表是否为可查询表
     *
     * @param tableName 图层表名称
     * @return true可查询
     */
    public boolean isQueryableTable(String tableName) {
        if (queryableTables.isEmpty()) {
            return false;
        }
        for (Table queryTable : queryableTables) {
            // Matching ignores case, so "Roads" and "ROADS" count as the same table.
            if (tableName.equalsIgnoreCase(queryTable
                    .getTableName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断表是否可查询
     *
     * @param table 表
     * @return true可查询
     */
    public boolean isQueryableTable(Table table) {
        // Compares by table name only, not by object identity.
        return isQueryableTable(table.getTableName());
    }

    /**
     * Stays null until a load completes parseRegionRelation; the no-argument constructor leaves it
     * unset.
     */
    public RegionRelation getRegionRelation() {
        return regionRelation;
    }



    /**
     * 设置政区关系
     */
    public void setRegionRelation(RegionRelation regionRelation) {
        this.regionRelation = regionRelation;
    }

    /**
     * 返回增量数据表名
     *
     * @return 增量表名
     */
    public String getUpDateTable() {
        // Null when the settings object was absent on the last load.
        return upDateTable;
    }

    /**
     * 返回可模糊查询表名
     *
     * @return 表名
     */
    public String getFuzzySearchTable() {
        return fuzzySearchTable;
    }

    /**
     * Read together with the fuzzy-search table, and only when the settings object is present.
     */
    public String getFuzzySearchHint() {
        return fuzzySearchHint;
    }

    /**
     * Kept as the string from the settings and not parsed into a number.
     */
    public String getFuzzySearchPageNum() {
        return fuzzySearchPageNum;
    }
}
