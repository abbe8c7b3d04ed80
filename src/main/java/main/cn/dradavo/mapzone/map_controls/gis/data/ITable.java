/*
 * Row-level access to data as a Table of DataRows, plus geometry access keyed by a string id.
 * Inserts return a string, while updates and deletes return a success flag.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

/**
 * 能以属性表（Table/DataRow）读写的数据
 */
public interface ITable {
    Table getTable();

    IGeometry getGeometry(String id);

    String insertGeometry(Object geometry);

    boolean updateGeometry(String id, Object geometry);

    boolean deleteGeometry(String id);

    String insertDataRow(DataRow row);

    boolean updateDataRow(DataRow row);

    boolean deleteDataRow(DataRow row);
}
