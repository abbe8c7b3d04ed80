/*
 * A spatial table holds one of three geometry kinds.
 */
package com.draderio.mapzone.data.core;

/**
 * 空间表的几何类型
 */
public enum GeometryType {
    Point,
    Polyline,
    Polygon
}
