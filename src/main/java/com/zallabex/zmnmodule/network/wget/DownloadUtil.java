/*
 * Streams a server file to disk and reports progress, and separately reads local text files.
 * download builds a fresh Retrofit service whose ProgressListener turns byte counts into percents,
 * enqueues the request and copies the body to localPath. The listener gets onStart first, any
 * number of onProgress calls, then exactly one of onFinish or onFail.
 */
package com.zallabex.zmnmodule.network.wget;

import com.zallabex.zmnmodule.network.ApiManage;
import com.zallabex.zmnmodule.network.RetrofitUtil;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads a file of the patrol server (a path under ROOT_IP_PORT) to a local path, telling the
 * listener the percent done; and reads a downloaded text file.
 */
public class DownloadUtil {

    public static void download(String remotePath, final String localPath, final DownloadListener listener) {
        listener.onStart();
        // Drops one leading slash so that the path is taken relative to the base URL, which ends
        // in "/".
        String path = remotePath.startsWith("/") ? remotePath.substring(1) : remotePath;
        ApiManage api = RetrofitUtil.createRetrofitWget(HttpConstatnt.ROOT_IP_PORT + "/", new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // Skips an unknown (-1) or zero length, which would give no percent or a division
                // by zero. For example, 4096 of 16384 bytes gives 25.
                if (contentLength > 0) {
                    listener.onProgress((int) (bytesRead * 100 / contentLength));
                }
            }
        });
        api.download(path).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx code or an empty body fails without touching the disk.
                if (!response.isSuccessful() || response.body() == null) {
                    listener.onFail("download failed: code=" + response.code());
                    return;
                }
                File file = new File(localPath);
                File parent = file.getParentFile();
                // The result of mkdirs is not checked; if it fails, the FileOutputStream below
                // throws and onFail is called.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    listener.onFail(e.toString());
                    return;
                }
                // This line is reached only after the try has closed both streams, so the file is
                // complete on disk when onFinish runs.
                listener.onFinish(localPath);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onFail(t.toString());
            }
        });
    }

    /** The text of the file at path ("" when it can't be read). */
    public static String readTxt(String path) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Joins lines with a single '\n' and drops the last line end, so "a\r\nb\n" reads
                // as "a\nb".
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is returned, which is "" when the file
            // can't be opened.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
