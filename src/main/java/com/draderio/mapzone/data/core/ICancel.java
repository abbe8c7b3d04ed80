/*
 * When isCanceled returns true, the work that checks it should stop.
 */
package com.draderio.mapzone.data.core;

/**
 * 查询的取消标记
 */
public interface ICancel {
    boolean isCanceled();
}
