/*
 * Serializable pair of a field name and the value to match, with no validation. Either part can be
 * null, because the constructor stores whatever it is given.
 */
package com.draderio.mapzone.data.bean;

import java.io.Serializable;

/**
 * 自定义查询的一个字段及其查询值（模糊查询时值为空）
 */
public class CustomQueryFieldBean implements Serializable {
    private String queryField;
    private String queryFieldValue;

    public CustomQueryFieldBean(String queryField, String queryFieldValue) {
        this.queryField = queryField;
        this.queryFieldValue = queryFieldValue;
    }

    public String getQueryField() {
        return queryField;
    }

    public void setQueryField(String queryField) {
        this.queryField = queryField;
    }

    public String getQueryFieldValue() {
        return queryFieldValue;
    }

    public void setQueryFieldValue(String queryFieldValue) {
        this.queryFieldValue = queryFieldValue;
    }
}
