/*
 * Runs run_try at construction time, catching any Exception and passing it to onError, then to
 * defErrorHandle when onError returns false.
 */
package com.calvira.dradavo.error;

import android.content.Context;

/**
 * 安全线程
 *
 */
public abstract class TryRunMethod extends ErrorHandle implements Runnable {

    private Context context;

    public TryRunMethod(Context context){
        this.context = context;
        run();
    }

    @Override
    public final void run () {
        try {
            run_try(context);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (!onError(e, context, null)){
                defErrorHandle(e, context, null);
            }
        }
        // Cleared after the first pass, so a later call to run() hands run_try a null context.
        context = null;
    }

    public abstract void run_try(Context context) throws Exception;
}
