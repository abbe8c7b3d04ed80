/*
 * Callbacks while counting tiles for offline tasks: start of each task, each task's count with a
 * boolean reply, and the end of all tasks.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

/**
 * 计算离线任务瓦片总数的进度监听
 */
public interface ICalcTileCountListen {
    void onStartCalcTileCount(long taskId);

    boolean onCalcTileCountFinish(long taskId, long count);

    void onAllTaskFinish();
}
