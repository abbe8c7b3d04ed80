/*
 * Feeds the consumers: while the task is downloading, it reads tile batches of groupSize from
 * SQLite and hands each one to the shared TileStorage, retrying until the storage takes it. When a
 * read comes back empty or the download stops, it marks production complete unless the task is
 * paused. It then releases its hold on the SQLite helper.
 */
package cn.dradavo.mapzone.offline.download;

import android.content.Context;

import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.bean.Tile;
import cn.dradavo.mapzone.offline.bean.TileStorage;

import com.calvira.dradavo.error.MzRunnable;

import java.util.List;

public class TileProducer extends MzRunnable {
    private final int groupSize;
    private TileStorage storage;//存储瓦片对象
    private SqliteHelper sqliteHelper;
    private MzOfflineDownloadTask downloadTask;

    public TileProducer(TileStorage storage, SqliteHelper sqliteHelper, MzOfflineDownloadTask downloadTask, int groupSize) {
        super(null);
        this.storage = storage;
        this.groupSize = groupSize;
        this.sqliteHelper = sqliteHelper;
        this.sqliteHelper.addUser();
        this.downloadTask = downloadTask;
    }

    @Override
    public void run_try(Context context) throws Exception {
        while (downloadTask.isDownloading()) {
            //获取下载任务的瓦片
            List<Tile> downloadTile = sqliteHelper.getDownloadTile(groupSize);
            if (downloadTile.isEmpty()) {
                break;
            }
            //反复尝试放入存储，直到成功或下载停止
            while (!storage.produce(downloadTile)){
                if (!downloadTask.isDownloading()) {
                    break;
                }
            }
        }

        // A paused task skips the completion mark, so only a finished or stopped run signals it.
        if (!downloadTask.isPause()) {
            //标记瓦片已全部产出
            storage.setProductionCompletion();
        }
        close();
    }

    private void close() {
        sqliteHelper.removeUser();
        sqliteHelper.close();
    }

}
