/*
 * Base for callbacks that route exceptions: a subclass overrides onError and returns true to
 * handle an exception itself; otherwise defErrorHandle stores the exception in the shared
 * ActionInfo and passes it to ErrorHintUtil.handleError.
 */
package com.calvira.dradavo.error;

import android.content.Context;
import android.view.View;

public class ErrorHandle {

    private ErrorHintUtil.ActionInfo mActionInfo;

    public void setErrorHandleType(int type) {
        mActionInfo.setType(type);
    }

    public void setActionInfo(String actionMsg) {

        mActionInfo.setActionMsg(actionMsg);
    }

    public ErrorHandle() {
        mActionInfo = new ErrorHintUtil.ActionInfo();
    }

    protected void defErrorHandle(Exception e, Context context, View v) {
        mActionInfo.setE(e);
        // Falls back to the view's context so the error dialog can still be started when only a
        // view is known.
        if (context == null && v != null) {
            context = v.getContext();
        }

        ErrorHintUtil.handleError(mActionInfo, context);
    }

    public boolean onError(Exception exception, Context context, View view) {
        return false;
    }
}
