package cn.dradavo.mapzone.offline.download;

import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;

/**
 * Callbacks for one download task. The service only calls them when DownloadManager has a listener
 * registered, so no call is guaranteed. onCalcTileStart and onCalcTileFinish come before any
 * download progress.
 */
public interface DownloadListener {

    /**
     * 开始下载任务
     * @param tile 下载任务
     */
    void onStart(MzOfflineDownloadTask tile);

    /**
     * 下载、同步进度
     * @param tile 下载任务
     * @param addSize 如果瓦片已存在则下载进度不变
     */
    void onProgress(MzOfflineDownloadTask tile, long addSize);

    /**
     * 下载任务完成（由于网络原因等出现错误，导致任务结束）
     * @param tile 下载任务
     */
    void onInterrupt(MzOfflineDownloadTask tile);

    /**
     * 下载任务完成（任务全部下载完成）
     * @param tile 下载任务
     */
    void onSuccess(MzOfflineDownloadTask tile);

    /**
     * 下载任务完成（暂停导致下载中断）
     * @param tile 下载任务
     */
    void onPaused(MzOfflineDownloadTask tile);

    /**
     * 计算瓦片进度（开始）
     * @param tile 下载任务
     */
    void onCalcTileStart(MzOfflineDownloadTask tile);

    /**
     * 计算瓦片进度完成
     * @param tile 下载任务
     */
    void onCalcTileFinish(MzOfflineDownloadTask tile);

    /**
     * 由于服务端异常等原因导致连续多个异常，此时任务结束，该任务以失败处理
     * @param tile 下载任务
     */
    void onServiceException(MzOfflineDownloadTask tile);
}
