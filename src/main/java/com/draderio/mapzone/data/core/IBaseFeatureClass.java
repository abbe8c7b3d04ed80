/*
 * Contract for editing a layer's features either by geometry alone or by whole data rows. Inserts
 * return the new feature's id, while updates and deletes return success flags.
 */
package com.draderio.mapzone.data.core;

/**
 * 图层数据（要素类）的基本操作：读写几何、按数据行增删改。
 * 几何以 Object 传递，由实现类决定其类型。
 */
public interface IBaseFeatureClass {
    /**
     * 按要素id取几何
     */
    Object getGeometry(String id);

    /**
     * 插入几何，返回新要素的id
     */
    String insertGeometry(Object geometry);

    boolean updateGeometry(String id, Object geometry);

    boolean deleteGeometry(String id);

    /**
     * 插入数据行（属性与几何），返回新要素的id
     */
    String insertDataRow(DataRow row);

    boolean updateDataRow(DataRow row);

    boolean deleteDataRow(DataRow row);
}
