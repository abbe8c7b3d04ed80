/*
 * Persists an offline download task, with its geometry saved through a separate call.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

/**
 * 离线下载任务的保存
 */
public interface ITaskDBHelper {
    void save(MzOfflineDownloadTask task);

    void saveGeometry(MzOfflineDownloadTask task);
}
