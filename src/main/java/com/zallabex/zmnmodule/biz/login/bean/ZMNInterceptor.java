package com.zallabex.zmnmodule.biz.login.bean;

import com.calvira.dradavo.utils.MZLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its answer code and time, under the name it was made with (application or
 * network interceptor).
 */
public class ZMNInterceptor implements Interceptor {
    private final String name;

    public ZMNInterceptor(String name) {
        this.name = name;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        MZLog.MZStabilityLog(name + " " + request.method() + " " + request.url() + " -> " + response.code()
                + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
