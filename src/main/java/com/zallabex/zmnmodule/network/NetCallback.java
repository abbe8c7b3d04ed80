package com.zallabex.zmnmodule.network;

/**
 * The result of a request run through RxHelper: its data, or the message of a failure.
 */
public interface NetCallback {
    void onCompleted(Object data);

    void onFailed(String msg);
}
