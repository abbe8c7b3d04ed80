/*
 * Android helpers that check connectivity and open HTTP connections through OkHttp. One shared
 * client backs getURLConnection and getTileStream. getHttpURLConnection instead builds a fresh
 * client on each call, with fixed timeouts and an optional cache and SSL factory.
 * isAllowedDownloadOffline combines a stored download setting with the active network type from
 * getNetworkType to decide whether offline imagery may be fetched, and can show a toast explaining
 * the result.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {

  private static OkHttpClient DEFAULT_CLIENT = new OkHttpClient();
  private static OkUrlFactory DEFAULT_URL_FACTORY = new OkUrlFactory(DEFAULT_CLIENT);
  /**
   * Read once when the class loads, whereas getHttpURLConnection asks MapboxUtils again on every
   * call.
   */
  private static String USER_AGENT = MapboxUtils.getUserAgent();


  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo localNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return localNetworkInfo != null && localNetworkInfo.isAvailable();
  }

  public static HttpURLConnection getHttpURLConnection(URL url) {
    return getHttpURLConnection(url, null, null);
  }

  public static HttpURLConnection getHttpURLConnection(URL url, Cache cache) {
    return getHttpURLConnection(url, cache, null);
  }

  /**
   * The connect timeout is 10 seconds and the read timeout 20. The returned connection is opened
   * but not yet connected, so the request goes out only when the caller connects or reads.
   */
  public static HttpURLConnection getHttpURLConnection(URL url, Cache cache, SSLSocketFactory ssl) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS);
    if (cache != null) {
      builder.cache(cache);
    }
    if (ssl != null) {
      builder.sslSocketFactory(ssl);
    }
    OkHttpClient okClient = builder.build();
    HttpURLConnection connection = new OkUrlFactory(okClient).open(url);
    connection.setRequestProperty("User-Agent", MapboxUtils.getUserAgent());
    return connection;
  }

  public static HttpURLConnection getURLConnection(URL url) {
    HttpURLConnection urlConnection = DEFAULT_URL_FACTORY.open(url);
    urlConnection.setRequestProperty("User-Agent", USER_AGENT);
    return urlConnection;
  }

  public static Cache getCache(File directory, int maxSize) throws IOException {

    // maxSize is widened to a long byte limit for the OkHttp disk cache in directory.
    return new Cache(directory, maxSize);
  }

  /**
   * 获取影像瓦片
   */
  public static byte[] getTileStream(URL url) throws IOException {
    Request request = new Request.Builder().url(url).build();
    Response response = DEFAULT_CLIENT.newCall(request).execute();
    // isSuccessful covers codes 200 to 299. The body is closed before throwing so the underlying
    // connection is released.
    if (!response.isSuccessful()) {
      response.body().close();
      throw new IOException("Unexpected response code " + response.code() + " for " + url);
    }

    // bytes() buffers the whole tile in memory and closes the body.
    return response.body().bytes();
  }

  /**
   * 根据离线影像下载设置，判断当前是否允许下载。
   *
   * @param bShowToast 是否弹出提示
   */
  public static boolean isAllowedDownloadOffline(Context context, boolean bShowToast) {
    // 1, the default, permits only netType 1 (ConnectivityManager.TYPE_WIFI). 2 permits any
    // available network, and any other stored value leaves allowed false.
    int which = MapzoneConfig.getInstance().getIntValue("offlineDownloadType", 1);

    int netType = getNetworkType(context);
    boolean allowed = false;

    // This early return only adds the message: without toasts, a -1 type still yields false
    // through both branches below. With toasts on, the caller must be on a thread that has a
    // Looper.
    if (bShowToast && netType == -1) {
      Toast.makeText(context, "现在没有连接到网络，不能进行影像下载。", Toast.LENGTH_LONG).show();
      return false;
    }

    if (which == 2) {
      allowed = (netType != -1);
    } else if (which == 1) {
      allowed = (netType == 1);
    }

    if (bShowToast && !allowed) {
      Toast.makeText(context, "根据离线影像下载设置，当前网络不允许下载", Toast.LENGTH_LONG).show();
    }

    return allowed;
  }

  /**
   * 返回当前可用网络的类型，无可用网络时返回-1
   *
   * @param context 用于调用系统服务
   */
  private static int getNetworkType(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // getType returns a ConnectivityManager type constant, such as 0 for mobile or 1 for Wi-Fi.
    if (networkInfo != null && networkInfo.isAvailable())
      return networkInfo.getType();
    else
      return -1;
  }
}
