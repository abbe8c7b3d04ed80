/*
 * One level of a region hierarchy. The natural ordering compares only level, so sorting a list
 * puts smaller levels first whatever sortRule holds. sortRule is just stored for callers to read.
 */
package com.draderio.mapzone.data.bean;

/**
 * 区域关系中的一个层级：图层名、层级、字段名。按层级从小到大排序。
 */
public class RegionLayerBean implements Comparable<RegionLayerBean> {
    private String layerName;
    private int level;
    private String fieldName;
    private int sortRule = RegionRelation.SORT_TOP_TO_BOTTOM_LEVEL;

    public RegionLayerBean(String layerName, int level, String fieldName) {
        this.layerName = layerName;
        this.level = level;
        this.fieldName = fieldName;
    }

    public String getLayerName() {
        return layerName;
    }

    public int getLevel() {
        return level;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setSortRule(int sortRule) {
        this.sortRule = sortRule;
    }

    public int getSortRule() {
        return sortRule;
    }

    @Override
    public int compareTo(RegionLayerBean other) {
        // Integer.compare avoids the overflow that plain subtraction could hit. Equal levels
        // compare as 0 even when the layers differ.
        return Integer.compare(level, other.level);
    }
}
