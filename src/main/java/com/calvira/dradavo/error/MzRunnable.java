/*
 * A Runnable whose final run calls run_try and catches any Exception, first offering it to onError
 * and using the default error handling when onError returns false. run_try delegates to
 * run_try(context), which does nothing by default, so subclasses override one of the two.
 */
package com.calvira.dradavo.error;

import android.content.Context;

public abstract class MzRunnable extends ErrorHandle implements Runnable{

    private Context context;

    public MzRunnable(Context context){
        this.context = context;
    }

    public void setContext(Context context){
        this.context = context;
    }

    @Deprecated
    @Override
    public final void run() {
        try {
            run_try();
        } catch (Exception e) {
            e.printStackTrace();
            // A runtime exception passed to defErrorHandle is rethrown by
            // ErrorHintUtil.handleError, so it still escapes run.
            if(!onError(e, context, null)){
                defErrorHandle(e, context, null);
            }
        }

    }

    public void run_try() throws Exception{

        run_try(context);
    }


    public void run_try(Context context) throws Exception{

    }


}
