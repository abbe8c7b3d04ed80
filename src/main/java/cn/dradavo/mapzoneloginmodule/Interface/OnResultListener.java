/*
 * Reports how an operation ended: success or failure, each with a text.
 */
package cn.dradavo.mapzoneloginmodule.Interface;

public interface OnResultListener {
    void onSuccess(String result);

    void onFailed(String result);
}
