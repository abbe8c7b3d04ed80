/*
 * Kinds of workspace. The ZDB workspace is the only constant.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

/**
 * 数据工作空间类型
 */
public enum WorkspaceType {
    WorkspaceZDB
}
