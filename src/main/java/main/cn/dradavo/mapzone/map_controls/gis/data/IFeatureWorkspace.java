/*
 * Contract for a data source that holds feature classes. It can create or open the source from a
 * path and look up classes by index, name or alias. It can also create a new class from a field
 * schema, a geometry type and spatial reference ids, and it exposes the native database handle and
 * the data provider.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

import com.draderio.mapzone.data.provider.IDataProvider;

/**
 * 要素工作空间：一个数据源（如.zdb文件）及其中的要素类
 */
public interface IFeatureWorkspace {
    boolean create(String source);

    boolean open(String source);

    void initPool(String source);

    String getSourcePath();

    boolean close();

    int getFeatureClassCount();

    IFeatureClass getFeatureClass(int index);

    IFeatureClass getFeatureClass(String name);

    IFeatureClass getFeatureClassByAliasName(String aliasName);

    IFeatureClass createFeatureClass(IFieldInfos fieldInfos, String name, String aliasName, int geometryType,
                                     int midSrs, int zSrs, int srid);

    long getDBHandle();

    IDataProvider getDataProvider();
}
