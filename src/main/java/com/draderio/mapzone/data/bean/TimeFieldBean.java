/*
 * The three strings are set once in the constructor and can only be read back; there are no
 * setters and no check of their contents.
 */
package com.draderio.mapzone.data.bean;

/**
 * 时间字段的设置：字段名、时间类型（日期/时间/日期时间）、显示格式
 */
public class TimeFieldBean {
    private String fieldName;
    private String fieldType;
    private String fieldFormat;

    public TimeFieldBean(String fieldName, String fieldType, String fieldFormat) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldFormat = fieldFormat;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldFormat() {
        return fieldFormat;
    }
}
