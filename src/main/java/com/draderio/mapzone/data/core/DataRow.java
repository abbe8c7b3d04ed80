/*
 * Holds one record of an attribute table as a JSONObject keyed by lower-case field names, and
 * tracks whether that record is new, saved, being edited or deleted. Setters mark a saved row as
 * being edited, and may save at once when the data manager enables edit autosave. save() checks
 * the row with the table's BusinessObject, hands it to the table's data provider, then marks it
 * saved and keeps a copy in sourceDataRow. Display text, SQL key filters and cascading
 * dictionaries are built from the table's StructField metadata, fetched through the DataManager
 * singleton on each call.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 属性表的数据行
 * 数据行的增删改状态有自动维护。
 * */
public class DataRow implements DataTypes {
    /**
     * Separates the ratio from the code inside one tree-category entry, e.g. "3_01" is ratio "3"
     * and code "01".
     */
    private static final String TREE_CATEGORY_RATIO_SPLIT = "_";

    /**
     * Separates tree-category entries, e.g. "3_01:7_02" holds two entries.
     */
    private static final String TREE_CATEGORY_SPLIT = ":";
    private String tableName;//表名

    /**
     * Field values keyed by lower-case field name; every reader and writer lower-cases the name
     * before the lookup.
     */
    private JSONObject rowData;
    /**
     * Maps a column position to a field name; when null, positions follow the iteration order of
     * rowData's keys instead.
     */
    private Map<Integer, String> fieldsIndexs;
    /**
     * Drives isEdited() and save(): only DataRowSaved counts as unchanged.
     */
    private DataRowState rowState;

    private DataRow sourceDataRow;//增量法作数据恢复用。保存后，自动更新为当前行的副本

    private Object geometry;
    /**
     * Loaded once by getAutoIncrementField(); "PK_UID" is used when the table cannot be found.
     */
    private String autoIncrementField;//表的自增字段，空值，则自动获取
    /**
     * Set by setGeometry() so that save() still writes a row whose attributes are all empty or
     * "0".
     */
    private boolean geometryIsChanged = false;

    /**
     * Opaque value kept for the caller; this class never reads it.
     */
    private Object tag;//可作为图标的样式返回

    /**
     * A row built here starts as DataRowNew, so its first save goes through the insert path of
     * updateRowStateAfterSaved().
     */
    public DataRow(String tableName) {
        super();
        this.tableName = tableName;
        this.rowData = new JSONObject();
        this.setRowState(DataTypes.DataRowState.DataRowNew);
    }

    public DataRow(String tableName, Map<Integer, String> fieldsIndexs) {
        super();
        this.tableName = tableName;
        this.fieldsIndexs = fieldsIndexs;
        this.rowData = new JSONObject();
        this.setRowState(DataTypes.DataRowState.DataRowNew);
    }

    /** 不建议直接使用，用于数据层接口内赋值 **/
    public DataRow(String tableName, Map<Integer, String> fieldsIndexs, JSONObject rowData) {
        // The JSONObject passed in is stored as given, not copied, and the row starts as
        // DataRowSaved, so nothing is written until a value changes.
        super();
        this.tableName = tableName;
        this.fieldsIndexs = fieldsIndexs;
        this.rowData = rowData;
        //这里表明从表中取过来的，默认Field小写
        this.setRowState(DataTypes.DataRowState.DataRowSaved);
    }

    public void setRowState(DataTypes.DataRowState rowState) {
        this.rowState = rowState;
    }

    public DataTypes.DataRowState getRowState() {
        return rowState;
    }

    /**
     * Returns the live object; edits made through it skip setValue(), so the row state does not
     * change and autosave does not run.
     */
    public JSONObject getJSON() {
        return this.rowData;
    }

    public void setJSON(JSONObject rwoData) {
        this.rowData = rwoData;
    }

    /**
     * Resolves the field name at position i, then maps its value to display text through
     * getValueName(String, String).
     */
    public String getValueName(int i) {
        String sValue = getValue(i);
        String sFieldName = getFieldName(i);
        return getValueName(sValue, sFieldName);
    }

