/*
 * Handler subclass that runs handleMessage_try for each message and, on any Exception, stores it
 * in a single ActionInfo and passes that with the context to ErrorHintUtil.handleError. The type
 * and action message set through the setters stay on that ActionInfo for every later error.
 */
package com.calvira.dradavo.listen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calvira.dradavo.error.ErrorHintUtil;

/**
 * 自定义Handler
 *
 */
public abstract class MzHandler extends Handler {

    /** 错误处理Context */
    private Context context;
    /** 错误信息 */
    private ErrorHintUtil.ActionInfo mActionInfo;
    /**
     * 自定义Handler
     * @param context 错误处理Context
     */
    public MzHandler(Context context) {
        // The implicit super() binds this Handler to the Looper of the constructing thread, which
        // must have one.
        this.context = context;
        this.mActionInfo = new ErrorHintUtil.ActionInfo();
    }

    /**
     * 错误处理Context
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * 错误处理方式
     * @param type ErrorHandleType.
     */
    public void setErrorHandleType(int type) {
        mActionInfo.setType(type);
    }
    /**
     *设置操作信息
     * @param msg String msg
     */
    public void setActionInfo(String msg) {
        mActionInfo.setActionMsg(msg);
    }
    /**
     * 复写此类Do禁止使用
     */
    @Override
    @Deprecated
    public final void handleMessage(Message msg) {
        try {
            handleMessage_try(msg);
        } catch (Exception e){
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, context);
        }
    }
    public abstract void handleMessage_try(Message msg) throws Exception;
}
