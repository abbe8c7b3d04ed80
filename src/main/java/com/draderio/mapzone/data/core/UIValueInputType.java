/*
 * Has a single constant, UIValueInputNull, so a switch over it needs one case.
 */
package com.draderio.mapzone.data.core;

/**
 * 字段值在界面上的输入类型
 */
public enum UIValueInputType {
    UIValueInputNull
}
