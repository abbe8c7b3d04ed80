/*
 * Builds a system notification with an optional ticker, title, content and tap action, then posts
 * or reposts it under an id. The constructor only configures the builder. show posts the
 * notification and remembers its id, and setProgress, update and close then act on that same id.
 * On API 26 and above, a channel is created first and the builder is bound to it. The builder is
 * public and mutable, so any changes appear at the next show.
 */
package com.tornelor.utils;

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

import com.tornelor.R;

public class Notify {
    public Notification.Builder builder = null;

    private static final String CHANNEL_ID = "notify1";
    private static final int DEFAULT_NOTIFYID = 1;
    /**
     * Progress is scaled to thousandths so the percentage text can show one decimal place.
     */
    private static final int MAX_PROGRESS = 1000;
    private static final int DEFAULT_SMALL_ICON_ID = R.drawable.ic_notification;

    private NotificationManager notificationManager;
    private NotificationChannel channel;
    private boolean noClear = false;
    /**
     * Stays -1 until show is called. Before that, update and close do nothing, and setProgress
     * posts under id -1.
     */
    private int notifyId = -1;

    public Notify(Context context, String title, String content) {
        this(context, null, title, content, null);
    }

    public Notify(Context context, String ticker, String title, String content) {
        this(context, ticker, title, content, null);
    }

    /**
     * 创建通知，此时，还未展示具体的通知内容，只是构建通知显示的对象。
     * 需要执行show方法展示(setProgress)最新的内容。
     *
     * @param context 上下文
     * @param ticker  顶部闪现文字
     * @param title   标题
     * @param content 内容
     * @param intent  PendingIntent对象
     */
    public Notify(Context context, String ticker, String title, String content, PendingIntent intent) {
        //获取NotificationManager，用于发出通知
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; older versions use the builder without a channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Null or empty strings are skipped, leaving that field unset rather than blank.
        if (!TextUtils.isEmpty(ticker)) builder.setTicker(ticker);//通知首次出现在通知栏
        if (!TextUtils.isEmpty(title)) builder.setContentTitle(title);//通知标题
        if (!TextUtils.isEmpty(content)) builder.setContentText(content);//通知内容
        builder.setAutoCancel(true);//设置点击通知栏的消息后，通知在通知栏自动消失
        builder.setWhen(System.currentTimeMillis());//设置通知产生时间
        builder.setDefaults(Notification.DEFAULT_VIBRATE); //设置震动
        builder.setSmallIcon(DEFAULT_SMALL_ICON_ID);//设置小图标（右上角图标）
        if (intent != null) builder.setContentIntent(intent);

    }

    private void createNotificationChannel() {
        channel = new NotificationChannel(CHANNEL_ID, "Channel1",
                NotificationManager.IMPORTANCE_DEFAULT);
        // The channel has no sound and vibration is turned off, while lights are on.
        channel.setSound(null, null);
        channel.enableLights(true);
        channel.enableVibration(false);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * 展示具体显示的通知。
     *
     * @param notifyId 通知的ID
     */
    public Notify show(int notifyId) {
        Notification notification;
        // From API 16 on, build is used; older versions fall back to getNotification.
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        // A non-clearable notification gets both flags, so it stays in the shade and is marked as
        // ongoing.
        if (noClear) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        //发出通知
        notificationManager.notify(notifyId, notification);
        this.notifyId = notifyId;
        return this;
    }

    /**
     * 下载进度。单位统一B。为-1的时候证明不确定size
     *
     * @param size   总大小（B）
     * @param length 当前大小（B）
     */
    public void setProgress(long size, long length) {
        // A size of -1 means the total is unknown, so the bar is left as it was and only the byte
        // count is shown.
        if (size == -1) {
            builder.setContentText("下载进度：" + length + "/计算中……");
            show(notifyId);
        } else {
            // For size 2048 and length 512, round(512*1000/2048) = 250, so the bar shows 250 of
            // 1000 and the text shows 250/10 = 25.0%.
            double p = Math.round((double) length * MAX_PROGRESS / size);
            builder.setProgress(MAX_PROGRESS, (int) p, false);
            builder.setContentText("下载进度：" + Double.toString(p / (MAX_PROGRESS / 100)) + "%");
            show(notifyId);
        }
    }

    public RemoteViews getContentView() {
        // Builds a fresh notification from the current builder on each call, only to read its
        // content view.
        return builder.build().contentView;
    }

    /**
     * 最后执行一次则调用update方法
     */
    public void update() {
        // Reposts the current builder state under the remembered id, for example after closeShake
        // or a text change.
        if (notifyId != -1) show(notifyId);
    }

    /**
     * 只要update一次即可。
     */
    public void closeShake() {
        // Clears the default vibration, which takes effect only at the next show or update.
        builder.setDefaults(0);
    }

    /**
     * 关闭通知
     */
    public void close() {
        // An id of -1 means nothing has been posted yet, so there is nothing to cancel.
        if (notifyId == -1) {
            return;
        }
        if (noClear) notificationManager.cancel(notifyId);
        else notificationManager.cancel(notifyId);
    }

    /**
     * 设置通知是否可删除
     *
     * @param isnoclear true为不可删除
     */
    public Notify setNoClear(boolean isnoclear) {
        // Only show reads this flag, so it must be set before show to affect the posted
        // notification.
        noClear = isnoclear;
        return this;
    }

    //============================================== 基本的设置

    public void setContentIntent_Activity(Context context, Class<? extends Activity> cls) {
        int id = 1;
        // Request code 1 is fixed. FLAG_ONE_SHOT lets the intent fire only once, and
        // FLAG_IMMUTABLE stops the receiver from altering it.
        PendingIntent pd = PendingIntent.getActivity(context, id,
                new Intent(context, cls),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pd);
    }

    public void setTicker(String string) {
        builder.setTicker(string);
    }

    public void setAutoCancel(boolean isCancel) {
        builder.setAutoCancel(isCancel);
    }
}
