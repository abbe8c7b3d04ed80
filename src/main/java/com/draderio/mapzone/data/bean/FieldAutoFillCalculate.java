/*
 * Implements the field-calculation fill: the value comes either from another field of the same
 * table (mode 1) or from a special identifier of a main-table field (mode 2). It also stores an
 * optional format string. toJsonObject writes all three settings under the JK_CALC_LAYER_* keys,
 * and isEmpty considers only the field name. getTypeName returns a fixed label.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赋值方式：字段计算赋值
 */
public class FieldAutoFillCalculate implements IFieldAutoFill, Serializable {
    /**
     * These keys name the JSON properties written by toJsonObject. Code that reads the JSON back
     * must use the same strings.
     */
    public static final String JK_CALC_LAYER_GET_MODE = "属性获取方式";
    public static final String JK_CALC_LAYER_FIELD_NAME = "属性获取字段名";
    public static final String JK_CALC_LAYER_FIELDS_VALUE_FORMAT = "属性获取字段名格式化";
    //相同表的其他字段
    public static final int FIll_ATTRI_GET_MODE_SAME_TABLE_OTHER_FIELD = 1;
    //主表字段的特殊变量值
    public static final int FILL_ATTRI_GET_MODE_MAIN_TABLE_FIELD = 2;
    //属性获取方式
    private int fillAttributeGetMode = FIll_ATTRI_GET_MODE_SAME_TABLE_OTHER_FIELD;
    //属性获取字段名，FILL_ATTRI_GET_MODE是1为具体的字段名，是2为主表字段的特殊标识符
    private String fieldName;
    //属性获取字段名格式化
    private String fieldNameFormat;


    /**
     * The mode is stored without checking it against the two mode constants.
     */
    public FieldAutoFillCalculate(int fillAttributeGetMode, String fieldName, String fieldNameFormat) {
        this.fillAttributeGetMode = fillAttributeGetMode;
        this.fieldName = fieldName;
        this.fieldNameFormat = fieldNameFormat;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JK_CALC_LAYER_GET_MODE, fillAttributeGetMode);
        jsonObject.put(JK_CALC_LAYER_FIELD_NAME, fieldName);
        jsonObject.put(JK_CALC_LAYER_FIELDS_VALUE_FORMAT, fieldNameFormat);
        return jsonObject;
    }

    @Override
    public boolean isEmpty() {
        // Mode and format are ignored here. A rule with a field name and an empty format counts as
        // non-empty.
        return TextUtils.isEmpty(fieldName);
    }

    public int getFillAttributeGetMode() {
        return fillAttributeGetMode;
    }

    public void setFillAttributeGetMode(int fillAttributeGetMode) {
        this.fillAttributeGetMode = fillAttributeGetMode;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldNameFormat() {
        return fieldNameFormat;
    }

    public void setFieldNameFormat(String fieldNameFormat) {
        this.fieldNameFormat = fieldNameFormat;
    }

    @Override
    public String getTypeName() {
        return "字段计算赋值";
    }
}
