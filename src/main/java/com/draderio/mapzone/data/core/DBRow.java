/*
 * Represents one table row whose values live in a JSONObject keyed by lowercased field names, with
 * a row state (new, in editing, saved, deleted) that setValue, setGeometry, save and deleteInDB
 * move between. Field metadata, dictionaries, business objects and data providers are all fetched
 * through the DataManager singleton using the table name. Values can be read by name or by
 * position; positions come from the fieldsIndexs map when one is set, and otherwise from the JSON
 * key iteration order. save writes through the table's data provider and then keeps a clone as the
 * source row. getValueName turns stored codes into dictionary names, including cascaded
 * dictionaries for related fields and compound tree-category values.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DBRow extends DataRow implements DataTypes  {

    /**
     * In a tree-category value, ":" separates entries and "_" separates each entry's prefix from
     * its dictionary code.
     */
    private static final String TREE_CATEGORY_SPLIT = ":";
    private static final String TREE_CATEGORY_RATIO_SPLIT = "_";

    private JSONObject rowData;
    private DataRowState rowState;
    private String tableName;
    private DBRow sourceDataRow;
    private Object geometry;
    private boolean geometryIsChanged = false;
    /**
     * Maps a column position to a field name; when it is null, positions follow the JSON key order
     * instead.
     */
    private Map<Integer, String> fieldsIndexs;
    private Object tag;



    public void setRowState(DataRowState state) {
        rowState = state;
    }

    public DataRowState getRowState() {
        return rowState;
    }

    public JSONObject getJSON() {
        return rowData;
    }

    public void setJSON(JSONObject value) {
        rowData = value;
    }

    @Override
    public String getValueName(int iIndex) {
        return getValueName(getValue(iIndex), getFieldName(iIndex));
    }

    @Override
    public String getValueName(String fieldName) {
        return getValueName(getValue(fieldName), fieldName);
    }

    @Override
    public String getValueName(String value, String fieldName) {
        // An empty value, or a table that DataManager cannot resolve, gives "" rather than the raw
        // value.
        if (TextUtils.isEmpty(value)) return "";

        if (getTable() == null)
            return "";

        StructField field = getTable().getStructField(fieldName);
        // A code found in the field's dictionary returns the item name; a code that is not found
        // falls through and may be returned unchanged.
        if (field != null && field.hasDictionary()) {
            Dictionary dic = getDictionary(field);
            DictionaryItem item = dic.find(value);
            if (item != null) {
                return item.name;
            }
        }
        // Tree-category values are rebuilt from their parts. For example, "30_01:70_02", with 01
        // and 02 found in the dictionary as Pine and Oak, becomes "30Pine70Oak". Parts with no
        // code after "_", or with a code that is not found, are dropped.
        if (field != null && field.dataType == FieldType.FIELD_TYPE_TREE_CATEGORY) {
            if (value.equals("")) return value;
            // A value with neither separator is a single plain code and is returned as it is.
            if(!value.contains(TREE_CATEGORY_SPLIT) && !value.contains(TREE_CATEGORY_RATIO_SPLIT)){
                return value ;
            }
            String[] categories = value.split(TREE_CATEGORY_SPLIT);
            if (categories.length == 0) return value;
            StringBuffer sbcategory = new StringBuffer();
            Dictionary dic = getDictionary(field);
            for (int i = 0; i < categories.length; i++) {
                String[] s =categories[i].split(TREE_CATEGORY_RATIO_SPLIT);
                if(s.length > 1 && !s[1].isEmpty()) {
                    DictionaryItem item = dic.find(s[1]);
                    if (item != null) {
                        sbcategory.append(s[0]);
                        sbcategory.append(item.name);
                    }
                }
            }
            value = sbcategory.toString();
        }
        return value;
    }

    private Table getTable() {
        // The table is resolved again by name on each call and can be null if DataManager does not
        // know it.
        return DataManager.getInstance().getTable(tableName);
    }

    public DBRow(String tableName) {
        super(tableName);
        this.tableName = tableName;
        this.rowData = super.getJSON();
    }

    public DBRow(String tableName, Map<Integer, String> fieldsIndex) {
        super(tableName, fieldsIndex);
        this.tableName = tableName;
        this.fieldsIndexs = fieldsIndex;
        this.rowData = super.getJSON();
    }

    public DBRow(String tableName, Map<Integer,
            String> fieldsIndex, JSONObject rowData) {
        super(tableName, fieldsIndex, rowData);
        this.tableName = tableName;
        this.fieldsIndexs = fieldsIndex;
        this.rowData = rowData;
    }

    public void setFieldsIndex(Map<Integer, String> fieldsIndex) {
        fieldsIndexs = fieldsIndex;
    }

    public String getFieldName(int iIndex) {
        if (fieldsIndexs == null) {
            // With no index map, the method counts along the JSON keys; an index at or beyond the
            // key count gives "".
            if (iIndex < rowData.length()) {
                int countF = 0;
                Iterator<String> iter = rowData.keys();
                while (iter.hasNext()) {
                    String key = iter.next().toString();
                    if (countF == iIndex) {
                        return key;
                    }
                    countF++;
                }
            }
            return "";
        } else {
            if (!fieldsIndexs.containsKey(iIndex)) return "";
            else
                return fieldsIndexs.get(iIndex);
        }

    }

    public String getValue(String sFieldName) {
        // The name is lowercased to match how setValue stores keys; a missing key raises
        // JSONException, which is caught so that "" is returned.
        String fieldName = sFieldName.toLowerCase();
        try {
            return rowData.getString(fieldName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getValueFormatted(String sFieldName) {

        try {
            String fieldName = sFieldName.toLowerCase();
            String value = rowData.getString(fieldName);
            StructField field = getTable().getStructField(fieldName);
            // Only numeric fields go through the field's formatter; other values come back
            // unchanged.
            if (field != null && field.isNumberField())
                return field.getFormatValue(value);
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getValueFormatted(String sFieldName, String value) {
        String fieldName = sFieldName.toLowerCase();
        StructField field = getTable().getStructField(fieldName);
        if (field != null && field.isNumberField())
            return field.getFormatValue(value);
        return value;
    }

    @Override
    public double getDoubleValue(String sFieldName) {
        String str = getValue(sFieldName);
        double rz = 0.0;
        try {
            // An empty or unparsable value, for example "abc", leaves the result at 0.0.
            rz = Double.valueOf(str);
        } catch (Exception e) {
        }
        return rz;
    }

    @Override
    public double getDoubleValue(int iIndex) {
        String str = getValue(iIndex);
        double rz = 0.0;
        try {
            rz = Double.valueOf(str);
        } catch (Exception e) {
        }

        return rz;
    }

    @Override
    public int getIntValue(String sFieldName) {
        String str = getValue(sFieldName);
        int rz = 0;
        try {
            // Integer.valueOf rejects decimals, so a stored "3.5" reads as 0, just like an empty
            // value.
            rz = Integer.valueOf(str);
        } catch (Exception e) {
        }
        return rz;
    }

    @Override
    public int getIntValue(int iIndex) {
        String str = getValue(iIndex);
        int rz = 0;
        try {
            rz = Integer.valueOf(str);
        } catch (Exception e) {
        }

        return rz;
    }

    @Override
    public String getValueWithCommas(String sFieldName) {
        try {
            // Unlike getValue, this also trims the name before the lookup.
            String fieldName = sFieldName.toLowerCase().trim();
            String value = rowData.getString(fieldName);

            Table tab = DataManager.getInstance().getTable(tableName);
            StructField field = tab.getField(fieldName);
            // Text values are quoted for SQL with inner quotes doubled, so O'Neil becomes
            // 'O''Neil'; an empty numeric value becomes "0"; everything else is returned unquoted.
            if (field.isTextField()) return "'" + value.replace("'", "''") + "'";
            else if (field.isNumberField() && value.isEmpty())
                return "0";
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getValue(int iIndex) {
        try {
            // Positions are resolved the same way as in getFieldName, then the value is read under
            // the lowercased name.
            if (fieldsIndexs == null) {
                if (iIndex < rowData.length()) {
                    int countF = 0;
                    Iterator<String> iter = rowData.keys();
                    while (iter.hasNext()) {
                        String key = iter.next().toString();
                        if (countF == iIndex) {
                            return rowData.getString(key);
                        }
                        countF++;
                    }
                }
                return "";
            } else {
                if (!fieldsIndexs.containsKey(iIndex)) return "";
                else {
                    String sName = fieldsIndexs.get(iIndex);
                    return rowData.getString(sName.toLowerCase());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean setValue(String sFieldName, String sValue) {
        try {
            String sKey = sFieldName.toLowerCase();
            StructField field = this.getTable().getStructField(sKey);
            String sTmpValue = sValue;
            // Numeric values are normalised by the field's formatter before storing, so a later
            // read returns the formatted form.
            if (field != null && field.isNumberField())
                sTmpValue = field.getFormatValue(sTmpValue);
            rowData.put(sKey, sTmpValue);

            // The state is updated first so that an auto-save sees the row as edited; the save
            // result is ignored, and true is returned either way.
            updateRowStateWhenSetValue();
            if (DataManager.getInstance().isEditAutoSave()) {
                this.save();
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void updateRowStateWhenSetValue() {
        // Only a saved row, or any state not listed, becomes in-editing; new, in-editing and
        // deleted rows keep their state.
        switch (rowState) {
            case DataRowNew:
            case DataRowInEditing:
            case DataRowDeleted:
                break;
            case DataRowSaved:
                setRowState(DataRowState.DataRowInEditing);
                break;
            default:
                setRowState(DataRowState.DataRowInEditing);
                break;
        }
    }

    public int getFieldCount() {
        // When an index map is set, the count comes from the map, not from the number of JSON
        // keys.
        if (fieldsIndexs != null) {
            return fieldsIndexs.size();
        } else
            return rowData.length();
    }

    @Override
    public boolean save() {
        // Every exit returns true, so callers cannot tell a skipped save from a real write.
        if (!isEdited()) return true;
        // A new row whose values are all "" or "0" is not written unless its geometry changed.
        if (isNewDataRowButEmpty() && !isGeometryChanged()) {
            return true;
        }
        Table table = DataManager.getInstance().getTable(tableName);
        // A row that the table's business object rejects is skipped silently.
        if (!DataManager.getInstance().getBusinessObject(table).isValidDataRow(this))
            return true;

        // The provider is chosen by the table entity's dataProviderId; a null where clause is
        // passed.
        DataManager.getInstance().getDataProvider(this
                .getTable().tableEntity.dataProviderId).saveRow(tableName, this, null);
        this.updateRowStateAfterSaved();

        return true;
    }

    @Override
    public boolean isGeometryChanged() {
        return geometryIsChanged;
    }

    @Override
    public boolean save(String sWhere) {
        if (!isEdited()) return true;
        // Unlike save(), an all-empty row is skipped here even if its geometry changed.
        if (isNewDataRowButEmpty())
            return true;
        Table table = DataManager.getInstance().getTable(tableName);
        if (!DataManager.getInstance().getBusinessObject(table).isValidDataRow(this))
            return true;

        DataManager.getInstance().getDataProvider(this
                .getTable().tableEntity.dataProviderId).saveRow(tableName, this, sWhere);
        this.updateRowStateAfterSaved();
        return true;
    }

    private void updateRowStateAfterSaved() {
        // New and in-editing rows become saved; the saved, new and in-editing cases each store a
        // fresh clone as the source. A deleted row is left as it is.
        switch (rowState) {
            case DataRowNew:
                this.setRowState(DataRowState.DataRowSaved);
                this.setSource(this.cloneThis());
                break;
            case DataRowSaved:
                this.setSource(this.cloneThis());
                break;
            case DataRowInEditing:
                this.setRowState(DataRowState.DataRowSaved);
                this.setSource(this.cloneThis());
                break;
            default:
                break;
        }
    }

    @Override
    public DBRow cloneThis() {
        // The clone gets its own copy of the JSON data through copyData but shares the same
        // fieldsIndexs map.
        DBRow row = new DBRow(tableName, fieldsIndexs);
        row.copyData(this);
        return row;
    }

    public boolean isEdited() {
        // Every state except saved counts as edited, including deleted and new.
        if (rowState == DataRowState.DataRowSaved)
            return false;
        return true;
    }

    /***
     * 检查是否已经修改：所有的值是否为空值，或者为“”或者“0”
     */
    private boolean isNewDataRowButEmpty() {
        try {
            Iterator<String> iter = rowData.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String v = rowData.getString(key);
                // "0" counts as empty here; a JSON read error also leaves the row treated as
                // empty.
                if (!v.isEmpty() && !v.equals("0"))
                    return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String getfieldName(int iIndex) {
        // This always uses the JSON key order and ignores fieldsIndexs; it returns null, not "",
        // when the index is out of range.
        Iterator<String> iter = rowData.keys();
        int i = 0;
        while (iter.hasNext()) {
            String key = iter.next();
            if (i == iIndex)
                return key;
            i++;
        }
        return null;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public void copyData(DBRow source) {
        // The data is deep-copied by serialising and reparsing it; a parse failure leaves rowData
        // null. The state is copied, and the index map is shared.
        String s = source.rowData.toString();
        JSONObject j = null;
        try {
            j = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.rowData = j;
        this.rowState = source.rowState;
        this.fieldsIndexs = source.fieldsIndexs;
    }

    public int getFieldIndex(String sFieldName) {
        String s = sFieldName.toLowerCase();
        // The name comparison ignores case either way; -1 means the field was not found.
        if (fieldsIndexs == null) {
            int c = 0;
            Iterator<String> iter = rowData.keys();
            while (iter.hasNext()) {
                String sF = iter.next().toString();
                if (sF.toLowerCase().equals(s))
                    return c;
                c++;
            }
        } else {
            for (Map.Entry<Integer, String> e : fieldsIndexs.entrySet()) {
                String v = e.getValue();
                if (v.toLowerCase().equals(s))
                    return e.getKey();
            }
        }

        return -1;
    }


    public String getKeySql() {
        StringBuilder sbSql = new StringBuilder();
        Table table = DataManager.getInstance().getTable(tableName);
        // The primary key setting is a comma-separated list, and each key is rendered through
        // getValueWithCommas. For example, keys "pk_uid,code" give pk_uid=5 and code='A1'.
        String sPrimarykeys = DataManager.getInstance().getBusinessObject(table).
                getPrimaryKey().toLowerCase();
        String[] sPrimarykeyArray = sPrimarykeys.split(",");
        for (int i = 0; i < sPrimarykeyArray.length; i++) {
            if (i > 0)
                sbSql.append(" and ");
            sbSql.append(sPrimarykeyArray[i] + "=" + this.getValueWithCommas(sPrimarykeyArray[i]));
        }
        return sbSql.toString();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    private boolean deleteInDBWhenSetKeyNull(String sFieldName, String sValue) {
        String sPrimarykeys = DataManager.getInstance().getBusinessObject(this).
                getPrimaryKey();
        if (sPrimarykeys.isEmpty())
            return false;

        String[] sPrimarykeyArray = sPrimarykeys.split(",");
        for (int i = 0; i < sPrimarykeyArray.length; i++) {
            // Only a stored row, one that is saved or in editing, is deleted from the provider
            // when one of its key fields matches; it then becomes new again.
            if (sPrimarykeyArray[i].toLowerCase().equals(sFieldName.toLowerCase())
                    && (rowState == DataRowState.DataRowSaved
                    || rowState == DataRowState.DataRowInEditing)) {

                DataManager.getInstance().getDataProvider(this
                        .getTable().tableEntity.dataProviderId).deleteRow(tableName, this);
                this.rowState = DataRowState.DataRowNew;
                return true;
            }
        }
        return false;
    }

    public DBRow getSource() {
        return sourceDataRow;
    }

    public void setSource(DBRow source) {
        sourceDataRow = source;
    }

    public boolean isKeyField(String sFieldName) {
        String sPrimarykeys = DataManager.getInstance().getBusinessObject(this)
                .getPrimaryKey();

        // An empty primary key setting means no field counts as a key.
        if (sPrimarykeys.isEmpty())
            return false;

        String[] sPrimarykeyArray = sPrimarykeys.split(",");
        for (int i = 0; i < sPrimarykeyArray.length; i++) {
            if (sPrimarykeyArray[i].toLowerCase().equals(sFieldName.toLowerCase()
            ))
                return true;
        }
        return false;

    }

    @Override
    public boolean deleteInDB() {
        // Only saved or in-editing rows are sent to deleteRow. Afterwards the row is new with no
        // source, so a later save writes it again.
        if (rowState == DataRowState.DataRowSaved
                || rowState == DataRowState.DataRowInEditing) {
            DataManager.getInstance().getDataProvider(this
                    .getTable().tableEntity.dataProviderId).deleteRow(tableName, this);
            this.rowState = DataRowState.DataRowNew;
            this.setSource(null);
            return true;
        }
        return false;
    }

    public Object getGeometry() {
        // A geometry already held is returned; otherwise it is loaded through the table's feature
        // class by id and marked unchanged.
        if (geometry != null)
            return geometry;

        if (!this.getId().equals("")) {
            Table table = DataManager.getInstance().getTable(tableName);
            IBaseFeatureClass fc = table.getBaseFeatureClass();
            if (fc != null) {
                this.geometry = fc.getGeometry(this.getId());
                geometryIsChanged = false;
                return this.geometry;
            }
        }
        return null;
    }

    public String getId() {
        // The id is the PK_UID value, read under the lowercased key pk_uid; a missing key gives
        // "", and then getGeometry skips loading.
        return this.getValue("PK_UID");
    }

    @Override
    public void setGeometry(Object g) {
        // A non-null geometry marks the row edited and the geometry changed; clearing it resets
        // the flag but does not change the row state.
        if (g != null) {
            this.geometry = g;
            this.updateRowStateWhenSetValue();
            this.geometryIsChanged = true;
        } else {
            this.geometry = null;
            geometryIsChanged = false;
        }
    }

    ////自定义过滤条件
    public Dictionary getDictionary(StructField field) {
        DataManager dataManager = DataManager.getInstance();
        // A field with no relation group gets its own dictionary, filtered by the business
        // object's custom filter.
        if (TextUtils.isEmpty(field.sRelationGroup)) {
            return dataManager.getDictionary(field,
                    DataManager.getInstance().getBusinessObject(this).customDictionaryFilter(field));
        }

        Table table = dataManager.getTableByName(tableName);
        ArrayList<StructField> fields = table.getStructFields();
        List<StructField> relations = new ArrayList<StructField>();
        //相关field
        for (StructField sField : fields) {
            // This collects every field in the same relation group, including the requested field
            // itself.
            if (sField.sRelationGroup.equals(field.sRelationGroup)) {
                relations.add(sField);
            }
        }
        //按照关联序号进行排序
        Collections.sort(relations, new Comparator<StructField>() {
            @Override
            public int compare(StructField o1, StructField o2) {
                return o1.iRelationIndex > o2.iRelationIndex ? 1
                        : (o1.iRelationIndex == o2.iRelationIndex ? 0 : -1);
            }
        });
        // The code table of the first related field must exist and have treeTableField set;
        // otherwise an empty dictionary is returned.
        table = dataManager.getTableByID(relations.get(0).sCodeTablePK);
        if (table == null)
            return new Dictionary("", "");
        if (TextUtils.isEmpty(table.tableEntity.treeTableField)) {
            return new Dictionary("", "");
        }

        // The second comma-separated entry of treeTableField is used as the column in the filter
        // built below.
        String fieldPid = table.tableEntity.treeTableField.split(",")[1];
        Dictionary dic;
        String sFilter = "";
        // This walks the chain in order, filtering each dictionary by the LID of the item chosen
        // in the field before it. For example, for fields A, B and C with C requested, A is
        // unfiltered, A's stored value selects an item, B is filtered by that LID, and C by B's
        // item. A stored value that is not found in its dictionary ends the walk with an empty
        // dictionary.
        for (int i = 0; i < relations.size(); i++) {
            dic = dataManager.getDictionary(relations.get(i), sFilter);
            if (relations.get(i).sFieldName.equalsIgnoreCase(field.sFieldName) || i == relations.size() - 1) {
                return dic;
            }
            DictionaryItem item = dic.find(getValue(relations.get(i).sFieldName));
            if (item == null) return new Dictionary("", "");
            sFilter = fieldPid + "=" + item.getLID();
        }
        return new Dictionary("", "");
    }

    @Override
    public List<BusinessAction> getActionList() {
        // The action list comes entirely from the row's business object.
        return DataManager.getInstance().getBusinessObject(this).getActionList();
    }

    @Override
    public void setGeometryChanged(boolean b) {
        // This sets the flag directly and, unlike setGeometry, does not change the row state.
        this.geometryIsChanged = b;
    }
}
