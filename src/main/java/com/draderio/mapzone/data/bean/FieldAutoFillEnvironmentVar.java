/*
 * Implements environment-variable fill, holding only the variable name. It writes that name to
 * JSON under the "fieldName" key and counts as empty when the name is null or "".
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赋值方式：环境变量赋值
 */
public class FieldAutoFillEnvironmentVar implements IFieldAutoFill, Serializable {
    /**
     * This key is an English literal, unlike the Chinese keys used by the other fill types.
     */
    public static final String JSON_KEY_FIELD_NAME = "fieldName";
    //环境变量名
    private String fieldName;

    public FieldAutoFillEnvironmentVar(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JSON_KEY_FIELD_NAME, fieldName);
        return jsonObject;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(fieldName);
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String getTypeName() {
        return "预设值";
    }
}
