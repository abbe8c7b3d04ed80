package com.draderio.mapzone.mzlistview_new;

/**
 * 数据提供接口
 *
 */
public interface IDataProvider<E> {
    /**
     * 获取Cell的数据
     */
    E getData(Cell cell);

    /**
     * 设置Cell的数据
     */
    boolean setData(Cell cell, E data);
}
