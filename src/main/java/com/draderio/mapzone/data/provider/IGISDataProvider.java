/*
 * Extends IDataProvider with spatial tables reached by index or by path, and with opening or
 * creating a data source at a path.
 */
package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.GISTable;

/**
 * 带空间表的数据源
 */
public interface IGISDataProvider extends IDataProvider {
    GISTable createGISTable();

    GISTable getGISTable(int index);

    GISTable getGISTable(String path);

    int getGISTableCount();

    boolean open(String path);

    boolean create(String path);
}
