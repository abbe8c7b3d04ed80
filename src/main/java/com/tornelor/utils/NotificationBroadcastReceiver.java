package com.tornelor.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordedor.DownLoadAlertDialog;

/**
 * Brings the download dialog back when its background notification is tapped or when the
 * download running in the background ends (DownLoadAlertDialog sends both).
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DownLoadAlertDialog dialog = DownLoadAlertDialog.getInstance();
        final Activity activity = dialog.getShowActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
                dialog.refProgress();
            }
        });
    }
}
