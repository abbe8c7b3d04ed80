package cn.dradavo.mapzone.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message.
 */
public class MzProgressDialog extends ProgressDialog {

    public MzProgressDialog(Context context, String message) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage(message);
    }

    /** Closes the dialog when it is shown. */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
