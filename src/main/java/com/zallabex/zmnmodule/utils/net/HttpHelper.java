/*
 * Sends the app's HTTP requests through one shared OkHttpClient with 10-second connect, read and
 * write timeouts. Each method takes a NetRequest that supplies the URL, parameters, JSON body or
 * file, and that also serves as the OkHttp Callback for the asynchronous variants. Asynchronous
 * methods return 1 once the call is enqueued and 0 when nothing is sent. The synchronous ones
 * block the calling thread and return the body text, an empty string or a stream. GET, download
 * and upload URLs are built by appending the buildParames output directly to netRequest.url().
 */
package com.zallabex.zmnmodule.utils.net;

import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 封装网络访问逻辑
 */

public class HttpHelper {

    private static HttpHelper helper;
    public final static MediaType MEDIA_TYPE_JSON = MediaType
            .parse("application/param; charset=utf-8");
    public final static MediaType MEDIA_TYPE_FILE_ZIP = MediaType
            .parse("application/x-zip; charset=utf-8");

    /**
     * Double-checked locking, so that concurrent first callers build only one client.
     */
    public static HttpHelper getInstance() {

        if (helper == null) {
            synchronized (HttpHelper.class) {
                if (helper == null) {
                    helper = new HttpHelper();
                }
            }
        }

        return helper;
    }

    /**
     * Public and reused by every request here, so the connection pool and timeouts are shared.
     */
    public OkHttpClient client;

    /**
     * 构造方法进行初始化 设置请求超时时间
     */
    private HttpHelper() {
        // The HttpConstatnt values are in milliseconds: 10000 ms gives 10 s for each timeout.
        client = new OkHttpClient.Builder()
                .connectTimeout(HttpConstatnt.HTTP_CONNECT_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(HttpConstatnt.HTTP_READTIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpConstatnt.HTTP_WRITETIME_OUT, TimeUnit.MILLISECONDS)
                .build();

    }

    /**
     * post请求 以form表单形式发送请求
     */
    public int postForForm(NetRequest netRequest) {
        // Returns 0 without sending when there is no request; otherwise returns 1 right after
        // enqueueing, before any response arrives.
        if (netRequest == null) {
            return 0;
        }

        FormBody.Builder builder = new FormBody.Builder();
        Map<String, String> param = netRequest.param();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with an empty key or value are dropped, e.g. {a:"1", b:""} sends only a=1.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                // addEncoded does not percent-encode, so keys and values must already be
                // URL-encoded by the caller.
                builder.addEncoded(key, value);
            }
        }
        RequestBody formBody = builder.build();
        String url = netRequest.url();

