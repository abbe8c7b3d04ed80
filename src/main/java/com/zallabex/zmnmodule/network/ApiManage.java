/*
 * Retrofit service that downloads a file from an absolute URL as a streamed body, so large files
 * are not read fully into memory.
 */
package com.zallabex.zmnmodule.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiManage {
    /**
     * 灵活接口配置
     */

    String url = "http://service.example/app/"; //添加域名 例子

    //下载
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String fileUrl);


}
