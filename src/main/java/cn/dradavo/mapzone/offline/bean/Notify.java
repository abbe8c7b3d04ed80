/*
 * Wraps one Notification.Builder that lives as long as the object, so later calls edit the same
 * builder and post it again. The constructor gets the NotificationManager, registers a silent
 * channel on API 26 and later, and fills in title, text, icon and an optional click intent. show
 * posts the notification under an id and remembers it; setProgress and update post again under
 * that remembered id, and close cancels it. show must therefore be called first, and update and
 * close do nothing while the stored id is still -1.
 */
package cn.dradavo.mapzone.offline.bean;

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

import java.text.DecimalFormat;

public class Notify {
    private NotificationChannel channel;
    private NotificationManager notificationManager;

    //通知的ID
    private int notifyId = -1;//默认为-1
    /**
     * Request code for the PendingIntent built in setContentIntent_Activity, not a notification
     * id.
     */
    private static final int DEFAULT_NOTIFYID = 1;

    //进度控制
    private static final int MAX_PROGRESS = 10000;

    /**
     * The channel created on API 26 and later and the builder both use this id, so every Notify
     * posts to one shared channel.
     */
    private static final String CHANNEL_ID = "notify1";

    private boolean noClear = false;//默认为可以被清除

    private Notification.Builder builder = null;
    private final DecimalFormat decimalFormat = new DecimalFormat("#0.00");


    /**
     * @param context 一般传递Application的Context
     */
    public Notify(Context context, String contentTitle, String contentText) {
        this(context, null, contentTitle, contentText, null);
    }


    /**
     * @param context 一般传递Application的Context
     */
    public Notify(Context context, String tickerText, String contentTitle, String contentText) {
        this(context, tickerText, contentTitle, contentText, null);
    }


    /**
     * @param context       一般传递Application的Context
     * @param pendingIntent PendingIntent
     */

    public Notify(Context context, String tickerText, String contentTitle, String contentText, PendingIntent pendingIntent) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            createNotificationChannel();
            this.builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            this.builder = new Notification.Builder(context);
        }

        if (!TextUtils.isEmpty(tickerText))
            builder.setTicker(tickerText);// 设置在下拉状态中滚动的文字。比如在一开始notifation还没显示详细信息时候的文字显示
        if (!TextUtils.isEmpty(contentTitle))
            builder.setContentTitle(contentTitle);//通知的标题
        if (!TextUtils.isEmpty(contentText))
            builder.setContentText(contentText);//通知的副标题

        // Auto-cancel is on by default, so tapping the notification removes it; setAutoCancel can
        // change this before the next show.
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // Vibration stays a default until closeShake clears it; on API 26 and later, the channel's
        // own settings decide sound and vibration.
        builder.setDefaults(Notification.DEFAULT_VIBRATE);//默认属性只启用震动
        builder.setSmallIcon(R.drawable.ic_launcher);//一定要设置，否则报错。图片尽量不要用透明与半透明的。这是状态栏里面显示的图标，也是下拉状态栏里面左上角的图标

        if (pendingIntent != null)//点击就跳转的显示
            builder.setContentIntent(pendingIntent);
    }

    private void createNotificationChannel() {

// Create the NotificationChannel
        CharSequence name = "Channel1";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        channel = new NotificationChannel(CHANNEL_ID, name, importance);
        //设置静音，关闭震动
        channel.setSound(null, null);
        channel.enableLights(true);
        channel.enableVibration(false);
        notificationManager.createNotificationChannel(channel);
    }

    /*
     * 显示Notification , show()将notify绑定到当前的ID,然后这个noti就会在每次发消息的时候都被刷新。
     * @param _notifyId notifyId
     * @return this
     */
    public Notify show(int _notifyId) {
        Notification notification;
        // Builders before Jelly Bean lack build and setPriority, so getNotification is used there
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            notification = builder.getNotification();
        else {
            //Build.VERSION_CODES.JELLY_BEAN
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            notification = builder.build();
        }
        // The non-clearable flags are added at posting time, so setNoClear must be called before
        // show or update to take effect.
        if (noClear)
            notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(_notifyId, notification);
        // The id is stored only after posting, and setProgress, update and close all reuse it
        // later.
        this.notifyId = _notifyId;
        return this;
    }

    //更新下载进度，max为-1时表示总数仍在计算中
    public void setProgress(long max, long progress) {
        // A total of -1 shows only the downloaded count with a still-calculating label and leaves
        // the progress bar unchanged.
        if (max == -1) {
            builder.setContentText("下载进度：" + progress + "/" + "计算中……");
            show(notifyId);
            return;
        }
        // Progress is scaled to the range 0..10000 so the percentage keeps two decimals: 123 of
        // 400 gives 3075, which is shown as 30.75%.
        long progress_var = Math.round((progress * MAX_PROGRESS) / max);
        builder.setProgress(MAX_PROGRESS, (int) progress_var, false);
        builder.setContentText("下载进度：" + decimalFormat.format(progress_var / 100.0) + "%");
        show(notifyId);
    }

    public RemoteViews getContentView() {
        // Builds a fresh Notification only to read its content view; nothing is posted.
        return builder.build().contentView;
    }

    /**
     * 更新Notifation
     */
    public void update() {
        if (notifyId != -1)
            show(notifyId);
    }

    /**
     * 关闭震动等默认效果
     */
    public void closeShake() {
        // Takes effect the next time show, update or setProgress posts the notification.
        builder.setDefaults(0);
    }

    /*
     * 关闭当前这个notify
     */

    public void close() {
        if (notifyId == -1)
            return;
        if (noClear)
            notificationManager.cancel(notifyId);
        else
            notificationManager.cancel(notifyId);
    }

    /*
     * set this notify to non-clearable.
     * @param _noCancel this notify will be non-clearable if true
     * @return this
     */
    public Notify setNoClear(boolean _noCancel) {
        this.noClear = _noCancel;
        return this;
    }

    /*
     * 设置Notification跳到Activity
     * @param _context
     * @param _activityClass
     */
    public void setContentIntent_Activity(Context _context, Class<? extends Activity> _activityClass) {
        Intent intent = new Intent(_context, _activityClass);
        // FLAG_ONE_SHOT allows the intent to fire only once, and the fixed request code 1 is used
        // for every activity set this way.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                _context, DEFAULT_NOTIFYID, intent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
    }

    /*
     * 设置ticker
     * @param _ticker
     */
    public void setTicker(String _ticker) {
        builder.setTicker(_ticker);
    }

    /*
     * 设置 setAutoCancel
     * @param _autoCancel
     */
    public void setAutoCancel(boolean _autoCancel) {
        builder.setAutoCancel(_autoCancel);
    }
}
