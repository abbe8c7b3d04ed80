/*
 * Consumer loop that drains a TileCache into the tiles database until the calculation workers
 * signal the end or the task stops downloading. It then closes its resources and reports the
 * stored tile count.
 */
package cn.dradavo.mapzone.offline.db;

import android.content.Context;

import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.download.DownloadTaskUtil;

import com.calvira.dradavo.error.MzRunnable;

public class SaveTileTask extends MzRunnable {
    private final MzOfflineDownloadTask task;
    private TileCache tileCache;
    private TilesDBHelper dbHelper;
    private CreateTilesDBListen listen;

    public SaveTileTask(MzOfflineDownloadTask task, TileCache tileCache, TilesDBHelper tileDBHelper, CreateTilesDBListen listen) {
        super(null);
        this.task = task;
        this.tileCache = tileCache;
        this.dbHelper = tileDBHelper;
        this.listen = listen;
    }

    @Override
    public void run_try(Context context) throws Exception {
        while (task.isDownloading()){
            TileCache.TileContainer tileArray = tileCache.getTiles();
            // Null means the end was reached after every calculation worker finished.
            if (tileArray == null) {
                break;
            }
            dbHelper.insertTiles(tileArray);
        }
        // The count is read before the helper and DownloadTaskUtil are closed, and the listener is
        // called last.
        long tileTotalCount = dbHelper.getTileTotalCount();
        dbHelper.close();
        DownloadTaskUtil.close();
        //创建瓦片任务结束回调
        if (listen != null) {
            listen.onCreateTileDBFinish(tileTotalCount);
        }
    }
}
