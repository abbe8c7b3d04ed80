/*
 * Has a single constant, UIValueFormatNull.
 */
package com.draderio.mapzone.data.core;

/**
 * 字段值在界面上的格式类型
 */
public enum UIValueFormatType {
    UIValueFormatNull
}
