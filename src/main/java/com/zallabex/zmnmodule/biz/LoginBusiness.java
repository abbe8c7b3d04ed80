/*
 * Logs in by POSTing the user name and the MD5 hash of the password as a form to the user-login
 * endpoint built from HttpConstatnt, on AsyncTask's serial executor so login requests run one
 * after another off the calling thread. The reply body is Base64-decoded and split into a leading
 * status code and a trailing JSON part by getCode and getJsonData. The code is mapped to success
 * with the JSON, or to a failure message. Each run reports through callBack.onResult exactly once,
 * on the executor thread.
 */
package com.zallabex.zmnmodule.biz;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.listen.MzCallBack;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.NetworkUtils;
import com.zallabex.zmnmodule.biz.login.bean.ZMNInterceptor;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;
import com.zallabex.zmnmodule.utils.string.CryptographyUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 登录的处理类
 */
public class LoginBusiness {

    /**
     * isSuc is true only for status code "0"; in that case the result string is the JSON part of
     * the reply.
     */
    public static void login(final String userName, final String pwd, final MzCallBack<String> callBack) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                boolean isSuc = false;
                String result = "";

                // Fails fast with a "network unavailable" message and skips the request when there
                // is no network type or no connection.
                if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_NO || !NetworkUtils.isConnected()) {
                    result = "当前网络环境不可用。";
                    callBack.onResult(isSuc, result);
                    return;
                }

                // Only the MD5 digest of the password is sent, never the plain text.
                String userPwd = CryptographyUtil.getMD5(pwd);
                String requestUrl = HttpConstatnt.ROOT_IP_PORT + "/" + HttpConstatnt.ROOT_PROJECT_SERVICE + "/sthly-v1/userLogin";

                Log.e("login", "url-> " + requestUrl);

                Response response = null;
                FormBody.Builder mBuilder = new FormBody.Builder();

                FormBody formBody = mBuilder.add("userName", userName).add("password", userPwd).build();
                MZLog.MZStabilityLog("开始登录：用户名：" + userName);

                Request request = new Request.Builder()
                        .addHeader("Connection", "close")
                        .post(formBody).url(requestUrl).build();

                // A new client with 30-second connect and read timeouts is built for each call, so
                // no connection pool is shared between logins.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(new ZMNInterceptor("应用拦截器"))
                        .addNetworkInterceptor(new ZMNInterceptor("网络拦截器"))
                        .build();

                try {
                    response = client.newCall(request).execute();

                    if (response.isSuccessful()) {
                        result = response.body().string().trim();
                        // The body is Base64 text; the status code and JSON are parsed from the
                        // decoded string.
                        result = CryptographyUtil.convertBase64ToString(result);

                        // For example, a decoded reply of 0{"id":1} yields code "0" here and
                        // {"id":1} from getJsonData.
                        String code = getCode(result);

                        switch (code) {
                            case "0":
                                result = getJsonData(result);
                                isSuc = true;
                                break;
                            case "1":
                                result = "用户不存在!" + getJsonData(result);
                                break;
                            case "2":
                                result = "账号未启用";
                                break;
                            case "3":
                                result = "系统内部错误";
                                break;
                            case "8":
                                result = "用户已经在其它地方登录";
                                break;
                            case "9":
                                result = "token失效";
                                break;
                            // An unrecognised code, or a reply with no bracket where the whole
                            // text becomes the code, ends as failure with an empty message.
                            default:
                                result = "";
                                break;
                        }

                    } else {
                        // Non-2xx replies carry the URL, the HTTP code and the message, and are
                        // not parsed.
                        result = requestUrl + "网络请求失败：code = " + response.code() + " 错误信息：" + response.message();
                    }

                } catch (Exception e) {
                    result = requestUrl + "网络请求失败：" + e.getMessage();
                    e.printStackTrace();

                    MZLog.MZStabilityLog(result);
                    MZLog.MZStabilityLog(Log.getStackTraceString(e));

                } finally {
                    // Closing in finally frees the body and connection on both the success and the
                    // exception paths.
                    if (response != null) {
                        response.close();
                    }
                }

                callBack.onResult(isSuc, result);
            }
        });

    }

    /**
     * Returns the text from the earliest '[' or '{'. With neither present, indexOf gives -1,
     * Math.max turns it into 0, and the whole text is kept.
     */
    private static String getJsonData(String result) {
        result = result.trim();
        if (!(result.startsWith("[") || result.startsWith("{"))) {
            int startId = result.indexOf('[');
            int startId1 = result.indexOf('{');
            // Picks the smaller index that is not negative: "x[1]{}" gives 1, and "x{}" gives the
            // index of '{'.
            startId = startId < 0 ? startId1 : (startId1 < 0 ? startId : Math.min(startId, startId1));
            result = result.substring(Math.max(0, startId));
        }
        return result;
    }

    /**
     * Cuts the text before the first '[' and then before the first '{', so "8{...}" gives "8".
     * Null or empty input gives "".
     */
    private static String getCode(String result) {

        if (!TextUtils.isEmpty(result)) {
            if (result.contains("[")) {
                result = result.substring(0, result.indexOf('['));
            }

            if (!TextUtils.isEmpty(result) && result.contains("{")) {
                result = result.substring(0, result.indexOf('{'));
            }
        } else {
            result = "";
        }
        return result;
    }
}
