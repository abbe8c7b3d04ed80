/* Stand-in for the hyphenate chat SDK (not served by any registry): a plain local client with no chat server, only the members this program calls. */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
