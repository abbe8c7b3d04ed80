/*
 * The data layer calls back into the map through these methods. Features are addressed by table
 * name plus primary key, or by a list of DataRows with an index into it. The boolean results
 * report success, and the area comes back in square metres.
 */
package com.draderio.mapzone.data.core;

import com.draderio.mapzone.widget.query.LoadTask;

import java.util.ArrayList;

/**
 * 地图（GIS）部分向数据层注册自己时实现的接口：定位、选中要素，打开要素详情
 */
public interface IGISPlugIn {
    boolean locateFeature(String tableName, String primaryKey);

    boolean locateAndSelFeature(String tableName, String primaryKey);

    boolean locateAndSelFeature(ArrayList<DataRow> selectDataRows, int locationIndex, LoadTask.QueryBean queryBean);

    boolean openDetailActivity(String tableName, String primaryKey);

    /**
     * 要素的面积（平方米）
     */
    double getFeatureAreaInm2(String tableName, String pk);

    /**
     * 地图上选中的要素
     */
    ArrayList<UniFeatures> getSelectedFeatures();
}