    public String getValueName(String sFieldName) {
        String sValue = getValue(sFieldName);
        return getValueName(sValue, sFieldName);
    }

    /**
     * Turns a stored code into display text. An empty value gives ""; an unknown field or a code
     * missing from its dictionary returns the raw value. For a tree-category value "3_01:7_02",
     * where 01 names Pine and 02 names Oak, each entry is split on "_" and its ratio is put before
     * the item name, giving "3Pine7Oak". Entries whose code is not found are dropped. Any
     * exception is printed and the value as it stood is returned.
     */
    public String getValueName(String sValue, String sFieldName) {
        try {
            if (TextUtils.isEmpty(sValue))
                return "";

            StructField filed = getStructFiled(sFieldName);
            if (filed == null) {
                return sValue;
            }

            //代码列 则优先取字典表
            if (filed.hasDictionary()) {
                Dictionary dic = getDictionary(filed);
                DictionaryItem item = dic.find(sValue);
                if (item != null)
                    sValue = item.name;
            } else if (filed.dataType == FieldType.FIELD_TYPE_TREE_CATEGORY) {
                // A value with neither separator is a plain code and is shown unchanged.
                if (!sValue.contains(TREE_CATEGORY_SPLIT) && !sValue.contains(TREE_CATEGORY_RATIO_SPLIT))
                    return sValue;
                String[] treeCategoryListTemp = sValue.split(TREE_CATEGORY_SPLIT);
                if (treeCategoryListTemp.length == 0) return sValue;
                StringBuilder sBuilder = new StringBuilder();
                Dictionary dic = getDictionary(filed);
                for (int i = 0; i < treeCategoryListTemp.length; i++) {
                    String stemp = treeCategoryListTemp[i];
                    String[] treeCategoryTemp = stemp.split(TREE_CATEGORY_RATIO_SPLIT);
                    if (treeCategoryTemp[1].isEmpty()) continue;
                    DictionaryItem item = dic.find(treeCategoryTemp[1]);
                    if (null != item) {
                        sBuilder.append(treeCategoryTemp[0]);
                        sBuilder.append(item.name);
                    }
                }
                sValue = sBuilder.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sValue;
    }

    private Table getTable() {
        return DataManager.getInstance().getTable(tableName);
    }

    /**
     * With a column map, the name comes from the map, or "" when the position is not mapped.
     * Without one, the method walks the JSON keys and returns the key at that position, or "" when
     * the position is past the end.
     */
    public String getFieldName(int index) {
        String sfiled = "";
        try {
            int i = 0;
            if (fieldsIndexs == null) {
                if (index < rowData.length()) {
                    Iterator keys = rowData.keys();
                    while (keys.hasNext()) {
                        String sField = keys.next().toString();

                        if (i == index) {
                            sfiled = sField;
                            break;
                        }

                        i++;
                    }
                }
            } else {
                if (!fieldsIndexs.containsKey(index)) return "";
                sfiled = fieldsIndexs.get(index);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sfiled;
    }

    /**
     * Gives "" for a field the row does not hold, so callers cannot tell a missing field from an
     * empty one.
     */
    public String getValue(String sField) {
        String sValue = "";
        try {
            sField = sField.toLowerCase();
            if (rowData.has(sField))
                sValue = rowData.getString(sField);//如果取不到值，则会抛出异常
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sValue;
    }

    /**
     * A missing field makes getString throw, which is caught so the default is returned; an empty
     * value also keeps the default.
     */
    public long getLongValue(String field, long defaultVal) {
        try {
            field = field.toLowerCase();
            String val = rowData.getString(field);
            if (!TextUtils.isEmpty(val)) defaultVal = Long.parseLong(val);
            return defaultVal;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return defaultVal;
    }

    /**
     * Same as the two-argument form with a default of 0.
     */
    public long getLongValue(String field) {
        long defaultVal = 0;
        try {
            field = field.toLowerCase();
            String val = rowData.getString(field);
            if (!TextUtils.isEmpty(val)) defaultVal = Long.parseLong(val);
            return defaultVal;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return defaultVal;
    }

    /**
     * Gives "" when the field is missing. A numeric field is returned through its StructField
     * formatting; any other value is returned raw.
     */
    public String getValueFormatted(String sField) {
        String sValue = "";
        try {
            String fieldTemp = sField.toLowerCase();
            sValue = rowData.getString(fieldTemp);

            StructField structField = this.getTable().getStructField(fieldTemp);
            if (structField != null && structField.isNumberField()) {
                //数值型则格式化
                return structField.getFormatValue(sValue);
            }
        } catch (JSONException e) {
            sValue = "";
            e.printStackTrace();
        }

        return sValue;
    }

    /**
     * Formats a value supplied by the caller rather than the stored one, using the same numeric
     * rule; if the lookup fails, the value is returned unchanged.
     */
    public String getValueFormatted(String sField, String sValue) {
        try {
            String fieldTemp = sField.toLowerCase();
            StructField structField = this.getTable().getStructField(fieldTemp);
            if (structField != null && structField.isNumberField()) {
                //数值型则格式化
                sValue = structField.getFormatValue(sValue);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sValue;
    }

    /**
     * Blank or non-numeric text makes Double.valueOf throw, so "" and "abc" both give 0.0, while
     * "3.5" gives 3.5.
     */
    public double getDoubleValue(String sFieldName) {
        double dValue = 0.0;
        try {
            dValue = Double.valueOf(getValue(sFieldName)).doubleValue();
        } catch (Exception e) {
            //这里不打印日志
        }

        return dValue;
    }

    public double getDoubleValue(int index) {
        double dValue = 0.0;
        try {
            dValue = Double.valueOf(getValue(index)).doubleValue();
        } catch (Exception e) {
            //这里不打印日志
        }

        return dValue;
    }

    /**
     * Integer.valueOf takes only whole numbers, so "12.5" or "" give 0.
     */
    public int getIntValue(String sFieldName) {
        int iValue = 0;
        try {
            iValue = Integer.valueOf(getValue(sFieldName));
        } catch (Exception e) {
            //这里不打印日志
        }

        return iValue;
    }

    public int getIntValue(int index) {
        int iValue = 0;
        try {
            iValue = NumberUtil.str2Int(getValue(index));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iValue;
    }

    /**
     * Renders a value as an SQL literal: text fields are quoted with quotes doubled, an empty
     * numeric field becomes "0", and other types stay raw. A missing field gives "".
     */
    public String getValueWithCommas(String sField) {
        String sValue = "";
        try {
            String fieldTemp = sField.toLowerCase().trim();
            sValue = rowData.getString(fieldTemp);
            Table table = DataManager.getInstance().getTable(tableName);
            //sql文本处理
            StructField structField = table.getField(fieldTemp);
            if (structField.isTextField()) {
                sValue = quoteSqlText(sValue);
            } else if (structField.isNumberField()) {//数值型如果为空，则给个0
                if (sValue.isEmpty()) sValue = "0";
            }
        } catch (JSONException e) {
            sValue = "";
            e.printStackTrace();
        }

        return sValue;
    }

    /**
     * Without a column map, the loop counts index down to 0 while walking the keys, so index 2
     * returns the third key's value.
     */
    public String getValue(int index) {
        String sValue = "";
        try {
            if (fieldsIndexs == null) {
                if (index < rowData.length()) {
                    Iterator keys = rowData.keys();
                    while (keys.hasNext()) {
                        String sField = keys.next().toString();

                        if (index == 0) {
                            sValue = rowData.getString(sField);
                            break;
                        }
                        index--;
                    }
                }
            } else {
                if (!fieldsIndexs.containsKey(index)) return "";
                String sfiled = fieldsIndexs.get(index);
                sfiled = sfiled.toLowerCase();
                sValue = rowData.getString(sfiled);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sValue;
    }

    /** 需要增加字段合法性判断 **/
    public boolean setValue(String sField, String sValue) {
        // Records the change before validation, so the log shows the value as the caller passed
        // it.
        MZLog.MZStabilityLog("data保存，dataRow设置字段值:[" + sField + "=" + sValue + "]");
        try {
            if (TextUtils.isEmpty(sValue))
                sValue = "";

            String sFieldTemp = sField.toLowerCase();

            StructField structField = getStructFiled(sFieldTemp);
            if (null != structField) {
                // Cuts the value only when the config flag is on; e.g. with iMaxLen 4, "abcdef" is
                // stored as "abcd".
                if (sValue.length() > structField.iMaxLen && MapzoneConfig.getInstance().isBeyondLengthForcedInterception()) {
                    String sVal = sValue.substring(0, structField.iMaxLen);
                    MZLog.MZStabilityLog("data保存：截取字段（" + sFieldTemp + "）值，最大长度" + structField.iMaxLen + ", 截取前 " + sValue + ", 截取后 " + sVal);
                    sValue = sVal;
                }

                //这里处理输入小数点的问题，去掉数值末尾的小数点
                if (structField.isNumberField() && sValue.endsWith(".")) {
                    sValue = sValue.substring(0, sValue.length() - 1);
                }
            }

            rowData.put(sFieldTemp, sValue);
            // Must follow the put so that autosave's save() sees the row as edited; otherwise
            // save() would return early for a saved row.
            updateRowStateWhenSetValue();

            if (DataManager.getInstance().isEditAutoSave()) {
                save();
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only DataRowSaved moves to DataRowInEditing; new, editing and deleted rows keep their state,
     * and any state not listed is also set to editing.
     */
    private void updateRowStateWhenSetValue() {
        //行状态触发值改变
        switch (rowState) {
            case DataRowNew:
                break;
            case DataRowSaved:
                this.setRowState(DataTypes.DataRowState.DataRowInEditing);
                break;
            case DataRowInEditing:
                break;
            case DataRowDeleted:
                break;
            default:
                this.setRowState(DataTypes.DataRowState.DataRowInEditing);
                break;
        }

    }

    /**
     * Counts the mapped columns when a column map is set, not the values actually held in rowData.
     */
    public int getFieldCount() {
        if (fieldsIndexs != null) return fieldsIndexs.size();

        return rowData.length();
    }

    /**
     * Returns true on every path, including skips and caught exceptions, so the result never
     * signals failure. A saved row is skipped, and so is a row whose values are all empty or "0"
     * unless its geometry changed. A row the BusinessObject rejects is also skipped. Otherwise the
     * whole row goes to the provider, with a null field, and the state and snapshot are updated.
     */
    public boolean save() {
        try {
            if (!isEdited()) {
                return true;
            }

            //这里兼容几何图形保存情况
            if (isNewDataRowButEmpty() && !isGeometryChanged()) {//新建却不为空才保存
                return true;
            }

            String tableName0 = this.tableName;
            Table tb0 = DataManager.getInstance().getTable(tableName0);
            BusinessObject structImpl = DataManager.getInstance().getBusinessObject(tb0);
            //数据行是否合法。若合法，则可以更新删除自动保存。
            boolean bResule = structImpl.isValidDataRow(this);
            if (!bResule) {
                return true;
            }

            MZLog.MZStabilityLog("data保存,表名[" + tableName0 + "]，主键[" + getAutoIncrementField() + "=" + this.getId() + "]");

            DataManager.getInstance().getDataProvider(this.getTable().tableEntity.dataProviderId)
                    .saveRow(tableName0, this, null);

            updateRowStateAfterSaved();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public boolean isGeometryChanged() {
        return geometryIsChanged;
    }

    /**
     * Same checks as save(), except that a changed geometry does not override the empty-row skip,
     * and sField is passed to the provider instead of null.
     */
    public boolean save(String sField) {
        try {
            if (!isEdited()) {
                return true;
            }

            if (isNewDataRowButEmpty()) {//新建却不为空才保存
                return true;
            }

            String tableName0 = this.tableName;
            Table tb0 = DataManager.getInstance().getTable(tableName0);
            BusinessObject structImpl = DataManager.getInstance().getBusinessObject(tb0);
            boolean bResule = structImpl.isValidDataRow(this);
            if (!bResule) {
                return true;
            }

            MZLog.MZStabilityLog("data保存字段,表名[" + tableName0 + "]，主键[" + getAutoIncrementField() + "=" + this.getId() + "], 字段值[" + sField + "=" + getValue(sField) + "]");

            DataManager.getInstance().getDataProvider(this.getTable().tableEntity.dataProviderId)
                    .saveRow(this.tableName, this, sField);

            updateRowStateAfterSaved();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Each successful save refreshes sourceDataRow with a copy. New and editing rows become saved
     * before the copy is made, so the copy is also in the saved state. Deleted rows are left
     * unchanged.
     */
    private void updateRowStateAfterSaved() {
        //行状态触发保存
        //数据保存之后，触发才更新数据行状态
        switch (rowState) {
            case DataRowNew:
                setRowState(DataTypes.DataRowState.DataRowSaved);
                setSource(cloneThis());
                break;
            case DataRowSaved:
                setSource(cloneThis());
                break;
            case DataRowInEditing:
                setRowState(DataTypes.DataRowState.DataRowSaved);
                setSource(cloneThis());
                break;
            case DataRowDeleted:
                break;
        }
    }

    /** 增量法恢复数据用 **/
    public DataRow cloneThis() {
        // The copy gets its own JSONObject, parsed from this row's JSON text, but it shares the
        // same column-map instance. Its geometry is not carried over.
        DataRow row = new DataRow(tableName, fieldsIndexs);
        row.copyData(this);
        return row;
    }

    /**
     * True for every state except DataRowSaved, so DataRowNew and DataRowDeleted also count as
     * edited.
     */
    public boolean isEdited() {
        if (rowState != DataTypes.DataRowState.DataRowSaved) {
            return true;
        }

        return false;
    }

    /** 当前数据行无任何非空、非0的属性值，认为是空的，用于判断是否需要保存 **/
    private boolean isNewDataRowButEmpty() {
        // Checks every value whatever the row state; e.g. {"a":"","b":"0"} counts as empty, while
        // {"b":"0.0"} does not, since only the exact text "0" is skipped.
        try {
            Iterator<String> keys = this.rowData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String val = this.rowData.getString(key);
                if (!val.isEmpty() && !val.equals("0"))
                    return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Unlike getFieldName(int), this always walks the JSON keys, ignores the column map, and
     * returns null rather than "" for an out-of-range position.
     */
    public String getfieldName(int index) {
        try {
            int i = 0;
            Iterator<String> keys = rowData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (i == index) {
                    return key;
                }

                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Copies the values and state of rowSource, resets this row's geometry, and shares rowSource's
     * column map. If the JSON cannot be parsed, the row is left as it was.
     */
    public void copyData(DataRow rowSource) {
        try {
            String str = rowSource.rowData.toString();
            JSONObject JsonRowData = new JSONObject(str);
            this.geometry = null;
            this.geometryIsChanged = false;
            this.rowData = JsonRowData;
            this.rowState = rowSource.rowState;
            this.fieldsIndexs = rowSource.fieldsIndexs;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the JSON key position, or the map key whose name matches case-insensitively, or -1
     * when there is no match.
     */
    public int getFieldIndex(String sField) {
        try {
            sField = sField.toLowerCase();
            if (fieldsIndexs == null) {
                int i = 0;
                Iterator keys = rowData.keys();
                while (keys.hasNext()) {
                    String sField0 = keys.next().toString();
                    sField0 = sField0.toLowerCase();
                    if (sField0.equals(sField))
                        return i;
                    i++;
                }
            } else {
                Iterator<Map.Entry<Integer, String>> it = fieldsIndexs.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, String> entry = it.next();
                    String fieldName = entry.getValue().toLowerCase();
                    if (fieldName.equals(sField)) {
                        return entry.getKey();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /** 主键：1=1 and 2=2 **/
    public String getKeySql() {
        // Each field of the comma-separated primary key becomes field=literal, joined by " and ".
        // For key "ID,Code" with a numeric ID of 5 and code a'b, the result is "id=5 and
        // code='a''b'". A key field missing from the row gives "id=" with nothing after it.
        String sResult = "";
        try {
            StringBuilder builder = new StringBuilder();
            Table table = DataManager.getInstance().getTable(this.tableName);
            BusinessObject structImpl = DataManager.getInstance().getBusinessObject(table);
            String key = structImpl.getPrimaryKey();
            key = key.toLowerCase();//约定字段全小写
            String[] keyFields = key.split(",");
            for (int i = 0; i < keyFields.length; i++) {
                if (i > 0) {
                    builder.append(" and ");
                }

                String keyField = keyFields[i];
                String val = this.getValueWithCommas(keyField);//加单引号的值
                String sql = keyField + "=" + val;
                builder.append(sql);
            }

            sResult = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sResult;
    }

    //树结构展示时，进行图标区分
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** 需要增加字段合法性判断 **/
    private boolean deleteInDBWhenSetKeyNull(String sField, String sValue) {
        try {
            BusinessObject structImpl = DataManager.getInstance().getBusinessObject(DataRow.this);
            String key = structImpl.getPrimaryKey();
            if (key.isEmpty()) return false;
            String[] keys = key.split(",");
            for (int i = 0; i < keys.length; i++) {
                String k = keys[i];
                if (k.toLowerCase().equals(sField.toLowerCase())) {//局部修改主键
                    //如果当前数据行已保存或修改中，则删除DB
                    if (this.rowState == DataTypes.DataRowState.DataRowSaved || this.rowState == DataTypes.DataRowState.DataRowInEditing) {
                        DataManager.getInstance().getDataProvider(this.getTable().tableEntity.dataProviderId)
                                .deleteRow(this.tableName, this);
                        this.setRowState(DataTypes.DataRowState.DataRowNew);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Holds the copy taken at the last save; deleteInDB() clears it.
     */
    public DataRow getSource() {
        return this.sourceDataRow;
    }

    public void setSource(DataRow sourceDataRow) {
        this.sourceDataRow = sourceDataRow;
    }

    /**
     * Matches sField case-insensitively against each name in the comma-separated primary key; an
     * empty key gives false.
     */
    public boolean isKeyField(String sField) {
        try {
            BusinessObject structImpl = DataManager.getInstance().getBusinessObject(DataRow.this);
            String key = structImpl.getPrimaryKey();
            if (key.isEmpty()) return false;
            String[] keys = key.split(",");
            for (int i = 0; i < keys.length; i++) {
                String k = keys[i];
                if (k.toLowerCase().equals(sField.toLowerCase())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only saved or editing rows are deleted through the provider. The row then goes back to
     * DataRowNew with no snapshot, so a later save() inserts it again. Any other state, or an
     * exception, gives false.
     */
    public boolean deleteInDB() {
        try{
            //如果当前数据行已保存或修改中，则删除DB
            if (this.rowState == DataTypes.DataRowState.DataRowSaved || this.rowState == DataTypes.DataRowState.DataRowInEditing) {
                DataManager.getInstance().getDataProvider(this.getTable().tableEntity.dataProviderId)
                        .deleteRow(this.tableName, this);
                this.setRowState(DataTypes.DataRowState.DataRowNew);
                this.setSource(null);
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Loads the geometry once by row id through the table's feature class and caches it. A row
     * with an empty id, or a table with no feature class, gives null.
     */
    public Object getGeometry() {
        try {
            if (this.geometry != null) return this.geometry;
            String sId = getId();
            if (!sId.equals("")) {
                Table table = DataManager.getInstance().getTable(tableName);
                IBaseFeatureClass baseClass = table.getBaseFeatureClass();
                if (baseClass == null) return null;
                this.geometry = baseClass.getGeometry(sId);
                this.geometryIsChanged = false;
                return this.geometry;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /** 获取自增字段值ID **/
    public String getId() {
        // Reads the value of the auto-increment field, which defaults to PK_UID; a row that lacks
        // it gives "".
        return getValue(getAutoIncrementField());
    }

    /**
     * The value is kept after the first call; it is looked up again only if the table returned an
     * empty name.
     */
    public String getAutoIncrementField() {
        try {
            if (TextUtils.isEmpty(autoIncrementField)) {
                this.autoIncrementField = "PK_UID";
                if (TextUtils.isEmpty(this.tableName)) return this.autoIncrementField;
                Table table = DataManager.getInstance().getTableByName(tableName);
                if (table != null) this.autoIncrementField = table.getAutoIncrementField();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.autoIncrementField;
    }

    /**
     * A non-null geometry marks the row as edited and flags the change; null clears both the
     * geometry and the flag without touching the state.
     */
    public void setGeometry(Object geometry) {
        if (geometry != null) {
            this.geometry = geometry;//这里本赋值是否需要判重？数据中无值，直接赋新值，有值，先释放，再赋新值，todo
            updateRowStateWhenSetValue();
            this.geometryIsChanged = true;
        } else {
            this.geometry = null;
            this.geometryIsChanged = false;
        }
    }

    public String getRelationGroupFilter(StructField curField) {
        return getRelationGroupFilter(curField, false);
    }

    /**
     *
     * @param curField 当前字段
     * @param includeSegUser includeSegUser=true，如果字段不在联动组中，或是联动组中最后一个，则返回指定字段的属性过滤sql。例如CurUSERNAME='若有'
     */
    public String getRelationGroupFilter(StructField curField, boolean includeSegUser) {
        // Without a relation group, gives "" or, when includeSegUser is set, a single condition on
        // curField. Otherwise the group's fields are sorted by iRelationIndex, and a condition is
        // added for each field before curField. With levels a(1), b(2), c(3) and curField c, the
        // result is "a='x' AND b='y'"; with includeSegUser it adds " AND c='z'". If curField is
        // first and includeSegUser is false, the result is "".
        String sFilterText = "";
        try {
            if (TextUtils.isEmpty(curField.sRelationGroup)) {
                if (includeSegUser) {
                    sFilterText = curField.sFieldName + "=" + quoteSqlText(this.getValue(curField.sFieldName));
                }
                return sFilterText;//不处理
            }

            Table dbTable = DataManager.getInstance().getTableByName(this.tableName);
            ArrayList<StructField> structFields = dbTable.getStructFields();
            BusinessObject structImpl = DataManager.getInstance().getBusinessObject(DataRow.this);
            ArrayList<StructField> newStructFields = structImpl.getRelateFields(dbTable, curField);
            //这个也是优先通过代码直接控制，不推荐
            if (newStructFields == null || newStructFields.size() == 0) {
                newStructFields = new ArrayList<>();
                for (StructField item : structFields) {
                    if (item.sRelationGroup.equals(curField.sRelationGroup)) {
                        newStructFields.add(item);
                    }
                }
            }
            Collections.sort(newStructFields, new Comparator<StructField>() {
                @Override
                public int compare(StructField o1, StructField o2) {
                    if (o1.iRelationIndex > o2.iRelationIndex) {
                        return 1;
                    } else if (o1.iRelationIndex == o2.iRelationIndex) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            for (int i = 0; i < newStructFields.size(); i++) {
                String sFieldName = newStructFields.get(i).sFieldName;
                boolean bEq = sFieldName.equalsIgnoreCase(curField.sFieldName);
                if (bEq && !includeSegUser) {
                    break;
                }
                if (i != 0) sFilterText = sFilterText + " AND ";
                sFilterText = sFilterText + sFieldName + "=" + quoteSqlText(this.getValue(sFieldName));
                if (bEq) break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sFilterText;
    }

    /**
     * Ungrouped fields use the BusinessObject's custom filter. The result is the EMPTY constant
     * when there are no items, SIZEMORETHAN3000 when there are more than 30000 items, and
     * otherwise the dictionary fetched a second time with the same filter. Failures and a missing
     * code table give Dictionary.NULL.
     */
    public Dictionary getDictionary(StructField oField) {
        try {
            DataManager dt = DataManager.getInstance();
            BusinessObject structImpl = DataManager.getInstance().getBusinessObject(DataRow.this);
            if (TextUtils.isEmpty(oField.sRelationGroup)) {
                //无关联情况，默认为普通情况
                String sFilterText = structImpl.customDictionaryFilter(DataRow.this, oField);
                ArrayList<DictionaryItem> items = dt.getDictionary(oField, sFilterText).getDictionaryItems();
                if (items.size() == 0) return Dictionary.EMPTY;//返回常量
                if (items.size() > 30000)
                    return Dictionary.SIZEMORETHAN3000;//返回常量

                return dt.getDictionary(oField, sFilterText);//返回正常
            }

            //1、取联动字典最上层的
            Table dbTable = dt.getTableByName(this.tableName);
            ArrayList<StructField> structFields = dbTable.getStructFields();
            ArrayList<StructField> newStructFields = structImpl.getRelateFields(dbTable, oField);
            //这个也是优先通过代码直接控制，不推荐
            if (newStructFields == null || newStructFields.size() == 0) {
                newStructFields = new ArrayList<>();
                for (StructField item : structFields) {
                    if (item.sRelationGroup.equals(oField.sRelationGroup)) {
                        newStructFields.add(item);
                    }
                }
            }
            Collections.sort(newStructFields, new Comparator<StructField>() {
                @Override
                public int compare(StructField o1, StructField o2) {
                    if (o1.iRelationIndex > o2.iRelationIndex) {
                        return 1;
                    } else if (o1.iRelationIndex == o2.iRelationIndex) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            //2、有联动，则逐级用上层字段的值作为下一级字典的过滤条件
            String sItem = "";
            // The code table comes from the lowest-indexed group field. The second comma entry of
            // its treeTableField names the column used to filter child levels; with "a,b" the
            // filter is on b.
            String sPK = newStructFields.get(0).sCodeTablePK;
            Table codeTable = dt.getTableByID(sPK);
            if (codeTable == null) return Dictionary.NULL;
            if (TextUtils.isEmpty(codeTable.tableEntity.treeTableField))
                return Dictionary.NULL;//返回常量
            String[] fields = codeTable.tableEntity.treeTableField.split(",");
            sItem = fields[1];
            String sFilterText = "";

            // The levels are walked from the top. Each upper level looks up this row's current
            // value in its dictionary and filters the next level by that item's LID. The
            // dictionary of curField, or of the last level, is returned. A level whose value is
            // not found stops the walk with EMPTY_PARENT.
            for (int i = 0; i < newStructFields.size(); i++) {
                StructField fieldTemp = newStructFields.get(i);
                Dictionary dictionary = dt.getDictionary(fieldTemp, sFilterText);
                boolean bEq = fieldTemp.sFieldName.equalsIgnoreCase(oField.sFieldName);
                if (bEq || i == newStructFields.size() - 1) {
                    //1、默认仅取最后一个分支字典，而不是所有字典
                    // 2、是否包含子字典，不包含
                    ArrayList<DictionaryItem> items = dictionary.getDictionaryItems();
                    if (items.size() == 0) return Dictionary.EMPTY;
                    if (items.size() > 30000) return Dictionary.SIZEMORETHAN3000;
                    return dictionary;
                } else {
                    //取下一级的条件
                    StructField tempFileldV = newStructFields.get(i);
                    String sValue = this.getValue(tempFileldV.sFieldName);
                    DictionaryItem item = dictionary.find(sValue);
                    if (null != item) {
                        sFilterText = sItem + "=" + item.getLID();
                    } else {
                        if (bEq) return Dictionary.EMPTY;
                        return Dictionary.EMPTY_PARENT;//返回父字典常量
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Dictionary.NULL;
    }

    public List<BusinessAction> getActionList() {
        BusinessObject structImpl = DataManager.getInstance().getBusinessObject(DataRow.this);
        return structImpl.getActionList();
    }

    public void setGeometryChanged(boolean bSymbolChanged) {
        this.geometryIsChanged = bSymbolChanged;
    }

    public void setFieldsIndex(Map<Integer, String> fieldsIndexs) {
        this.fieldsIndexs = fieldsIndexs;
    }

    /**
     * Wraps the value in single quotes and doubles any inside, e.g. O'Neil becomes 'O''Neil'; null
     * becomes ''.
     */
    private static String quoteSqlText(String value) {
        if (value == null) value = "";
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Gives null when the table is not found or the lookup throws, so callers must check for null.
     */
    public StructField getStructFiled(String sFieldTemp) {
        StructField structField = null;
        try {
            Table curTable = DataManager.getInstance().getTable(tableName);
            if (curTable != null)
                structField = curTable.getStructField(sFieldTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return structField;
    }
}
