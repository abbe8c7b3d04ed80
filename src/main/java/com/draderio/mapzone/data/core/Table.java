/*
 * Wraps one table or layer described by a TableBean and sends its structure lookups and queries to
 * the data provider that DataManager holds for the bean's dataProviderId. Structure comes first
 * from DataManager's cache, then from the meta provider, then from the data provider itself, and
 * most field helpers build on that result. Query methods pass the requested field list through
 * fieldsParser, which adds relation-group fields and the pk_uid and mzguid columns when the table
 * has them. Whether those two columns exist is checked once per instance and then cached.
 * Business-object rules and dictionaries are fetched from DataManager with this table as the key.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;
import android.util.Log;

import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.draderio.mapzone.data.provider.TableBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图层对象
 *
 */
public class Table implements DataTypes {
    /**
     * 图层实体
     */
    public TableBean tableEntity;
    /**
     * 数据集对象
     */
    private IBaseFeatureClass baseFeatureClass;

    /**
     * 将所有树形字段保存成数组
     */
    public String[] treeTableFields;
    /**
     * 将所有代码表字段保存成数组
     */
    public String[] codeTableFields;
    private Map<String, String> fieldMapping = new HashMap<String, String>();

    /**
     * 过滤字段列表
     */
    public String filtrationFieldName = ",PK_UID,MZGUID,JOINID,EXTBLOB,GEOMETRY,MZAREA,MZLENGTH,";
    /**
     * 字段是否存在的状态码
     */
    private final int EXIST_CODE_UNKNOW = 0, EXIST_CODE_Y = 1,
            EXIST_CODE_N = 2;
    /**
     * 当前图层是否存在mzguid字段
     */
    private int fieldMZGUIDExistCode = EXIST_CODE_UNKNOW;
    /**
     * 当前图层是否存在pk_uid字段
     */
    private int fieldPKUIDExistCode = EXIST_CODE_UNKNOW;
    /**
     * Lowercase column names that fieldsParser looks for in the lowercased field list and that the
     * existence checks pass to the provider.
     */
    private final String fieldMZGUIDName = "mzguid", fieldPKUIDName = "pk_uid";
    /**
     * Starts as PK_UID and changes only through setAutoIncrementField with a non-empty name.
     */
    private String autoIncrementField = "PK_UID";

    /**
     * Both field lists are lowercased and split on commas, so treeTableField and codeTableField
     * must be non-null; for example "Code,Name" becomes ["code","name"], and an empty string gives
     * one empty element.
     */
    public Table(TableBean tableEntity) {
        this.tableEntity = tableEntity;

        this.treeTableFields = tableEntity.treeTableField.toLowerCase().split(",");
        this.codeTableFields = tableEntity.codeTableField.toLowerCase().split(",");
    }

    /**
     * 设置数据集
     *
     * @param baseFeatureClass
     */
    public void setFeatureClass(IBaseFeatureClass baseFeatureClass) {
        this.baseFeatureClass = baseFeatureClass;
    }

    /**
     * 获取数据集
     *
     * @return
     */
    public IBaseFeatureClass getBaseFeatureClass() {
        return baseFeatureClass;
    }

    public void registFieldMap(String key, String value) {
        this.fieldMapping.put(key, value);
    }

    /**
     * Delegates to the business object that DataManager associates with this table; the normal
     * query field list below is looked up the same way.
     */
    public String getSimpleQueryField() {
        return DataManager.getInstance().getBusinessObject(this)
                .getSimpleQueryFields();
    }

    public String getNormalQueryField() {
        return DataManager.getInstance().getBusinessObject(this)
                .getNormalQueryFields();
    }

    /**
     * Resolves the structure in three steps, stopping at the first non-null result: DataManager's
     * cache by table name, the meta provider by table id, then the data provider by table name.
     * Structures found in the last two steps are not kept here, so each call repeats the lookup.
     * Returns null only when all three fail.
     */
    public Struct getStructInfo() {
        Struct struct = DataManager.getInstance().getStruct(tableEntity.tableName);
        if (struct == null) {
            struct = getStructInfoInMeta();
            if (struct == null) {
                struct = getStructInfoInternal();
            }
        }
        return struct;
    }

    /**
     * 获取图层结构（从DataProvider中查询）
     *
     * @return
     */
    private Struct getStructInfoInternal() {
        IDataProvider dataProvider = DataManager.getInstance().getDataProvider(tableEntity.dataProviderId);
        if (dataProvider != null) {
            return dataProvider.getStructInfo(tableEntity.tableName);
        }
        return null;
    }

