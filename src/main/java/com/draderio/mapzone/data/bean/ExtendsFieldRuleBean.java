/*
 * Describes an extension-assignment rule for a foreign table: the foreign-key field name, a
 * serial-number field, and the fields to fill. isEmpty reports whether the rule has enough to act
 * on.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 外来表-扩展赋值
 */
public class ExtendsFieldRuleBean {
    //外键字段名
    String foreignKey;
    //流水号字段
    String maxValueXHField;
    //扩展赋值字段名
    List<String> extendsFields;

    public ExtendsFieldRuleBean() {
    }

    public ExtendsFieldRuleBean(String foreignKey, String maxValueXHField, List<String> extendsFields) {
        this.foreignKey = foreignKey;
        this.maxValueXHField = maxValueXHField;
        this.extendsFields = extendsFields;
    }

    public String getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(String foreignKey) {
        this.foreignKey = foreignKey;
    }

    public String getMaxValueXHField() {
        return maxValueXHField;
    }

    public void setMaxValueXHField(String maxValueXHField) {
        this.maxValueXHField = maxValueXHField;
    }

    public List<String> getExtendsFields() {
        return extendsFields;
    }

    public void setExtendsFields(List<String> extendsFields) {
        this.extendsFields = extendsFields;
    }

    /**
     * foreignKey is not checked. The rule is non-empty only when maxValueXHField has text and
     * extendsFields holds at least one name. For example, a blank foreignKey with both of the
     * others set is still non-empty.
     */
    public boolean isEmpty() {
        if (!TextUtils.isEmpty(maxValueXHField)
                && extendsFields != null
                && !extendsFields.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
}