        Log.d(StringUtils.TAG, "业务接口：" + url);
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"业务接口Url:" + url);
        // Only the parameter names are logged, not their values.
        Log.d(StringUtils.TAG, "业务接口参数名：" + netRequest.param().keySet());
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"业务接口参数名：" + netRequest.param().keySet());

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        // The NetRequest receives the response or the failure on an OkHttp worker thread, not on
        // the calling thread.
        call.enqueue(netRequest);

        return 1;
    }

    /**
     * post请求 以json形式发送请求
     */
    public int postJsonData(NetRequest netRequest) {
        if (netRequest == null) {
            return 0;
        }

        String json = netRequest.getJsonData();
        // Sent as application/json, and the full JSON text is written to both logs before sending.
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody formBody = RequestBody.create(type, json);
        String url = netRequest.url();

        Log.d(StringUtils.TAG, "业务接口：" + url);
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"业务接口Url:" + url);
        Log.d(StringUtils.TAG, "业务接口提前未加密前的参数：" + json);
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"业务接口提前未加密前的参数：" + json);

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(netRequest);

        return 1;
    }

    /**
     * 表单请求 进行同步请求
     */
    public String postForFormExecute(NetRequest netRequest) {
        // Blocks until the response arrives, so it must run off the main thread. It returns "" for
        // a null request, a non-2xx status or an IOException.
        if (netRequest == null) {
            return "";
        }

        FormBody.Builder builder = new FormBody.Builder();
        Map<String, String> param = netRequest.param();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                builder.addEncoded(key, value);
            }
        }
        RequestBody formBody = builder.build();
        String url = netRequest.url();
        Log.d(StringUtils.TAG, "业务接口：" + url);
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"业务接口Url:" + url);

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                // string() reads the whole body and closes the response, so the explicit close
                // below is needed only on the non-2xx path.
                String body = response.body().string();
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"接口返回结果：" + body);
                return body;
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 执行get请求 无须权鉴
     */
    public int get(NetRequest netRequest) {
        if (netRequest == null) {
            return 0;
        }

        String parames = buildParames(netRequest.param());
        // No "?" is inserted, so url() must already end with one: "list?" plus {id:"5"} gives
        // "list?id=5". Values are not URL-encoded, and an empty map leaves the URL unchanged.
        String url = String.format("%s%s", netRequest.url(), parames);

        Log.d(StringUtils.TAG, "业务接口：" + url);
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"业务接口Url:" + url);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(netRequest);

        return 1;
    }

    /**
     * 同步执行get请求 无须权鉴
     */
    public String getSync(NetRequest netRequest) throws IOException {
        if (netRequest == null) {
            return "";
        }

        String parames = buildParames(netRequest.param());
        String url = String.format("%s%s", netRequest.url(), parames);

        Log.d(StringUtils.TAG, "业务接口：" + url);
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"业务接口Url:" + url);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);
        // Unlike postForFormExecute, this returns the body for any status code and lets an
        // IOException propagate to the caller.
        Response response = call.execute();
        String body = response.body().string();

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"接口返回结果：" + body);

        return body;
    }

    /**
     * 同步下载文件
     */
    public InputStream DownloadFile(NetRequest netRequest) throws IOException {
        if (netRequest == null) {
            return null;
        }

        String parames = buildParames(netRequest.param());
        String url = String.format("%s%s", netRequest.url(), parames);

        Log.d(StringUtils.TAG, "业务接口：" + url);
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"业务接口Url:" + url);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);
        Response response = call.execute();
        // The stream is returned for any status. The caller must close it, because the response
        // and its connection stay open until then.
        InputStream body = response.body().byteStream();

        return body;
    }

    /**
     * Works like the other overload but takes a complete URL and adds no parameters.
     */
    public InputStream DownloadFile(String url) throws IOException {
        Log.d(StringUtils.TAG, "业务接口：" + url);
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"业务接口Url:" + url);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);
        Response response = call.execute();
        InputStream body = response.body().byteStream();

        return body;
    }

    /**
     * 提交请求
     */
    public int uploadFile(NetRequest netRequest) {
        if (netRequest == null) {
            return 0;
        }

        // Without a file, nothing is sent and 0 is returned.
        if (netRequest.file() != null) {
            MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
            multiBuilder.setType(MultipartBody.FORM);
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse("application/octet-stream"), netRequest.file());
            // The file goes in a part named "file" as application/octet-stream, with its own name
            // as the filename.
            multiBuilder.addFormDataPart("file", netRequest.file().getName(), fileBody);

            Map<String, String> param = netRequest.param();
            if (param != null) {
                for (String keyStr : param.keySet()) {
                    // Each parameter is sent twice: as a form part here and in the query string
                    // built below.
                    multiBuilder.addFormDataPart(keyStr, param.get(keyStr));
                }
            }

            String parames = buildParames(param);
            String url = String.format("%s%s", netRequest.url(), parames);

            Log.d(StringUtils.TAG, "上传接口有:" + url);
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"业务接口Url:" + url);

            String token = UserManager.getInstance().getUserToken();
            if (TextUtils.isEmpty(token)) { //没有token不能上传文件
                return 0;
            }

            MultipartBody requestBody = multiBuilder.build();
            // The token is sent in a header named "token"; the multipart body carries the file and
            // the parameters.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .addHeader("token", token)
                    .method("POST", requestBody)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(netRequest);

            return 1;
        }

        return 0;
    }

    /**
     * 同步提交请求
     */
    public String uploadFileExecute(NetRequest netRequest) {
        if (netRequest == null) {
            return "";
        }

        // Synchronous counterpart of uploadFile. It returns "" when the file is missing, the
        // status is not 2xx or an IOException occurs.
        if (netRequest.file() != null) {
            MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
            multiBuilder.setType(MultipartBody.FORM);
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse("application/octet-stream"), netRequest.file());
            multiBuilder.addFormDataPart("file", netRequest.file().getName(), fileBody);

            Map<String, String> param = netRequest.param();
            if (param != null) {
                for (String keyStr : param.keySet()) {
                    multiBuilder.addFormDataPart(keyStr, param.get(keyStr));
                }
            }

            String parames = buildParames(param);
            String url = String.format("%s%s", netRequest.url(), parames);

            Log.d(StringUtils.TAG, "上传接口有:" + url);
            Log.d(StringUtils.TAG, "上传接口有:" + parames);
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"业务接口Url:" + url);

            MultipartBody requestBody = multiBuilder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .addHeader("token", UserManager.getInstance().getUserToken())
                    .method("POST", requestBody)
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Fetches a URL asynchronously with browser-style User-Agent and Accept headers and returns ""
     * at once; the result arrives only through the listener.
     */
    public String getLocalMsg(String url, ZenveTroExpandListener zenveTroExpandListener) {
        Request request = new Request.Builder().url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.110 Mobile Safari/537.36")
                .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9")
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("getLocalMsg", e.toString());
                // Network failures reuse onActionResponse with code "0" and the exception text, so
                // the listener must read "0" as a failure rather than an HTTP status.
                zenveTroExpandListener.onActionResponse("0", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] byteOne = response.body().bytes();
                // The body is decoded as UTF-8 whatever charset the server declares. It is passed
                // on with the HTTP status as text, e.g. "404", for any status.
                String resultData = new String(byteOne, "UTF-8");
                int code = response.code();

                zenveTroExpandListener.onActionResponse(code + "", resultData);
            }
        });

        return "";
    }

    /**
     * 参数处理
     */
    private String buildParames(Map<String, String> param) {
        // A null or empty map gives "", so the caller's URL is used unchanged.
        if (param == null || param.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // Joins the entries as key=value pairs separated by "&" in the map's iteration order, e.g.
        // {a:"1", b:"2"} gives "a=1&b=2"; nothing is URL-encoded.
        for (Map.Entry<String, String> entry : param.entrySet()) {
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("&");
        }
        if(builder.length()>0){
            // Drops the trailing "&" that the loop leaves after the last pair.
            builder.delete(builder.length()-1,builder.length());
        }

        return builder.toString();
    }

}
