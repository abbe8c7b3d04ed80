/*
 * Assembles an OkHttp request step by step and then queues it. A static factory fixes the method,
 * url() and addParams() collect the target and form fields, build() turns them into a Call on the
 * shared client from OkHttpUtils, and execute() enqueues that Call. The steps must run in that
 * order, because execute() uses the Call that build() stored.
 */
package cn.dradavo.mapzoneloginmodule.util;

import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class Builder {
    private String url;
    /**
     * This field belongs to each Builder. build() uses the method chosen by the post() or get()
     * call that created this builder.
     */
    private String requestType = "post";
    /**
     * Insertion order is kept, so form fields go out in the order they were added. A repeated key
     * replaces the earlier value, and the map is created on the first addParams() call.
     */
    private LinkedHashMap<String, String> params;
    /**
     * Stays null until build() runs, so execute() must come after build().
     */
    private Call call;

    public static Builder post() {
        Builder builder = new Builder();
        builder.requestType = "post";
        return builder;
    }

    public static Builder get() {
        Builder builder = new Builder();
        builder.requestType = "get";
        return builder;
    }

    public Builder url(String url) {
        this.url = url;
        return this;
    }

    public Builder addParams(String key, String value) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public Builder build() {
        // Only the two factories set requestType, to "post" or "get", so one branch always runs.
        switch (requestType) {
            case "post":
                _post();
                break;
            case "get":
                _get();
                break;
        }
        return this;
    }

    private void _post() {
        FormBody.Builder builder = new FormBody.Builder();
        // With no parameters added, an empty form body is still posted.
        if (params != null) {
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        call = OkHttpUtils.getInstance().newCall(request);
    }

    /**
     * Only the url is used here, so parameters added with addParams() are not sent on a GET.
     */
    private void _get() {
        Request request = new Request.Builder()
                .url(url).get().build();
        call = OkHttpUtils.getInstance().newCall(request);
    }


    public void execute(Callback callback) {
        // enqueue runs the request asynchronously, and OkHttp invokes the callback off the main
        // thread.
        call.enqueue(callback);
    }
}
