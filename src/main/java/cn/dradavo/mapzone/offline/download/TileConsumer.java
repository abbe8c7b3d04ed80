/*
 * Downloads map tiles for an offline task on a worker thread. It takes tile batches from the
 * shared TileStorage, fetches each tile over HTTP, and re-encodes image responses as WEBP at
 * quality 78 under the task's download path. Which tiles succeeded or failed is written to SQLite
 * once per batch. Failures are retried in place, and the listener hears about progress, network
 * loss and batches that mostly fail. All workers of one start share the static counter runAction,
 * which must hold a counter before any worker is built; each constructor raises it and each close
 * lowers it, so only the last worker to finish reports the total.
 */
package cn.dradavo.mapzone.offline.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.util.Log;

import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.bean.Tile;
import cn.dradavo.mapzone.offline.bean.TileStorage;

import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MZLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TileConsumer extends MzRunnable {
    public static AtomicInteger runAction;
    // The counter of this worker's download start, so a worker left from an earlier start does
    // not count down the counter of a later one.
    private final AtomicInteger action = runAction;
    private final TileStorage storage;
    private final OkHttpClient okHttpClient;
    /**
     * Shared with other workers; addUser in the constructor and removeUser in close bracket this
     * worker's use of it.
     */
    private final SqliteHelper sqliteHelper;
    private final DownloadHelper downloadHelper;
    private MzOfflineDownloadTask downloadTask;
    /**
     * Number of successful tiles between two progress reports, set once in the constructor.
     */
    private int UPDATE_PROGRESS_SIZE;
    private Bitmap.CompressFormat format;
    private int quality;
    private IDownloadListen downloadListen;
    /**
     * Tiles of the current batch waiting for their state to be written; updateTilesState empties
     * both lists after each batch.
     */
    private List<Tile> downloadTiles;
    private List<Tile> errorTiles;

    public void setDownloadListen(IDownloadListen downloadListen) {
        this.downloadListen = downloadListen;
    }

    public TileConsumer(TileStorage storage, OkHttpClient okHttpClient, MzOfflineDownloadTask downloadTask, SqliteHelper sqliteHelper, int groupSize) {
        super(null);
        this.storage = storage;
        this.okHttpClient = okHttpClient;
        this.sqliteHelper = sqliteHelper;
        sqliteHelper.addUser();
        action.getAndIncrement();
        this.downloadTask = downloadTask;
        this.format = Bitmap.CompressFormat.WEBP;
        this.quality = 78;
        downloadHelper = new DownloadHelper(downloadTask.getUrl(), downloadTask.getDownloadPath() + File.separator);
        downloadTiles = new ArrayList<>(groupSize);
        errorTiles = new ArrayList<>(groupSize);
        // Rounds tileCount / 50000 to the nearest whole number: 120000 tiles gives 2.4 + 0.5, so
        // 2. Under 25000 tiles it gives 0, so downloadCount >= 0 holds after every success and
        // each one is reported.
        UPDATE_PROGRESS_SIZE = (int) ((double) downloadTask.getTileCount() / 50000 + 0.5);//全部离线工程进度更新步数
        if (UPDATE_PROGRESS_SIZE < 0) {
            UPDATE_PROGRESS_SIZE = 1;
        }
    }

    @Override
    public void run_try(Context context) throws Exception {
        int downloadCount = 0;
        int errorCount = 0;
        try {
        // Ends when the task stops downloading or the storage returns null instead of a batch.
        while (downloadTask.isDownloading()) {
            List<Tile> tiles = storage.consume();
            if (tiles == null) break;

            int tileSize = tiles.size();
            for (int i = 0; i < tileSize; i++) {
                Tile tile = tiles.get(i);
                if (!downloadTask.isDownloading()) {
                    break;
                }
                // A result of 0 also covers a tile whose file already exists, so such tiles count
                // toward progress and are marked downloaded.
                int res = downloadTile(tile);
                if (res != 0) {
                    errorCount++;
                    // A non-zero network check reports the loss and moves on to the next tile
                    // without a retry. That tile goes into neither list, so its state is not
                    // written, and errorCount keeps its value.
                    if (DownloadManager.getInstance().checkNetWork() != 0) {
                        downloadListen.onNetworkError(downloadTask);
                    } else {
                        Log.e("TAG", "下载失败第" + errorCount + "次");
                        // errorCount counts consecutive failures, even across tiles. Starting from
                        // 0, a tile is tried six times, because i-- makes the loop revisit the
                        // same index; on the sixth failure it goes to errorTiles.
                        if (errorCount < 6) {
                            i--;
                            continue;
                        } else {
                            errorTiles.add(tile);
                            // errorTiles is emptied after every batch, so this limit is per batch:
                            // in a batch of 100, the 81st tile that gives up triggers it. The
                            // break leaves only this batch, and the outer loop goes on while the
                            // task is still downloading.
                            if (errorTiles.size() > tileSize * 0.8) {
                                downloadListen.onServiceException(downloadTask);
                                break;
                            }
                            errorCount = 0;
                        }
                    }
                } else {
                    downloadTiles.add(tile);
                    errorCount = 0;
                    downloadCount++;

                    if (downloadCount >= UPDATE_PROGRESS_SIZE) {
                        if (null != downloadListen) {
                            downloadListen.onDownloadChange(downloadCount);
                        }
                        downloadCount = 0;
                    }
                }
            }
            updateTilesState();
        }
        } finally {
            // Runs on a normal end and on an exception alike, so pending states are written and
            // the shared counter is always lowered.
            close();
        }
    }

    //更新数据库瓦片状态
    private void updateTilesState() {
        // State 1 marks downloaded tiles and state 3 failed ones; clearing the lists keeps the
        // next batch from writing them again.
        if (!downloadTiles.isEmpty()) {
            sqliteHelper.updateTileState(downloadTiles, 1);
            downloadTiles.clear();
        }
        if (!errorTiles.isEmpty()) {
            sqliteHelper.updateTileState(errorTiles, 3);
            errorTiles.clear();
        }
    }

    private void close() {
        updateTilesState();

        // Only the worker that brings the counter to zero reports, and its total comes from the
        // database rather than from the onDownloadChange deltas.
        if (action.decrementAndGet() == 0) {
            long downloadTileCount = sqliteHelper.getDownloadCount();
            downloadListen.onDownloadTop(downloadTask, downloadTileCount);
        }
        // The count query above must come before the helper is released and closed.
        sqliteHelper.removeUser();
        sqliteHelper.close();
    }

    /**
     * Returns 0 for saved, already present or "Can not find" responses. It returns -1 for body,
     * encode or I/O errors, -2 for non-2xx status and -3 for connect or socket errors. The caller
     * treats every non-zero value the same.
     */
    private int downloadTile(Tile tile) {
        int ret = 0;
        String uri = downloadHelper.getUrl(tile);
        //根据uri获取文件对象
        String filePath = downloadHelper.getFilePath(tile);
        File file = new File(filePath);
        // An existing file counts as done with no request, which is why a failed encode deletes
        // its file below.
        if (file.exists()) {
            return ret;
        }
        if (!file.getParentFile().exists()) {
            //如果父目录不存在，则创建
            file.getParentFile().mkdirs();
        }

        Request request = new Request.Builder()
                .url(uri)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.70 Safari/537.36")
                .build();
        Call call = okHttpClient.newCall(request);
        Response response = null;
        Bitmap bitmap = null;
        FileOutputStream outputStream = null;
        try {
            // Tags the socket traffic of this thread so Android's network statistics can attribute
            // it.
            TrafficStats.setThreadStatsTag(13823);
            response = call.execute();
            if (response.isSuccessful()) {
                String body;
                if (contentTypeIsImage(response)) {
                    ResponseBody responseBody = response.body();
                    // The whole body is read into memory so it can be decoded, or read as text if
                    // decoding fails.
                    byte[] bytes = responseBody.bytes();
                    //生成bitmap
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        //往文件输出流中写数据，完成保存
                        outputStream = new FileOutputStream(file, false);
                        // A false return from compress counts as a failure.
                        if (!bitmap.compress(format, quality, outputStream)) {
                            ret = -1;
                        }
                        bitmap.recycle();
                    } else {
                        body = new String(bytes);

                        // A "Can not find" body returns 0, so the tile is marked downloaded
                        // although no file is written.
                        if(!body.contains("Can not find")) {
                            ret = -1;
                        }
                        MZLog.MZStabilityLog("获取瓦片失败:" + "\n 返回信息" + body + "\n http 地址：" + uri);

                    }
                } else {
                    body = response.body().string();

                    if (!body.contains("Can not find")) {
                        ret = -1;
                    }
                    MZLog.MZStabilityLog("获取瓦片失败:" + "\n 返回信息" + body + "\n http 地址：" + uri);
                }
            } else {
                ret = -2;
                MZLog.MZStabilityLog("网络请求失败:" + "\n http 返回码" + response.code() + "\n http 地址：" + uri);
            }
        } catch (FileNotFoundException e) {
            ret = -1;
            e.printStackTrace();

            MZLog.MZStabilityLog("下载瓦片失败:" + "\n 错误信息：" + Log.getStackTraceString(e) + "\n http 地址：" + uri);
        } catch (InterruptedIOException e) {
            ret = -1;
            e.printStackTrace();

            MZLog.MZStabilityLog("下载瓦片失败:" + "\n 错误信息：" + Log.getStackTraceString(e) + "\n http 地址：" + uri);
        } catch (ConnectException e) {
            ret = -3;
            e.printStackTrace();

            MZLog.MZStabilityLog("下载瓦片失败:" + "\n 错误信息：" + Log.getStackTraceString(e) + "\n http 地址：" + uri);
        } catch (SocketException e) {
            ret = -3;
            e.printStackTrace();

            MZLog.MZStabilityLog("下载瓦片失败:" + "\n 错误信息：" + Log.getStackTraceString(e) + "\n http 地址：" + uri);
        } catch (IOException e) {
            ret = -1;
            e.printStackTrace();

            MZLog.MZStabilityLog("下载瓦片失败:" + "\n 错误信息：" + Log.getStackTraceString(e) + "\n http 地址：" + uri);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (response != null) {
                // Closing the response releases its body and connection, whichever branch ran.
                response.close();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The partly written file of a failed encode is deleted, so a later run does not skip it.
        if (ret != 0 && outputStream != null) {
            file.delete();
        }
        return ret;
    }

    //判断响应头的内容是否是图片
    private boolean contentTypeIsImage(Response response) {
        boolean isImage = false;
        try {
            // With no Content-Type header the list is empty and get(0) throws; the catch turns
            // that into false, so the body is read as text.
            List<String> headers = response.headers("Content-Type");
            isImage = headers.get(0).toLowerCase().contains("image/");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isImage;
    }

    public interface IDownloadListen {

        /**
         * Receives the number of successes since the previous report, not a running total.
         */
        void onDownloadChange(long change);

        /**
         * Called once per start, by the last worker to close, with the downloaded count read from
         * SQLite.
         */
        void onDownloadTop(MzOfflineDownloadTask task, long outputSize);

        void onNetworkError(MzOfflineDownloadTask task);

        void onServiceException(MzOfflineDownloadTask task);
    }
}
