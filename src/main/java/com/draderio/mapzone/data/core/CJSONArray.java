/*
 * A JSONArray that also carries the query's column names. The names start as an empty array rather
 * than null.
 */
package com.draderio.mapzone.data.core;

import org.json.JSONArray;

/**
 * 查询结果的 JSON 数组，同时记下查询的字段名（按列的顺序）
 */
public class CJSONArray extends JSONArray {
    private String[] fieldNames = new String[0];

    public CJSONArray() {
        super();
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }
}
