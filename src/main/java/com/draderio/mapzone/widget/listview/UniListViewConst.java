package com.draderio.mapzone.widget.listview;

/**
 * 列表视图共用的常量
 */
public interface UniListViewConst {
}
