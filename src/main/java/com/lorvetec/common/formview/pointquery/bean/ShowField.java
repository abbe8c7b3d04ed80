/*
 * Value object for a field chosen for point-query display, carrying its id, names and number of
 * decimal places.
 */
package com.lorvetec.common.formview.pointquery.bean;

import android.text.TextUtils;

/**
 * 用于点选查询保存显示字段
 */
public class ShowField {

    private int fieldId;    //字段的id
    private String fieldName;   //字段名
    private String fieldAliasName;  //字段别名
    /**
     * Zero means no decimal formatting; the three-argument constructor uses this default.
     */
    private int decimalDigits = 0;

    public ShowField(int fieldId, String fieldName, String fieldAliasName) {
        this(fieldId, fieldName, fieldAliasName, 0);
    }

    public ShowField(int fieldId, String fieldName, String fieldAliasName, int decimalDigits) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.fieldAliasName = fieldAliasName;
        this.decimalDigits = decimalDigits;
    }

    public int getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String toString() {
        // The alias is shown when non-empty; otherwise the raw field name is used.
        return TextUtils.isEmpty(fieldAliasName) ? fieldName : fieldAliasName;
    }

    public String getFieldAliasName() {
        return fieldAliasName;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }
}
