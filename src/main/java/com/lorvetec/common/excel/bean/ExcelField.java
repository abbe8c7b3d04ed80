/*
 * Describes one configured column: display title, the data key it reads and writes, an input type
 * code, a parameter string and a decimal digit count. The short constructors default to read-only
 * with an empty parameter and 0 digits. For dictionary fields the parameter is the dictionary id.
 */
package com.lorvetec.common.excel.bean;

import android.text.TextUtils;

/**
 * 说   明：表单配置字段
 */
public class ExcelField {

    public static final int INPUT_TYPE_ADD_ONE = 0;
    public static final int INPUT_TYPE_SUB_ONE = 1;
    public static final int INPUT_TYPE_INT = 2;
    public static final int INPUT_TYPE_DOUBLE = 3;
    public static final int INPUT_TYPE_DICTIONARY = 4;
    public static final int INPUT_TYPE_TEXT = 5;
    /**
     * Also the code getInputType in ExcelConfigManager uses for an unknown name, so it is only
     * reachable through these constructors.
     */
    public static final int INPUT_TYPE_READ_ONLY = -1;

    /**
     * 默认字段标题
     */
    private String title;

    /**
     * 字段对应表单对象的key
     */
    private String dataKey;

    private int inputType;

    /**
     * General parameter; getDictionaryId returns this same value.
     */
    private String param;
    /**
     * 小数位数
     */
    private int decimalDigits;

    public ExcelField(String title, String dataKey) {
        this(title, dataKey, INPUT_TYPE_READ_ONLY, "", 0);
    }

    public ExcelField(String title, String dataKey, int inputType) {
        this(title, dataKey, inputType, "", 0);
    }

    public ExcelField(String title, String dataKey, int inputType, int decimalDigits) {
        this(title, dataKey, inputType, "", decimalDigits);
    }

    public ExcelField(String title, String dataKey, int inputType, String param, int decimalDigits) {
        this.title = title;
        this.dataKey = dataKey;
        this.inputType = inputType;
        this.param = param;
        // An empty or null title is replaced by the data key, so getTitle returns the data key
        // whenever no title is set.
        if (TextUtils.isEmpty(title)) this.title = dataKey;
        this.decimalDigits = decimalDigits;
    }

    public String getTitle() {
        return title;
    }

    public String getDataKey() {
        return dataKey;
    }

    public int getInputType() {
        return inputType;
    }

    public String getParam() {
        return param;
    }

    public boolean isDictionary() {
        return inputType == INPUT_TYPE_DICTIONARY;
    }

    /**
     * Meaningful when isDictionary is true; for other fields it returns whatever param holds, ""
     * from the short constructors.
     */
    public String getDictionaryId() {
        return param;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public boolean isDouble() {
        return inputType == INPUT_TYPE_DOUBLE;
    }
}
