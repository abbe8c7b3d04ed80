/*
 * Ordered collection of field descriptions: append a field, count the fields, and read one back by
 * index.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

/**
 * 字段信息集合
 */
public abstract class IFieldInfos {
    public abstract void addFieldInfo(IFieldInfo fieldInfo);

    public abstract int getFieldInfoCount();

    public abstract IFieldInfo getFieldInfoByIndex(int nIndex);
}
