package com.draderio.mapzone.data.core;

/**
 * 地图上选中的一组要素（IGISPlugIn 交给数据层）
 */
public class UniFeatures {
}
