package com.draderio.mapzone.uniform.core;

/**
 * 字段的输入方式，决定弹出哪种输入面板
 */
public enum UniInputType {
    /** 文本 */
    UniValueFormatText,
    /** 整数 */
    UniValueFormatInt,
    /** 小数 */
    UniValueFormatDouble,
    /** 日期 */
    UniValueFormatDate,
    /** 时间 */
    UniValueFormatTime,
    /** 日期和时间 */
    UniValueFormatDateAndTime,
    /** GPS时间 */
    UniValueFormatGPSTime,
    /** GPS X坐标 */
    UniValueFormatGPSX,
    /** GPS Y坐标 */
    UniValueFormatGPSY,
    /** GPS 高程 */
    UniValueFormatGPSZ,
    /** 80坐标系 X */
    UniValueFormatGPSX80,
    /** 80坐标系 Y */
    UniValueFormatGPSY80,
    /** 层次码表 */
    UniValueFormatLevelDictionary,
    /** 无层次码表 */
    UniValueFormatNoLevelDictionary,
    /** 字典表 */
    UniValueFormatLayoutDictionary,
    /** 树种组成 */
    UniValueFormatTreeCategorg
}
