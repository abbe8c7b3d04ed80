/*
 * Builds a full-screen, mostly opaque popup with a message and one button. The button dismisses
 * the popup and restarts the app at the login screen. show places it over the current activity's
 * window and records it as the static instance.
 */
package com.zallabex.zmnmodule.activity.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.zallabex.zmnmodule.activity.XhLoginActivity;

/**
 * Shown over the screen when the server no longer accepts the account (login answer 2): the user
 * must log in again. While it shows, the main screen takes no touches (see getInstance).
 */
public class MXhPopupWindow extends PopupWindow {
    /**
     * Set only by show, and only when the popup is actually shown.
     */
    private static MXhPopupWindow instance;
    private final Context context;

    public MXhPopupWindow(Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Alpha 0xCC is 204 of 255, about 80% opaque black, covering the screen below.
        layout.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setText("账号未启用，请重新登录");
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(MXhPopupWindow.this.context, XhLoginActivity.class);
                // CLEAR_TASK removes the screens already open, so back cannot return past login.
                // NEW_TASK is needed when the context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MXhPopupWindow.this.context.startActivity(intent);
            }
        });
        layout.addView(message);
        layout.addView(ok);
        setContentView(layout);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(false);
    }

    /** The popup last shown, or null. */
    public static MXhPopupWindow getInstance() {
        return instance;
    }

    public void show() {
        // A non-activity context has no window to anchor on, so the application's current screen
        // is used instead.
        Activity activity = context instanceof Activity ? (Activity) context
                : MapzoneApplication.getInstance().getShowActivity();
        // Showing on a missing or finishing activity would fail for lack of a live window, so this
        // returns quietly.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        instance = this;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
