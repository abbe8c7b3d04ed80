package com.draderio.mapzone.data.core;

import java.util.ArrayList;

/**
 * 过滤可查询的表
 */
public interface IQueryTableListen {
    /**
     * @param tables 所有图层表
     * @return 可查询的表
     */
    ArrayList<Table> getQueryTables(ArrayList<Table> tables);
}