    /**
     * 从元数据库中获取表结构
     *
     * @return
     */
    private Struct getStructInfoInMeta() {
        IDataProvider dataProvider = DataManager.getInstance().getDataProvider(tableEntity.metaProviderId);
        if (dataProvider != null) {
            return dataProvider.getMetaStructInfo(tableEntity.tableId);
        }
        return null;
    }


    /**
     * Uses the table's own provider, with no ordering and a null groupBy.
     */
    public RecordSet Query(String fields, String queryFilters) {
        fields = fieldsParser(fields);
        return DataManager.getInstance().getDataProvider(tableEntity.dataProviderId).query(tableEntity.tableName, fields, queryFilters, "", null);
    }

    /**
     * Same as the query above but runs against a caller-supplied provider instead of the one
     * registered for this table.
     */
    public RecordSet Query(IDataProvider dataProvider, String fields, String queryFilters) {
        fields = fieldsParser(fields);
        return dataProvider.query(tableEntity.tableName, fields, queryFilters, "", null);
    }

    public RecordSet Query(String fields, String queryFilters, String orderBy) {
        fields = fieldsParser(fields);
        return DataManager.getInstance().getDataProvider(tableEntity.dataProviderId).query(tableEntity.tableName, fields, queryFilters, orderBy, null);
    }

    public RecordSet Query(String fields, String queryFilters, String orderBy, String groupBy) {
        fields = fieldsParser(fields);
        return DataManager.getInstance().getDataProvider(tableEntity.dataProviderId).query(tableEntity.tableName, fields, queryFilters, orderBy, groupBy);
    }

    public void delete(String queryFilters) {
    }

    public int QueryRowCount(String queryFilters) {
        // Counts rows with COUNT(1) under the alias "rows" and parses that text with
        // Integer.valueOf; an empty result set yields 0.
        RecordSet rs = DataManager.getInstance().getDataProvider(tableEntity.dataProviderId).query(tableEntity.tableName, "COUNT(1) as rows", queryFilters, "", null);
        return rs.size() > 0 ? Integer.valueOf(rs.get(0).getValue("rows")) : 0;
    }

    private Dictionary QueryFieldDictionaryWithReleation(StructField field, DataRow dataRow) {

        return null;
    }

    /**
     * 分页查询
     *
     * @param fields       字段
     * @param queryFilters 查询条件
     * @param pageSize     分页条数（每页显示多少条）
     * @param pageNum      页码（从0开始）
     * @return
     */
    public RecordSet QueryPage(String fields, String queryFilters, int pageSize, int pageNum) {
        fields = fieldsParser(fields);
        // The LIMIT/OFFSET clause travels in the provider's groupBy argument. Pages are
        // zero-based: pageSize 20 and pageNum 2 give " LIMIT 20 OFFSET 40", which skips the first
        // 40 rows.
        String groupBy = " LIMIT " + pageSize + " OFFSET " + (pageNum * pageSize);
        return DataManager.getInstance().getDataProvider(tableEntity.dataProviderId).query(tableEntity.tableName, fields, queryFilters, "", groupBy);
    }

    /**
     * Relation-group fields are added first, then the text is lowercased; a bare "*" is expanded
     * into the full bracketed column list. pk_uid and mzguid are appended only when they do not
     * already appear as a substring of that list and the table has them. For example, "name" on a
     * table with both columns becomes "name,[pk_uid],[mzguid]".
     */
    public String fieldsParser(String fields) {
        fields = addParentField(tableEntity.tableName, fields);
        String lowerCaseFields = fields.toLowerCase();
        if (fields.equals("*")) {
            lowerCaseFields = getFields();
        }
        if (!lowerCaseFields.contains(fieldPKUIDName) && hasPKUID()) {//SQL语句拼装中查询字段中不包含pk_uid
            lowerCaseFields += ",[" + fieldPKUIDName + "]";
        }
        if (!lowerCaseFields.contains(fieldMZGUIDName) && hasMZGUID()) {
            lowerCaseFields += ",[" + fieldMZGUIDName + "]";
        }
        return lowerCaseFields;
    }

