/*
 * Cursor over query results that is read record by record. close ends its use.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

/**
 * 要素游标
 */
public interface IFeatureCursor {
    IFeature getNext();

    /**
     * 读出当前记录的图形，可复用传入的图形对象
     */
    IGeometry getGeometryBuffer(IGeometry geom);

    boolean MoveNext();

    boolean IsEOF();

    String GetID();

    void close();

    IGeometry getGeometry();
}
