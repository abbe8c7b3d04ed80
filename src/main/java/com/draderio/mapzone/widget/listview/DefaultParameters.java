package com.draderio.mapzone.widget.listview;

/**
 * 列表视图的默认参数
 */
public class DefaultParameters {
    /**
     * 视图尚未布局（宽度为0）时使用的列宽，单位像素
     */
    public static float columnWidth = 120f;
}
