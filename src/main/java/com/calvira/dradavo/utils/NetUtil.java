/*
 * Downloads a URL to a file while showing a horizontal progress dialog, and checks whether a
 * network is active. downloadFile runs a blocking OkHttp call on an RxJava io thread, and
 * writeFile streams the body to disk while emitting "written/total" strings. The observer parses
 * those strings into a percentage for the dialog. Completion or failure dismisses the dialog and
 * notifies the optional DownloadListen; failures are also shown in an alert. All requests share
 * one lazily built OkHttpClient.
 */
package com.calvira.dradavo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvira.R;
import com.calvira.dradavo.bean.AndroidSchedulers;
import com.calvira.dradavo.view.AlertDialogs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络框架与网络操作工具类
 */

public class NetUtil {


    public interface DownloadListen {

        void onDownloadFinish(Context context, String savePath);

        void onError(Context context, Throwable e);
    }

    /**
     * Built on first use by getOkHttpClient, which is synchronized so concurrent first callers
     * cannot build two clients.
     */
    private static OkHttpClient okHttpClient;

    public synchronized static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(90, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(90, TimeUnit.SECONDS)//设置写入超时时间
                    .retryOnConnectionFailure(true)//挂掉时重复连接
                    .build();
        }
        return okHttpClient;
    }

    public static void downloadFile(final Context context, final String url, final String savePath, final DownloadListen downloadListen) {

        String fileName = FileUtils.getFileName(savePath);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.mipmap.ic_launcher);
        progressDialog.setTitle("下载");
        progressDialog.setMessage("正在下载 " + fileName);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();


        Observable.create(new ObservableOnSubscribe<String>() {
            //上游被观察者
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                //执行同步网络请求，并写文件
                Request request = new Request.Builder().url(url).build();
                // A blocking execute is acceptable here because subscribeOn(Schedulers.io()) runs
                // this subscribe body off the calling thread.
                Response response = getOkHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    //网络请求成功
                    ResponseBody body = response.body();
                    //如果返回的文件大小小于1KB,就显示为返回异常信息
                    if (body == null || (body.contentLength() >= 0 && body.contentLength() <= 1024)) {
                        response.close();
                        emitter.onError(new Exception("下载路径不正确：" + url));
                    } else {
                        //写文件
                        writeFile(body, savePath, emitter);
                        emitter.onComplete();
                    }
                } else {
                    //网络请求失败
                    response.close();
                    emitter.onError(new Exception("网络请求失败。"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            // Starts at 0, so the first progress message always passes the 50 ms check.
            private long lastTime;

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
                long nowTime = System.currentTimeMillis();
                //更新弹框的时间间隔 50毫秒
                if (nowTime - lastTime > 50) {
                    String[] progresses = s.split("/");
                    long currentProgress = Long.parseLong(progresses[0]);
                    long totalProgress = Long.parseLong(progresses[1]);
                    // The multiply comes before the divide so integer math keeps the percentage.
                    // Example: 512000*100/2048000 = 25. Only bodies over 1024 bytes or of unknown
                    // length (-1) get here, so totalProgress is never zero.
                    long progress = currentProgress * 100 / totalProgress;
                    progressDialog.setProgress((int) progress);
                    lastTime = nowTime;
                }
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                if (downloadListen != null) {
                    downloadListen.onError(context, e);
                }
                // Defaults to empty so that a null throwable still produces the alert text.
                String message = "";
                if (e != null) {
                    message = e.getMessage();
                }
                AlertDialogs.showCustomViewDialog(context, "下载失败", "失败原因:" + message);
            }

            @Override
            public void onComplete() {
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                if (downloadListen != null) {
                    downloadListen.onDownloadFinish(context, savePath);
                }
            }
        });
    }


    /**
     * Runs on the io thread. It creates missing parent directories, copies the body in 16 KB
     * chunks and emits the running total after each chunk, e.g. "16384/2048000", then
     * "32768/2048000". Errors go to the emitter instead of being thrown, and both streams are
     * closed in finally however the loop ends.
     */
    static void writeFile(ResponseBody responseBody, String savePath, ObservableEmitter<String> emitter) {
        long total = responseBody.contentLength();
        File savedFile = new File(savePath);
        //创建文件夹
        File verifyFile = savedFile.getParentFile();
        if (!verifyFile.exists()) {
            verifyFile.mkdirs();
        }
        //写文件，同时发送更新消息
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = responseBody.byteStream();
            fos = new FileOutputStream(savedFile);
            byte[] buffer = new byte[16384];
            int len;
            long sum = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                sum += len;
                emitter.onNext(sum + "/" + total);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            emitter.onError(e);
        } catch (IOException e) {
            e.printStackTrace();
            emitter.onError(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean isConnected(Context context) {
        // Returns true only when an active network exists and reports itself available; it does
        // not test whether a server can actually be reached.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return null != info && info.isAvailable();
    }
}
