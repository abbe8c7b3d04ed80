/*
 * Passes a code, a message and a result to onResult_try and catches any Exception it throws. An
 * error raised while producing the result can be stored with setException beforehand.
 */
package com.calvira.dradavo.listen;

import com.calvira.dradavo.error.ErrorHandle;

/**
 * 通用结果回调
 * onResult 已做异常处理，子类复写 onResult_try
 *
 * @param <T> 结果类型
 */
public abstract class UniCallBack<T> extends ErrorHandle {

    /** 产生结果时出现的异常（如网络错误），子类在 onResult_try 中可取 */
    protected Exception exception;

    /**
     * Must be called before onResult for onResult_try to see the exception. The value stays until
     * it is replaced, so a reused callback can still hold an earlier exception.
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * 复写此类Do禁止使用
     */
    public final void onResult(int code, String msg, T result) {
        try {
            onResult_try(code, msg, result);
        } catch (Exception e) {
            e.printStackTrace();
            // Handled as in MzCallBack: onError gets the first chance, and defErrorHandle runs
            // only when onError returns false.
            if (!onError(e, null, null)) {
                defErrorHandle(e, null, null);
            }
        }
    }

    /**
     * 结果处理代码，不需要try、catch
     */
    protected abstract void onResult_try(int code, String msg, T result) throws Exception;
}
