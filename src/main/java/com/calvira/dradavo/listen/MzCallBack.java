/*
 * Wraps a success-or-failure callback so that any Exception thrown in the subclass's onResult_try
 * is caught inside onResult.
 */
package com.calvira.dradavo.listen;

import com.calvira.dradavo.error.ErrorHandle;

/**
 * 成功与否的结果回调
 * onResult 已做异常处理，子类复写 onResult_try
 *
 * @param <T> 结果类型
 */
public abstract class MzCallBack<T> extends ErrorHandle {

    /**
     * 复写此类Do禁止使用
     */
    public final void onResult(boolean isSuccessful, T result) {
        try {
            onResult_try(isSuccessful, result);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is first offered to onError, inherited from ErrorHandle, with null for
            // the other two arguments. Only when onError returns false does defErrorHandle deal
            // with it.
            if (!onError(e, null, null)) {
                defErrorHandle(e, null, null);
            }
        }
    }

    /**
     * 结果处理代码，不需要try、catch
     */
    protected abstract void onResult_try(boolean isSuccessful, T result) throws Exception;
}
