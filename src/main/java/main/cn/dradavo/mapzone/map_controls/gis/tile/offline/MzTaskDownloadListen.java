/*
 * Callbacks for an offline download task: its new state code, and progress as total tiles against
 * tiles downloaded so far.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;

/**
 * 离线下载任务的监听：状态变化、进度（瓦片总数与已下载数）
 */
public interface MzTaskDownloadListen {
    void onStateChangeListen(MzOfflineDownloadTask task, int newState);

    void onTileCountChange(MzOfflineDownloadTask task, long tilesCount, long downloadCount);
}
