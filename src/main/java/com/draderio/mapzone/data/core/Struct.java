/*
 * Describes a table schema as a set of fields kept twice: in a name-keyed map for lookup and in a
 * list that preserves insertion order. Adding a field stamps it with this struct's name as its
 * table name. The list drives indexed access, key-field selection and the comma-joined column
 * definitions built for table creation.
 */
package com.draderio.mapzone.data.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 表的结构
 */
public class Struct extends StructProperties {
    private Map<String, StructField> structFieldMap = new HashMap<String, StructField>();
    private ArrayList<StructField> strcutFieldList = new ArrayList<StructField>();

    public Struct(String name) {
        this.structName = name;
    }

    public void addStructField(StructField field) {
        // A second field with the same name replaces the map entry, but both stay in the list.
        this.structFieldMap.put(field.sFieldName, field);
        field.dbTableName = this.structName;
        this.strcutFieldList.add(field);
    }

    public StructField getStructField(String fieldName) {
        // Tries the lowercase, exact and uppercase forms in turn, e.g. "Name" checks "name",
        // "Name", then "NAME"; null if none match.
        StructField field = this.structFieldMap.get(fieldName.toLowerCase());
        if (field == null) {
            field = this.structFieldMap.get(fieldName);
        }
        return field != null ? field : this.structFieldMap.get(fieldName.toUpperCase());
    }

    public StructField getStructField(int index) {
        // The index must lie in 0 to getFieldCount() - 1, or ArrayList throws.
        return this.strcutFieldList.get(index);
    }

    public ArrayList<StructField> getStructFields() {
        return this.strcutFieldList;
    }

    public int getFieldCount() {
        return this.strcutFieldList.size();
    }

    public ArrayList<StructField> getRelatedFields(String rltName) {
        ArrayList<StructField> fldsList = new ArrayList<StructField>();
        // Exact-case lookup only; an unknown name yields a one-element list holding null.
        fldsList.add(this.structFieldMap.get(rltName));
        return fldsList;
    }

    /**
     * 获取key字段集合
     */
    public ArrayList<StructField> getKeyFields() {
        ArrayList<StructField> fieldList = new ArrayList<StructField>();
        for (int i = 0; i < this.strcutFieldList.size(); i++) {
            if (this.strcutFieldList.get(i).bIsKey) {
                fieldList.add(this.strcutFieldList.get(i));
            }
        }
        return fieldList;
    }

    public String buildCreateSQL() {
        StringBuilder sb = new StringBuilder();
        // Each definition gets a leading space and a comma separator, so fields A and B give " A,
        // B".
        for (int i = 0; i < this.strcutFieldList.size(); i++) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(" " + this.strcutFieldList.get(i).buildCreateSQL());
        }
        return sb.toString();
    }

    public static Struct createFrom(String jsonStruct) {
        return null;
    }

    public static Struct createFrom(JSONObject jsonObject) {
        return null;
    }
}
