/*
 * Downloads one tile on a pool thread. If the file already exists under the root folder it reports
 * success at once. Otherwise it fills the URL template with the tile's level, x and y, fetches the
 * tile with OkHttp, decodes the image and writes it re-encoded to the tile's path, then reports
 * the result to its listener. After a failure the listener may resubmit the same object, using
 * downloadErrorTime to count attempts.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.calvira.dradavo.error.MzRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileConstants;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MzTileDownloadWork extends MzRunnable implements MzTileConstants {

    private final MzTileDownloadListener downloadListener;
    private final MzTileBean tile;
    private final String tileRootPath;
    private final OkHttpClient client;
    private String url;
    /**
     * Counts failed attempts. The count lives on this object, so it carries over when the same
     * work is resubmitted.
     */
    public int downloadErrorTime = 0;

    public MzTileDownloadWork(MzTileBean tile, String url, String tileRootPath,
                              OkHttpClient client, MzTileDownloadListener downloadListener) {
        super(null);
        this.downloadListener = downloadListener;
        this.tile = tile;
        this.tileRootPath = tileRootPath;
        this.client = client;
        this.url = url;
    }

    @Override
    public void run_try(Context context) throws Exception {
        // 下载之前先判断本地是否已经有tile存在，如果存在，直接跳过
        String fullName = tileRootPath + File.separator + tile.getRelativePath();
        File tileFile = new File(fullName);

        if (tileFile.exists()) {
            downloadListener.onFinish(this, tile, true);
            return;
        }

        // The url field itself is overwritten. On a retry the placeholders are already filled, so
        // the same address is requested again.
        url = url.replace("{z}", Integer.toString(tile.level));
        url = url.replace("{x}", Long.toString(tile.x));
        url = url.replace("{y}", Long.toString(tile.y));

        Request request = new Request.Builder().url(url).method("GET", null)
                .build();

        Call call = client.newCall(request);
        Bitmap bitmap = null;
        FileOutputStream fileOutputStream = null;
        Response response = null;
        boolean isSuccess = true;

        try {
            response = call.execute();
            if (response.isSuccessful()) {
                // decodeStream returns null when the body is not a decodable image. The exception
                // that compress then throws is caught below and counts as a failure.
                bitmap = BitmapFactory.decodeStream(response.body()
                        .byteStream());

                File parentFile = tileFile.getParentFile();
                // Missing folders are created. If that fails, opening the stream throws and the
                // tile fails.
                if (!parentFile.exists() || parentFile.isFile()) {
                    parentFile.mkdirs();
                }

                fileOutputStream = new FileOutputStream(tileFile);
                // Every tile is re-encoded as WEBP at quality 75, whatever format the server sent.
                // A false return from compress counts as a failure.
                if (!bitmap.compress(Bitmap.CompressFormat.WEBP, 75,
                        fileOutputStream)) {
                    isSuccess = false;
                }
            } else {
                isSuccess = false;
            }
        } catch (Exception e) {
            isSuccess = false;
            MapControl.saveError(e);
        } finally {
            // Frees the pixel memory at once rather than waiting for garbage collection.
            if (bitmap != null) {
                bitmap.recycle();
                System.gc();
            }
            if (response != null) {
                // Closing the response releases the body and its connection.
                response.close();
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }
        // 写入失败时删除残缺文件，避免重试时被当作已下载
        if (!isSuccess && fileOutputStream != null) {
            // A file can exist only if the stream was opened, so nothing is deleted when the
            // request failed before any writing.
            tileFile.delete();
        }
        // Runs on this worker thread, and the listener may resubmit this work from here.
        downloadListener.onFinish(this, tile, isSuccess);
    }

    @Override
    public boolean onError(Exception e, Context context, View view) {
        return true;
    }

}
