/*
 * Holds the per-table settings for point-query display: identity, name, fields to show in the
 * political area, and fields shown first in the details list.
 */
package com.lorvetec.common.formview.pointquery.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 属性表单般配置 包括行政区划字段和详情显示字段
 */
public class FormSetting {

    private String tableId;     //表的唯一标识
    private String tableName;   //表名
    private List<String> politicalFields;
    private List<String> priorityShownFields;

    /**
     * The id falls back to tableName when empty, then to "" if still null, so getTableId never
     * returns null. Example: (null, "roads") gives "roads", and (null, null) gives "".
     */
    public FormSetting(String tableId, String tableName, List<String> politicalFields, List<String> priorityShownFields) {
        this.tableId = tableId;
        if (TextUtils.isEmpty(tableId)) {
            this.tableId = tableName;
        }
        this.tableName = tableName;
        this.politicalFields = politicalFields;
        this.priorityShownFields = priorityShownFields;
        if (this.tableId == null) {
            this.tableId = "";
        }
    }


    /**
     * 表单的名字
     */
    public String getTableName() {
        return tableName;
    }


    /**
     * 行政区划的字段
     */
    public List<String> getPoliticalFields() {
        return politicalFields;
    }


    /**
     * 详情中优先显示的字段
     */
    public List<String> getPriorityShownFields() {
        return priorityShownFields;
    }

    public String getTableId() {
        return tableId;
    }

    @Override
    public String toString() {
        // The label prefers the name and falls back to the normalized id.
        return TextUtils.isEmpty(tableName) ? tableId : tableName;
    }
}
