/*
 * EllipsoidTransNull is the choice for when no parameters are applied between ellipsoids.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

/**
 * 椭球间转换参数类型：无参数、三参数、七参数
 */
public enum EllipsoidTransParamType {
    EllipsoidTransNull,
    EllipsoidTrans3,
    EllipsoidTrans7
}
