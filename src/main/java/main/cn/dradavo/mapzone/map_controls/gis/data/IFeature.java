/*
 * One record's geometry plus named attributes, read and written as strings by field name. getId
 * identifies the record.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

/**
 * 要素：一条记录的图形与属性
 */
public interface IFeature {
    IGeometry getGeometry();

    void setGeometry(IGeometry geometry);

    String getValueString(String fieldName);

    void setValueString(String fieldName, String value);

    String getId();
}
