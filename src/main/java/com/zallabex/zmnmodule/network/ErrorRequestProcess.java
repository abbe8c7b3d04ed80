/*
 * Sorts network failures into short messages and writes them to the error log under one tag;
 * nothing is returned to callers or shown on screen. throwableErrorRequest classifies a Throwable
 * and sends HTTP errors to convertStatusCode, while codeErrorRequest logs error text reported by
 * the server.
 */
package com.zallabex.zmnmodule.network;

import android.net.ParseException;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorRequestProcess {


    public static void throwableErrorRequest(Throwable throwable) {
        String s = "";
        // The instanceof checks run in order and the first match wins; anything unmatched is
        // logged as an unknown error.
        if (throwable instanceof UnknownHostException) {
            s = "网络不可用";
        } else if (throwable instanceof SocketTimeoutException) {
            s = "请求网络超时";
        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            s = convertStatusCode(httpException);
        } else if (throwable instanceof ParseException || throwable instanceof JSONException
                || throwable instanceof JSONException) {
            s = "数据解析错误";
        } else  {
            s = "未知错误";
        }
        logThrowableError(s);
    }

    private static String convertStatusCode(HttpException httpException) {
        String msg;
        // Each range includes its lower bound and excludes its upper one, so 404 gives the
        // client-error text and 500 the server-error text. A code outside 300–599, such as 200,
        // logs the exception's own message and then returns a marker pointing up to that entry.
        if (httpException.code() >= 500 && httpException.code() < 600) {
            msg = "服务器处理请求出错";
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            msg = "服务器无法处理请求";
        } else if (httpException.code() >= 300 && httpException.code() < 400) {
            msg = "请求被重定向到其他页面";
        } else {
            msg = "未知错误";
            String loadMessage = httpException.message();
            logThrowableError(msg, loadMessage);
            msg = "↑↑↑错误信息↑↑↑";
        }
        return msg;
    }

    public static void codeErrorRequest(String string) {
        logCodeError(string);
    }

    public static void logCodeError(String string) {
        Log.e("<请求错误log>", "CodeError=====: " + string);
    }

    public static void logThrowableError(String string) {
        Log.e("<请求错误log>", "ThrowableError=====: " + string);
    }

    /**
     * Only the second argument is written; the first is ignored.
     */
    public static void logThrowableError(String string, String string1) {
        Log.e("<请求错误log>", "ThrowableError=====: " + string1);
    }
}
