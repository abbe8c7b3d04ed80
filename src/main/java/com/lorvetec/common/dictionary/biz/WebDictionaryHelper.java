/*
 * Loads the child entries of a code from an HTTP service and hands them back as a Dictionary.
 * getChild fills the code into a URL template, runs the blocking request on an IO thread, has
 * parseList turn the JSON "child" array into DictionaryItem objects, and delivers the result to
 * the callback on the main thread. Success reports status 0 with an empty message. Any failure
 * reports -1 with the error message and a null dictionary.
 */
package com.lorvetec.common.dictionary.biz;

import android.text.TextUtils;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.calvira.dradavo.bean.AndroidSchedulers;
import com.calvira.dradavo.bean.MzJson;
import com.calvira.dradavo.bean.PointD;
import com.calvira.dradavo.bean.RectD;
import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.utils.NetUtil;
import com.calvira.dradavo.utils.NumberUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <就是简单的一个网络字典服务>
 */

public class WebDictionaryHelper {

    /**
     * Default template, used when no URL is passed; its $code segment is replaced by the requested
     * code.
     */
    public static final String URL_QUERY_CHILD = "http://203.0.113.10/geoLocation/rest/zq/queryChild/2019/$code/0";

    public static void getChild(String url, String code, UniCallBack<Dictionary> callBack) {
        if (TextUtils.isEmpty(url)) {
            url = URL_QUERY_CHILD;
        }
        // Copied into a final local because the parameter is reassigned above, and an anonymous
        // class can only capture effectively final variables.
        final String baseUrl = url;
        Observable.create(new ObservableOnSubscribe<Dictionary>() {
            @Override
            public void subscribe(ObservableEmitter<Dictionary> emitter) throws Exception {
                OkHttpClient okHttpClient = NetUtil.getOkHttpClient();

                // Both the $code and $CODE placeholders are filled, e.g. a template ending in
                // /$code/0 with code 42 becomes /42/0.
                String url = baseUrl.replace("$code", code).replace("$CODE", code);
                Request build = new Request.Builder().url(url).get().build();
                Call call = okHttpClient.newCall(build);
                // execute blocks, which is why the work is subscribed on Schedulers.io; an
                // exception thrown here, such as a network failure, is routed by Observable.create
                // to onError.
                Response response = call.execute();
                String errorMsg;
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String json = body.string();
                        MzJson mzJson = new MzJson(json);
                        // A non-empty JSON object emits one Dictionary whose id and name are both
                        // the requested code.
                        if (!mzJson.isEmpty()) {
                            emitter.onNext(new Dictionary(code, code, parseList(mzJson)));
                            return;
                        } else {
                            errorMsg = "返回的数据结构不正确：" + json;
                        }
                    } else {
                        errorMsg = "网络请求异常：" + url;
                    }

                } else {
                    errorMsg = "网络请求失败：" + url;
                }
                // Reached only on the failure paths; the body is closed before the error is
                // emitted.
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    responseBody.close();
                }
                emitter.onError(new Exception(errorMsg));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Dictionary>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Dictionary value) {
                        // Runs on the main thread because of observeOn; status 0 with an empty
                        // message marks success.
                        callBack.onResult(0, "", value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Status -1 with the exception message marks failure, covering both the
                        // explicit errors above and exceptions thrown during the request.
                        callBack.onResult(-1, e.getMessage(), null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private static List<DictionaryItem> parseList(MzJson mzJson) {
        List<DictionaryItem> list = new ArrayList<>();
        // Each element of the "child" array becomes one DictionaryItem built from its id, code,
        // name and pid; empty fields are filled by the DictionaryItem constructor's fallbacks.
        List<MzJson> jsonList = mzJson.getJsonArray("child");
        for (MzJson json : jsonList) {
            String name = json.getString("name");
            String code = json.getString("code");
            String id = json.getString("id");
            String pid = json.getString("pid");
            int level = json.getInt("level");
            PointD center = parsePointD(json.getString("center"));
            RectD extent = parseRectD(json.getString("extent"));

            list.add(new DictionaryItem(id, code, name, pid));
        }

        return list;
    }

    private static RectD parseRectD(String extent) {
        RectD rectD = new RectD();
        // Uses the text between the first '[' and the first ']', split on commas; e.g. "[1,2,3,4]"
        // resets the rect with 1, 2, 3 and 4 in that order. Any other shape, or a count other than
        // four, leaves the rect as constructed.
        if (!TextUtils.isEmpty(extent) && extent.contains("[") && extent.contains("]")) {
            String[] s = extent.substring(extent.indexOf("[") + 1, extent.indexOf("]"))
                    .split(",");
            if (s.length == 4) {
                rectD.reset(NumberUtil.str2Double(s[0]),
                        NumberUtil.str2Double(s[1]),
                        NumberUtil.str2Double(s[2]),
                        NumberUtil.str2Double(s[3]));
            }
        }

        return rectD;
    }

    private static PointD parsePointD(String center) {
        PointD pointD = new PointD();

        // Expects two comma-separated parts, e.g. "3.5,7" passes 3.5 and 7 to setXY; any other
        // count leaves the point as constructed.
        if (!TextUtils.isEmpty(center)) {
            String[] s = center.split(",");
            if (s.length == 2) {
                pointD.setXY(NumberUtil.str2Double(s[0]),
                        NumberUtil.str2Double(s[1]));
            }
        }

        return pointD;
    }
}
