/*
 * A polled flag. The implementations shown compare a task's serial with a shared counter.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

/**
 * 绘制、查询等长任务的取消标记
 */
public interface ICancel {
    boolean isCanceled();
}
