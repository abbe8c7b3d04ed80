/*
 * Wraps one Notification.Builder. The constructors configure it, creating a channel first on
 * Android 8.0 and later. show builds the notification, posts it under an id and remembers that id.
 * setProgress, update and close reuse the stored id, so show must be called first to give them the
 * id. The setters change only the builder, so their changes appear at the next show, update or
 * setProgress.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.dradavo.mapzone.R;

public class Notify {
    /**
     * The progress bar is scaled to 1000 steps, so the text can show tenths of a percent.
     */
    private static final int MAX_PROGRESS = 1000;
    private NotificationManager mNotificationManager;
    private static final int DEFAULT_NOTIFYID = 1;
    /**
     * -1 means nothing has been posted yet; update and close return without doing anything in that
     * state.
     */
    private int mNotifyId = -1;
    /**
     * Applied only when show builds the notification, so set it before calling show.
     */
    private boolean mNoClear = false;
    private Notification.Builder builder = null;
    private static final String CHANNEL_ID = "notify1";
    private android.app.NotificationChannel channel;


    public Notify(Context context, String tickerText, String contentTitle, String contentText,
            PendingIntent intent) {
        this.mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // On 8.0 and later the builder needs a channel id, so the channel must exist before the
        // builder is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        if (!TextUtils.isEmpty(tickerText)) {
            builder.setTicker(tickerText);
        }

        if (!TextUtils.isEmpty(contentTitle)) {
            builder.setContentTitle(contentTitle);
        }

        if (!TextUtils.isEmpty(contentText)) {
            builder.setContentText(contentText);
        }

        builder.setAutoCancel(true);// 默认设置成点击自己主动消失的
        builder.setWhen(System.currentTimeMillis());
        // Vibration is on by default; closeShake clears all defaults.
        builder.setDefaults(Notification.DEFAULT_VIBRATE);// 默认震动
        builder.setSmallIcon(R.drawable.ic_launcher);
        if (intent != null) {
            builder.setContentIntent(intent);
        }
    }

    public Notify(Context context, String contentTitle, String contentText) {
        this(context, null, contentTitle, contentText, null);
    }

    public Notify(Context context, String tickerText, String contentTitle, String contentText) {
        this(context, tickerText, contentTitle, contentText, null);
    }

    /**
     * On 8.0 and later the channel's settings control sound and vibration: here sound is off,
     * vibration is off and lights are on.
     */
    private void createNotificationChannel() {
        channel = new android.app.NotificationChannel(CHANNEL_ID,
                "Channel1", android.app.NotificationManager.IMPORTANCE_DEFAULT);
        // 为应用创建一个通道
        channel.setSound(null, null);
        channel.enableLights(true);
        channel.enableVibration(false);
        mNotificationManager.createNotificationChannel(channel);
    }

    /**
     * show
     */
    @SuppressWarnings("deprecation")
    public Notify show(int notifyId) {
        Notification notification = null;
        // API 16 added build() and setPriority; older versions use getNotification().
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        if (mNoClear) {
            // Ongoing plus no-clear keeps the notification from being swiped away or removed by
            // "clear all".
            notification.flags |= Notification.FLAG_ONGOING_EVENT
                    | Notification.FLAG_NO_CLEAR;
        }

        mNotificationManager.notify(notifyId, notification);
        this.mNotifyId = notifyId;
        return this;
    }

    public void setProgress(
            long max,
            long progress) {
        // -1 means the total is unknown, so only the raw count is shown and the bar is left as it
        // was.
        if (max == -1) {
            builder.setContentText("下载进度：" + progress + "/计算中……");
            show(mNotifyId);
        } else {
            // For example, progress 1000 of max 3000 gives round(333.33) = 333, so the bar is at
            // 333/1000 and the text shows 33.3%.
            double i = Math.round(progress * 1000.0 / max);
            builder.setProgress(MAX_PROGRESS, (int)i, false);
            builder.setContentText("下载进度："
                    + Double.toString(i / 10.0) + "%");
            show(mNotifyId);
        }
    }

    /**
     * Builds a new Notification each call, only to read its content view.
     */
    public RemoteViews getContentView() {
        return builder.build().contentView;
    }

    public void update() {
        if (mNotifyId != -1) {
            show(mNotifyId);
        }
    }

    public void closeShake() {
        builder.setDefaults(0);// 取消震动等默认效果
    }

    public void setContentIntent_Activity(Context context, Class<? extends Activity> activity) {
        // Replaces any content intent given to the constructor. FLAG_ONE_SHOT makes the
        // PendingIntent usable once.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                DEFAULT_NOTIFYID, new Intent(context, activity), PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(contentIntent);
    }

    public void close() {
        // Returns at once if show has never been called.
        if (mNotifyId == -1) {
            return;
        }
        if (mNoClear) {
            mNotificationManager.cancel(mNotifyId);
        } else {
            mNotificationManager.cancel(mNotifyId);
        }
    }

    public Notify setNoClear(boolean noClear) {
        mNoClear = noClear;
        return this;
    }

    public void setTicker(String tickerText) {
        builder.setTicker(tickerText);
    }

    public void setAutoCancel(boolean bl) {
        builder.setAutoCancel(bl);
    }



}
