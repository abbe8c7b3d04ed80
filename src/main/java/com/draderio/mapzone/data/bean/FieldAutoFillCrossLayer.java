/*
 * Implements cross-layer fill: the value is taken from a field of another table, chosen by a
 * spatial rule. The rule is either containment or intersection taking the larger value.
 * toJsonObject writes the rule, table name and field name under the JK_CROSS_LAYER_* keys. isEmpty
 * requires both names, and getTypeName labels the rule.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赋值方式：空间相交跨图层赋值
 */
public class FieldAutoFillCrossLayer implements IFieldAutoFill, Serializable {
    public static final String JK_CROSS_LAYER_FILL_ATTRIBUTE_RULES = "属性获取规则";
    public static final String JK_CROSS_LAYER_TABLE_NAME = "属性获取表名";
    public static final String JK_CROSS_LAYER_FIELD_NAME = "属性获取字段名";
    //仅包含（包括内相切）
    public static final int FILL_ATTRIBUTE_RULES_CONTAIN = 0;
    //空间相交取大值
    public static final int FILL_ATTRIBUTE_RULES_INTERSECT = 1;

    //属性获取规则
    private int fillAttributeRules = FILL_ATTRIBUTE_RULES_INTERSECT;
    //属性获取表名
    private String tableName;
    //属性获取字段名
    private String fieldName;

    public FieldAutoFillCrossLayer(int fillAttributeRules, String tableName, String fieldName) {
        this.fillAttributeRules = fillAttributeRules;
        this.tableName = tableName;
        this.fieldName = fieldName;
    }

    public FieldAutoFillCrossLayer() {
        this(FILL_ATTRIBUTE_RULES_CONTAIN, "", "");
    }

    public int getFillAttributeRules() {
        return fillAttributeRules;
    }

    public void setFillAttributeRules(int fillAttributeRules) {
        this.fillAttributeRules = fillAttributeRules;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String getTypeName() {
        // Only INTERSECT gets the intersect label. Any other code, including an unknown one such
        // as 5, gets the containment label.
        String result = "";
        if (fillAttributeRules == FILL_ATTRIBUTE_RULES_INTERSECT) {
            result = "空间相交取大值";
        } else {
            result = "仅包含（包括内相切）";
        }
        return result;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JK_CROSS_LAYER_FILL_ATTRIBUTE_RULES, fillAttributeRules);
        jsonObject.put(JK_CROSS_LAYER_TABLE_NAME, tableName);
        jsonObject.put(JK_CROSS_LAYER_FIELD_NAME, fieldName);
        return jsonObject;
    }

    @Override
    public boolean isEmpty() {
        // Missing either the table or the field makes the rule empty. The rule code is not
        // checked.
        if (TextUtils.isEmpty(tableName)
                || TextUtils.isEmpty(fieldName)) {
            return true;
        } else {
            return false;
        }
    }
}
