/*
 * Modal dialog that shows a message, wraps its content and is centred on screen. The constructor
 * applies the style, layout and window attributes, then calls the overridden
 * setCanceledOnTouchOutside(false), which also blocks the back key. Passing true later makes the
 * dialog cancelable again by either route. close dismisses the dialog only when it is showing.
 */
package com.lorvetec.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvetec.common.R;

public class MzProgressDialog extends Dialog {

    private final TextView tvMessage;

    public MzProgressDialog(Context context, String message) {
        super(context, R.style.ProgressDialog);
        setContentView(R.layout.dialog_progress_common_dialog_layout);
        tvMessage = findViewById(R.id.tv_message_progress_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Clearing the decor padding lets wrap_content size the window to the layout alone.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.MarginLayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.MarginLayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // This calls the override below, so the back-key listener and cancelable flag are set
        // along with the touch-outside flag.
        setCanceledOnTouchOutside(false);
        setMessage(message);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean isCanceledOnTouch) {
        // 点击返回和外部都隐藏
        if (isCanceledOnTouch) {
            setOnKeyListener(null);
            setCancelable(true);
        } else {
            // 禁用按返回按键取消进度条
            setOnKeyListener(keyListener);
            setCancelable(false);
        }
        // The platform flag is set last, after the key listener and cancelable state have been
        // matched to it.
        super.setCanceledOnTouchOutside(isCanceledOnTouch);
    }

    /**
     * 禁用按返回按键取消进度条
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first BACK event (repeat count 0) is consumed; repeats and other keys
            // return false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * close can be called whether or not the dialog is shown.
     */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
