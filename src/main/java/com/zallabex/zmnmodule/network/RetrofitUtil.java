/*
 * Builds ApiManage service instances through Retrofit in three ways. getRetrofit lazily creates
 * and caches one instance for BASE_URL. createRetrofitFrom builds a new instance for any base URL.
 * createRetrofitWget builds one on a private OkHttp client with a ProgressInterceptor. The first
 * two share the client from OkHttpClientHelper and a Gson converter that is lenient and serializes
 * nulls. All three add the RxJava call adapter.
 */
package com.zallabex.zmnmodule.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallabex.zmnmodule.network.wget.ProgressInterceptor;
import com.zallabex.zmnmodule.network.wget.ProgressListener;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    private static ApiManage api;

    private static String BASE_URL = "http://api-server.example/"; //添加域名 例子

    public static ApiManage getRetrofit() {
        // Built once, then reused by every later call; a changed BASE_URL would not affect an
        // instance that already exists.
        if (api == null) {
            Gson gson = new GsonBuilder().serializeNulls().setLenient().create();
            Retrofit retrofit = new Retrofit
                    .Builder()
                    .baseUrl(BASE_URL)
                    .client(OkHttpClientHelper.getInstance().getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            api = retrofit.create(ApiManage.class); //单例模式
        }
        return api;
    }

    public static ApiManage createRetrofitFrom(String url){

        // A null URL falls back to BASE_URL; any given URL must be a valid Retrofit base URL
        // ending in a slash.
        if(url == null)
            url = BASE_URL;

        Gson gson = new GsonBuilder().serializeNulls().setLenient().create(); //gson 对象
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url)
                .client(OkHttpClientHelper.getInstance().getOkHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();  //创建 retrofit 对象
        return retrofit.create(ApiManage.class);
    }

    public static ApiManage createRetrofitWget(String url, ProgressListener progressListener) {
        // A fresh client is made for each call so the progress interceptor only sees this
        // download's traffic. No Gson converter is added, since download returns a raw
        // ResponseBody that Retrofit handles by default.
        OkHttpClient retrofitClient = new OkHttpClient.Builder()
                .addInterceptor(new ProgressInterceptor(progressListener))
                .build();

        if(url == null)
            url = BASE_URL;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(retrofitClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(ApiManage.class);
    }
}
