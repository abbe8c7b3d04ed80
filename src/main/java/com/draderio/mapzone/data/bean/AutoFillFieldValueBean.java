/*
 * Holds one auto-fill rule for a field: the target field name, an integer fill-type code from the
 * AUTO_FILL_TYPE_* constants, and an IFieldAutoFill object that carries the rule's content.
 * getTypeName defers to that content object, and isEmpty reports whether the rule is complete
 * enough to use.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class AutoFillFieldValueBean implements Serializable {
    //每个字段与填写内容直接的序列化名称
    public static final String JK_AUTO_FILL_FIELD_NAME = "字段名";
    public static final String JK_AUTO_FILL_FIELD_TYPE = "填写方式";
    public static final String JK_AUTO_FILL_FIELD_CONTENT = "填写内容";

    /**
     * Fill-type codes. Nothing in this class checks that fillType agrees with the concrete class
     * of autoFillContent, because the two are set independently.
     */
    public static final int AUTO_FILL_TYPE_EMPTY = 0;
    public static final int AUTO_FILL_TYPE_CROSS_LAYER = 1;
    public static final int AUTO_FILL_TYPE_CONST = 2;
    public static final int AUTO_FILL_TYPE_FIELD_CALC = 3;
    public static final int AUTO_FILL_TYPE_ENVIRONMENT_VARIABLE = 4;

    //字段名称
    private String fieldName;
    private int fillType = AUTO_FILL_TYPE_EMPTY;
    private IFieldAutoFill autoFillContent;

    public AutoFillFieldValueBean(String fieldName, int fillType, IFieldAutoFill autoFillContent) {
        this.fieldName = fieldName;
        this.fillType = fillType;
        this.autoFillContent = autoFillContent;
    }

    public AutoFillFieldValueBean() {
        // Empty name, EMPTY type and null content, so a default-built bean reports isEmpty() as
        // true until a name and content are supplied.
        this("", AUTO_FILL_TYPE_EMPTY, null);
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFillType(int fillType) {

        this.fillType = fillType;
    }

    public void setAutoFillContent(IFieldAutoFill autoFillContent) {
        this.autoFillContent = autoFillContent;
    }

    public String getFieldName() {
        return fieldName;
    }

    public IFieldAutoFill getAutoFillContent() {
        return autoFillContent;
    }

    public int getFillType() {
        return fillType;
    }

    public String getTypeName() {
        // With no content object the fallback is the JK_AUTO_FILL_FIELD_TYPE key text itself, not
        // a type label.
        return autoFillContent != null ? autoFillContent.getTypeName() : JK_AUTO_FILL_FIELD_TYPE;
    }

    /**
     * Returns false only when all three hold: a non-empty field name, a content object, and
     * content that is not empty itself. For example, name "DLMC" with a FieldAutoFillConst whose
     * value is "" is still empty. fillType is not consulted.
     */
    public boolean isEmpty() {
        if (!TextUtils.isEmpty(fieldName)
                && autoFillContent != null
                && !autoFillContent.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
}
