/*
 * Runs a request Observable with the work on the io scheduler and the results on the Android main
 * thread. It unpacks each BaseResponse into the success or failure method of a NetCallback. deploy
 * is the only public entry and chains threadControl and then subscribe.
 */
package com.zallabex.zmnmodule.network;

import android.util.Log;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxHelper {

    /**
     * subscribeOn applies to the whole chain wherever it is placed, while observeOn moves only the
     * later steps, here the subscriber callbacks, to the main thread.
     */
    private static Observable threadControl( Observable observable) {
        return observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    private static Subscription subscribe( Observable observable,  NetCallback callback) {
        // The Observable is raw, so each emitted item is assumed to be a BaseResponse.
        return observable.subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.i("onError", "onError: " + e);
                //在这里回调ui的同时，我们也需要写入自定义的异常log的地方，统一处理，这样方便
                callback.onFailed("系统错误，请联系管理员");//中间交互处理，那些该反馈的地方
                ErrorRequestProcess.throwableErrorRequest(e); //异常错误 反馈到log中
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                if (baseResponse != null) {
                    // Only code 200 counts as success. For example, a response with code 500 sends
                    // getMsg to the callback and getErrorMsg to the log.
                    if (baseResponse.getCode() == 200) {
                        //网络正常可使用
                        callback.onCompleted(baseResponse.getData());
                    } else {
                        //有异常
                        callback.onFailed(baseResponse.getMsg()); //在这里回调ui的同时，我们也需要写入自定义的异常log的地方，统一处理，这样方便
                        ErrorRequestProcess.codeErrorRequest(baseResponse.getErrorMsg()); //异常错误 反馈到log中

                    }
                } else {
                    //返回为空
                    callback.onFailed("返回格式错误");//中间交互处理，那些该反馈的地方
                    ErrorRequestProcess.codeErrorRequest("返回格式错误");

                }
            }
        });


    }

    /**
     * The returned Subscription lets the caller unsubscribe, for example when a screen closes, so
     * the callback is not invoked afterwards.
     */
    public static Subscription deploy(Observable observable,  NetCallback callback) {
        return subscribe(threadControl(observable),callback);
    }
}
