/*
 * Implements constant-value fill. With CONST_TYPE_NORMAL the value is a literal. With
 * CONST_TYPE_SPECIAL the value is one of the SPECIAL_VALUE_* codes, which stand for an extent of
 * the current feature's geometry or login details. It serializes type and value to JSON, parses
 * the value as a number on request, and getSpecialValueName turns a code into its display label.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldAutoFillConst implements IFieldAutoFill, Serializable {
    public static final String JK_FILL_CONST_VALUE = "固定值";
    public static final String JK_FILL_CONST_TYPE = "类型";
    //固定值
    public static final int CONST_TYPE_NORMAL = 0;
    //特殊值
    public static final int CONST_TYPE_SPECIAL = 1;

    //当前要素-x 中心点
    public static final String SPECIAL_VALUE_GEOMETRY_CENTER_X = "0";
    //当前要素-y 中心点
    public static final String SPECIAL_VALUE_GEOMETRY_CENTER_Y = "1";
    //当前要素-x 最小值
    public static final String SPECIAL_VALUE_GEOMETRY_MINI_X = "2";
    //当前要素-y 最小值
    public static final String SPECIAL_VALUE_GEOMETRY_MINI_Y = "3";
    //当前要素-x 最大值
    public static final String SPECIAL_VALUE_GEOMETRY_MAX_X = "4";
    //当前要素-y 最大值
    public static final String SPECIAL_VALUE_GEOMETRY_MAX_Y = "5";
    //登陆的账号
    public static final String SPECIAL_VALUE_LOGIN_NAME = "6";
    //用户ID
    public static final String SPECIAL_VALUE_LOGIN_ID = "7";
    //用户名称
    public static final String SPECIAL_VALUE_USER_NAME = "8";

    /**
     * Default is a literal value. The constructors overwrite it.
     */
    private int type = CONST_TYPE_NORMAL;
    private String value;

    public FieldAutoFillConst(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public FieldAutoFillConst() {
        // With the value "" a default-built object reports isEmpty() as true.
        this(CONST_TYPE_NORMAL, "");
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns 0 when value is null or not an integer. For example, "12" gives 12, while "1.5"
     * gives 0 and prints a stack trace.
     */
    public int getIntValue() {
        int iValue = 0;
        try {
            iValue = Integer.parseInt(value);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return iValue;
    }

    /**
     * For example, "1.5" gives 1.5. A null or non-numeric value is caught and gives 0.
     */
    public double getDoubleValue() {
        double dValue = 0;
        try {
            dValue = Double.parseDouble(value);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return dValue;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JK_FILL_CONST_TYPE, type);
        jsonObject.put(JK_FILL_CONST_VALUE, value);
        return jsonObject;
    }

    @Override
    public boolean isEmpty() {
        // Only the value text matters, not the type. A single space counts as non-empty.
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        return false;
    }

    /**
     * A string switch throws NullPointerException on null, so callers must pass a code. For
     * example, "7" maps to the user-ID label, while an unknown code such as "9" comes back
     * unchanged.
     */
    public static String getSpecialValueName(String value) {
        switch (value) {
            case SPECIAL_VALUE_GEOMETRY_CENTER_X: {
                value = "当前要素-x 中心点";
                break;
            }
            case SPECIAL_VALUE_GEOMETRY_CENTER_Y: {
                value = "当前要素-y 中心点";
                break;
            }
            case SPECIAL_VALUE_GEOMETRY_MINI_X: {
                value = "当前要素-x 最小值";
                break;
            }
            case SPECIAL_VALUE_GEOMETRY_MINI_Y: {
                value = "当前要素-y 最小值";
                break;
            }
            case SPECIAL_VALUE_GEOMETRY_MAX_X: {
                value = "当前要素-x 最大值";
                break;
            }
            case SPECIAL_VALUE_GEOMETRY_MAX_Y: {
                value = "当前要素-y 最大值";
                break;
            }
            case SPECIAL_VALUE_LOGIN_NAME: {
                value = "登陆的账号";
                break;
            }
            case SPECIAL_VALUE_USER_NAME: {
                value = "用户名称";
                break;
            }
            case SPECIAL_VALUE_LOGIN_ID: {
                value = "用户ID";
                break;
            }
        }
        return value;
    }

    @Override
    public String getTypeName() {
        return "固定值";
    }
}