    /**
     * Uses a cached three-state code, so the provider is asked only on the first call per
     * instance. The provider must be a SQLiteDataProvider because of the cast.
     */
    public boolean hasMZGUID() {
        if (fieldMZGUIDExistCode == EXIST_CODE_UNKNOW) {
            boolean have = ((SQLiteDataProvider) DataManager.getInstance().getDataProvider(tableEntity.dataProviderId))
                    .isTablehasField(tableEntity.tableName, fieldMZGUIDName);
            fieldMZGUIDExistCode = have ? EXIST_CODE_Y : EXIST_CODE_N;
        }
        if (fieldMZGUIDExistCode == EXIST_CODE_Y) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks the table up by name through DataManager and returns fields unchanged when the table
     * is unknown, or when fields is empty or "*". Brackets are stripped, and names are uppercased
     * only for the structure lookup and the duplicate check.
     */
    public String addParentField(String tableName, String fields) {
        Table table = DataManager.getInstance().getTable(tableName);
        StructField field;
        HashMap<String, Integer> groupFields;
        HashMap<String, Boolean> fmap;
        if (table == null) {
            return fields;
        }
        if (TextUtils.isEmpty(fields) || fields.equals("*")) {
            return fields;
        }
        fields = fields.replace("[", "").replace("]", "");
        String[] fieldArray = fields.toUpperCase().split(",");
        fmap = arrayToMap(fieldArray);
        // The output starts from the bracket-stripped text in its original case; only missing
        // group fields are appended after it.
        StringBuffer buff = new StringBuffer(fields);
        for (String FieldNames : fieldArray) {
            field = table.getStructField(FieldNames);
            if (field != null) {
                String relateCode = field.getsRelationGroup();
                if (!TextUtils.isEmpty(relateCode)) {
                    int index = field.iRelationIndex;
                    // Finds every field that shares this field's relation group, mapped to its
                    // relation index. Each one whose index is at most the requested field's index
                    // is appended if it is not already present. For example, with group members
                    // A(1), B(2) and C(3), requesting "C" adds A and B. The appended order follows
                    // HashMap iteration, not index order.
                    groupFields = getStructFieldByRelationGroup(table.getStructFields(), relateCode);
                    for (String str : groupFields.keySet()) {
                        if (groupFields.get(str) <= index) {
                            // The duplicate check compares the member's stored sFieldName with
                            // uppercased requested names, so it matches only when stored names are
                            // uppercase.
                            if (!fmap.containsKey(str)) {
                                buff.append(",");
                                buff.append(str);
                                fmap.put(str, true);
                            }
                        }
                    }
                }
            }
        }
        return buff.toString();
    }


    /**
     * Used as a set of names; duplicate entries collapse into one key.
     */
    private static HashMap<String, Boolean> arrayToMap(String[] fieldArray) {
        HashMap<String, Boolean> fmap = new HashMap<String, Boolean>();
        for (String str : fieldArray) {
            fmap.put(str, true);
        }
        return fmap;
    }

    /**
     * Fields with a null or empty group code never match, even if relationGroup is empty.
     */
    private static HashMap<String, Integer> getStructFieldByRelationGroup(ArrayList<StructField> structFields, String relationGroup) {
        HashMap<String, Integer> fmap = new HashMap<String, Integer>();
        for (StructField field : structFields) {
            String grpCode = field.getsRelationGroup();
            if (grpCode != null && grpCode.length() > 0) {
                if (grpCode.equals(relationGroup)) {
                    fmap.put(field.sFieldName, field.iRelationIndex);
                }
            }
        }
        return fmap;
    }

    /**
     * 当前图层是否存在pk_uid字段
     *
     * @return
     */
    public boolean hasPKUID() {
        // Cached exactly like hasMZGUID: one provider call per instance, after which the stored
        // code answers.
        if (fieldPKUIDExistCode == EXIST_CODE_UNKNOW) {
            boolean have = ((SQLiteDataProvider) DataManager.getInstance().getDataProvider(tableEntity.dataProviderId))
                    .isTablehasField(tableEntity.tableName, fieldPKUIDName);
            fieldPKUIDExistCode = have ? EXIST_CODE_Y : EXIST_CODE_N;
        }
        if (fieldPKUIDExistCode == EXIST_CODE_Y) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取表名称
     *
     * @return
     */
    public String getTableName() {
        return tableEntity.tableName;
    }

    /**
     * 获取表ID
     *
     * @return
     */
    public String getTableId() {
        return tableEntity.tableId;
    }

    /**
     * 获取所有的字段列表（放入[]）
     *
     * @return
     */
    public String getFields() {
        // Defaults to wrapping each name in square brackets.
        return getFields(true);
    }

    /**
     * 获取所有的字段列表分隔有逗号
     *
     * @param hasBracket 是否使用[]括起来字段
     * @return
     */
    public String getFields(boolean hasBracket) {
        // Joins the structure's field names in order, for example "[NAME],[CODE]" with brackets or
        // "NAME,CODE" without. A structure with no fields gives "". getStructInfo must not return
        // null here.
        StringBuilder fields = new StringBuilder();
        Struct struct = getStructInfo();
        ArrayList<StructField> fieldCollection = struct.getStructFields();
        for (int i = 0; i < fieldCollection.size(); i++) {
            if (i != 0) {
                fields.append(",");
            }
            if (hasBracket) {
                fields.append("[");
            }
            fields.append(fieldCollection.get(i).sFieldName);
            if (hasBracket) {
                fields.append("]");
            }
        }
        return fields.toString();
    }

    /**
     * 获取字段字典
     *
     * @param fieldName
     * @param dataRow
     * @return
     */
    public Dictionary getFieldDictionary(String fieldName, DataRow dataRow) {
        StructField field;
        Struct struct = getStructInfo();
        // Exactly one related field means a plain field dictionary from DataManager. With more,
        // the first related field and the row go to the relation-aware lookup. An empty list fails
        // at get(0).
        ArrayList<StructField> relateStructField = struct.getRelatedFields(fieldName);
        if (relateStructField.size() == 1) {
            field = relateStructField.get(0);
            return getFieldDictionary(field);
        } else {
            field = relateStructField.get(0);
            return QueryFieldDictionaryWithReleation(field, dataRow);
        }
    }

    /**
     * 获取字段字典
     *
     * @param field
     * @return
     */
    public Dictionary getFieldDictionary(StructField field) {
        return DataManager.getInstance().getDictionary(field);
    }

    @Override
    public String toString() {
        // Shows the alias when it has text and otherwise the raw table name; getTableAliasName
        // applies the same fallback.
        if (TextUtils.isEmpty(tableEntity.tableAliasName)) {
            return tableEntity.tableName;
        }
        return tableEntity.tableAliasName;
    }

    /**
     * 获取一个字段
     *
     * @param fieldName
     * @return
     */
    public StructField getField(String fieldName) {
        return getStructInfo().getStructField(fieldName);
    }

    /**
     * 获取关键字段
     *
     * @return
     */
    public ArrayList<StructField> getKeyFields() {
        return getStructInfo().getKeyFields();
    }

    /**
     * 获取表描述信息
     *
     * @return
     */
    public String getTableAliasName() {
        String desc = tableEntity.tableAliasName;
        if (TextUtils.isEmpty(desc)) {
            desc = tableEntity.tableName;
        }
        return desc;
    }

    /**
     * 获取指定字段
     *
     * @param fieldName 字段名
     * @return 字段对象
     */
    public StructField getStructField(String fieldName) {
        return getStructInfo().getStructField(fieldName);
    }

    /**
     * 获取指定字段
     *
     * @param index 字段序号
     * @return 字段对象
     */
    public StructField getStructField(int index) {
        return getStructInfo().getStructField(index);
    }

    /**
     * 获取结构字段
     *
     * @return
     */
    public ArrayList<StructField> getStructFields() {
        return getStructInfo().getStructFields();
    }

    /**
     * 获取查询表的字段
     *
     * @return
     */
    public ArrayList<StructField> getQueryStructFields() {
        int i;
        ArrayList<StructField> fields = new ArrayList<StructField>();
        ArrayList<StructField> tableFields = getStructInfo().getStructFields();
        int count = tableFields.size();
        // The filter string begins and ends with commas, so the split gives empty elements that no
        // real field name matches. Names are uppercased before comparison; for example, "mzguid"
        // is excluded as "MZGUID".
        List<String> fieldNames = Arrays.asList(filtrationFieldName.split(","));
        for (i = 0; i < count; i++) {
            if (!fieldNames.contains(tableFields.get(i).sFieldName.toUpperCase())) {
                fields.add(tableFields.get(i));
            }
        }
        return fields;
    }

    public ArrayList<StructField> getQuerableStructFields() {
        // The business object decides for each field whether it is queryable; the table's field
        // order is kept.
        BusinessObject blPlugin = DataManager.getInstance().getBusinessObject(this);
        ArrayList<StructField> fields = getStructInfo().getStructFields();
        ArrayList<StructField> tempTablefields = new ArrayList<StructField>();
        for (int i = 0; i < fields.size(); i++) {
            if (blPlugin.isQuerableField(fields.get(i))) {// 可查询的字段
                tempTablefields.add(fields.get(i));
            }
        }
        return tempTablefields;
    }

    /**
     * 获取属性表中字段的个数
     *
     * @return
     */
    public int getFieldCount() {
        return getStructInfo().getFieldCount();
    }

    /**
     * 查询字段的惟一值
     *
     * @param fieldName   字段名称
     * @param queryFilter 查询条件
     * @return
     */
    public ArrayList<String> queryUniqueValues(String fieldName, String queryFilter) {
        return queryUniqueValues(fieldName, queryFilter, true);
    }

    /**
     * 查询字段的惟一值
     *
     * @param fieldName   字段名称
     * @param queryFilter 查询条件
     * @param isMZGuidOrder 是否按该字段升序排序
     * @return
     */
    public ArrayList<String> queryUniqueValues(String fieldName, String queryFilter, boolean isMZGuidOrder) {
        // Builds raw SQL with the field name and filter inserted as given. An empty field name is
        // logged and returns an empty list before any query runs. The table name is bracketed
        // unless it already contains '['. The ordering flag sorts by fieldName itself. Example:
        // fieldName "TYPE" with filter "A=1" gives "SELECT DISTINCT TYPE FROM [t] WHERE A=1 ORDER
        // BY TYPE ASC".
        String sql = "SELECT DISTINCT " + fieldName;
        ArrayList<String> items = new ArrayList<String>();
        if (TextUtils.isEmpty(fieldName)) {
            Log.e("ERROR", "queryUniqueValues(fieldName) error: fieldName = " + fieldName);
            return items;
        }
        String tableNameWithoutBracket = getTableName();
        if (tableNameWithoutBracket.indexOf('[') < 0) {
            tableNameWithoutBracket = "[" + tableNameWithoutBracket + "]";
        }
        sql += " FROM " + tableNameWithoutBracket;
        if (!TextUtils.isEmpty(queryFilter)) {
            sql += " WHERE " + queryFilter;
        }
        if (isMZGuidOrder) {
            sql += " ORDER BY " + fieldName + " ASC";
        }
        RecordSet rs = DataManager.getInstance().getDataProvider(tableEntity.dataProviderId).rawQuery(sql);
        ArrayList<DataRow> rows = rs.getDataRows();
        // Values are read back using fieldName as the column key, so it must match the name of the
        // returned column. Null or empty values are dropped.
        for (DataRow row : rows) {
            if (!TextUtils.isEmpty(row.getValue(fieldName))) {
                items.add(row.getValue(fieldName));
            }
        }
        return items;
    }

    /**
     * 获取字段的惟一值
     *
     * @param fieldName 字段名称
     * @return
     */
    public ArrayList<String> queryUniqueValues(String fieldName) {
        return queryUniqueValues(fieldName, "");
    }

    /**
     * 获取数据提供者
     *
     * @return
     */
    public IDataProvider getDataProvider() {
        return DataManager.getInstance().getDataProvider(tableEntity.dataProviderId);
    }

    /**
     * 表格是否存在
     *
     * @return
     */
    public boolean exists() {
        // Requires the registered provider to be a SQLiteDataProvider because of the cast.
        return ((SQLiteDataProvider) getDataProvider()).isHaveTable(tableEntity.tableName);
    }

    public boolean isFeatureLayer() {
        // Only point, polyline and polygon tables count as feature layers; every other TableType
        // is attribute-only.
        return tableEntity.tableType == TableType.TablePoint
                || tableEntity.tableType == TableType.TablePolyline
                || tableEntity.tableType == TableType.TablePolygon;
    }

    /**
     * 获取自增字段，默认为PK_UID
     */
    public String getAutoIncrementField() {
        return this.autoIncrementField;
    }

    /**
     * A null or empty name is ignored and the current field is kept.
     */
    public void setAutoIncrementField(String fieldName) {
        if (!TextUtils.isEmpty(fieldName)) {
            this.autoIncrementField = fieldName;
        }
    }
}
