/*
 * A Thread whose final run calls run(context), which by default forwards to the abstract run_try.
 * Any Exception is stored in the thread's ActionInfo and passed to ErrorHintUtil.handleError;
 * unlike MzRunnable there is no onError hook.
 */
package com.calvira.dradavo.error;

import android.content.Context;

public abstract class MzThread extends Thread {

    private ErrorHintUtil.ActionInfo mActionInfo;
    private Context context;

    public void setErrorHandleType(int type){
        mActionInfo.setType(type);
    }

    public void setActionInfo(String actionMsg){

        mActionInfo.setActionMsg(actionMsg);
    }

    public MzThread(Context context){
        this.context = context;
        mActionInfo = new ErrorHintUtil.ActionInfo();
    }

    public void setContext(Context context){
        this.context = context;
    }

    @Deprecated
    @Override
    public final void run() {
        try {
            // Uses the context given to the constructor, or the one from setContext if it was
            // called before the thread started.
            run(context);
        } catch (Exception e) {
            mActionInfo.setE(e);
            // Runtime exceptions are rethrown by handleError and end this thread as uncaught
            // exceptions.
            ErrorHintUtil.handleError(mActionInfo, context);
        }

    }

    public void run(Context context) throws Exception{
        run_try();
    }

    public abstract void run_try() throws Exception;


}
