/*
 * Builds one OkHttpClient when the class loads and hands the same instance to every caller, so all
 * service API requests share its connection pool and time-outs.
 */
package com.zallabex.zmnmodule.network;

import com.zallabex.zmnmodule.utils.net.HttpConstatnt;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the service API, with the module's time-outs.
 */
public class OkHttpClientHelper {
    private static final OkHttpClientHelper instance = new OkHttpClientHelper();
    /**
     * The three limits are read from HttpConstatnt as milliseconds, so changing the unit here
     * changes the time-out of every request.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(HttpConstatnt.HTTP_CONNECT_OUT, TimeUnit.MILLISECONDS)
            .readTimeout(HttpConstatnt.HTTP_READTIME_OUT, TimeUnit.MILLISECONDS)
            .writeTimeout(HttpConstatnt.HTTP_WRITETIME_OUT, TimeUnit.MILLISECONDS)
            .build();

    public static OkHttpClientHelper getInstance() {
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
