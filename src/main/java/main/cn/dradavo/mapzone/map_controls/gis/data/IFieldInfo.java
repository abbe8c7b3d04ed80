/*
 * Abstract description of one attribute field, with paired getters and setters for name, alias,
 * integer type code, size, precision and an editable flag. The meaning of the type codes is left
 * to implementations.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

/**
 * 字段信息
 */
public abstract class IFieldInfo {
    public abstract String getFieldName();

    public abstract void setFieldName(String fieldName);

    public abstract String getFieldAliasName();

    public abstract void setFieldAliasName(String strAliasName);

    public abstract void setFieldType(int ftype);

    public abstract int getFieldType();

    public abstract void setFieldSize(int size);

    public abstract int getFieldSize();

    public abstract void setPrecision(int precision);

    public abstract int getPrecision();

    public abstract boolean isEditable();

    public abstract void setIsEditable(boolean val);
}
