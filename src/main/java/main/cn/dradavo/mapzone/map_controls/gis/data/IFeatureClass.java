/*
 * Contract for one layer's dataset. It exposes the layer's name and alias, geometry type,
 * coordinate system, field schema and owning workspace, and it can create, insert, update and
 * delete features, reporting success as a boolean. rendererQuery returns a cursor for drawing and
 * takes an ICancel so the query can observe cancellation. The where clause is a filter string that
 * can be set on the class.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

import com.draderio.mapzone.data.core.IBaseFeatureClass;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;

/**
 * 要素类：一个图层的数据集
 */
public interface IFeatureClass extends IBaseFeatureClass {
    String getName();

    String getAliasName();

    Envelope GetEnvelope();

    IFeatureCursor rendererQuery(QueryFilter filter, ICancel cancel);

    GeometryType getGeometryType();

    CoordinateSystem getCoordinateSystem();

    void setCoordinateSystem(CoordinateSystem coordinateSystem);

    boolean addFeature(IFeature feature);

    boolean updateFeature(IFeature feature);

    WorkspaceType getWorkspaceType();

    IFieldInfos getFieldInfos();

    IFeature createFeature();

    boolean deleteFeature(IFeature feature);

    IFeatureWorkspace getWorkspace();

    String getWhereClause();

    void setWhereClause(String whereClause);
}
