/*
 * Maps one row of the filter view to a FilterItem query condition.
 */
package com.draderio.mapzone.widget.query;

/**
 * 把查询条件视图的一行转为查询条件
 */
public interface IReflect {
    FilterItem getFilterItem(FilterView.QueryItem queryItem);
}
