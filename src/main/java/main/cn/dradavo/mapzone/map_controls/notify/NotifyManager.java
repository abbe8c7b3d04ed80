/*
 * Defines notification IDs and channel IDs, registers the three channels, and builds ready-made
 * notifications for location, track, download and general use. init must run before any builder is
 * used, because it stores the small-icon resource that every builder reads from the static
 * launcherId. On API 26+ it also creates the channels named by the builders.
 * closeServiceNotification removes the notification under ID 2000 through CloseNotifyService.
 */
package main.cn.dradavo.mapzone.map_controls.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/*******************************************************************************
 * 系统通知管理器
 */
public class NotifyManager {

    public final static int NOTIFICATION_ID_CALL_SERVICE = 2000;
    /**
     * NOTIFICATION_ID_NORMAL and NOTIFICATION_ID_CALL_SERVICE share 2000, so a notification under
     * either ID replaces the other. closeServiceNotification removes both.
     */
    public final static int NOTIFICATION_ID_NORMAL = NOTIFICATION_ID_CALL_SERVICE;
    public final static int NOTIFICATION_ID_TRACK = 2100;
    public final static int NOTIFICATION_ID_DOWNLOAD = 2200;

    /**
     * init registers this channel as the location channel, with default importance and no
     * vibration.
     */
    public final static String NORMAL_CHANNEL_ID = "hhhtxh";

    public final static String TRACK_CHANNEL_ID = "track";
    public final static String DOWNLOAD_CHANNEL_ID = "download";

    /**
     * 单例
     *
     * @return NotifyManager
     */
    public static NotifyManager getInstance() {
        // Returns the single instance that is created eagerly with the class, so it is never null.
        return instance;
    }

    /**
     * 定位通知
     *
     * @param context 上下文
     * @return Notification
     */
    public static Notification createLocationNotification(Context context) {
        // This builder uses NORMAL_CHANNEL_ID, so on API 26+ it follows that channel's
        // importance and vibration, not the track or download channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NORMAL_CHANNEL_ID);
        // launcherId stays 0 until init has run.
        builder.setSmallIcon(launcherId)
                .setContentTitle("定位服务")
                .setContentText("正在后台获取当前位置")
                .setAutoCancel(true)
                .setOngoing(true);
        return builder.build();
    }

    /**
     * 轨迹通知消息
     *
     * @param context 上下文
     * @return Notification
     */
    public static Notification createTrackNotification(Context context) {
        // On API 26+ this channel has high importance, as set in init.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TRACK_CHANNEL_ID);
        builder.setSmallIcon(launcherId)
                .setContentTitle("轨迹服务")
                .setContentText("轨迹服务")
                .setAutoCancel(true)
                .setOngoing(true);
        return builder.build();
    }

    /**
     * 通用类的
     *
     * @param context 上下文
     * @param title   标题
     * @param content 内容
     * @return Notification
     */
    public static Notification createNormalNotification(Context context, String title, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NORMAL_CHANNEL_ID);
        builder.setSmallIcon(launcherId);
        builder.setContentTitle(title);
        builder.setContentText(content);
        // Sets the timestamp shown with the notification to the time of building.
        builder.setWhen(System.currentTimeMillis());
        // A one-element pattern of {0} is the initial delay alone, so nothing vibrates on devices
        // that use the builder's pattern instead of a channel's.
        builder.setVibrate(new long[]{0});
        return builder.build();
    }

    /**
     * 下载服务
     *
     * @param context 上下文
     * @return Notification
     */
    public static Notification createDownloadNotification(Context context) {
        // Auto-cancel is off and the notification is ongoing, so tapping it does not dismiss it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID);
        builder.setSmallIcon(launcherId)
                .setContentTitle("离线影像下载")
                .setContentText("离线影像下载")
                .setAutoCancel(false)
                .setOngoing(true);
        return builder.build();
    }


    /**
     * 从外部设置进来
     */
    private static int launcherId;
    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static NotifyManager instance = new NotifyManager();


    /**
     * 创建系统需要的通知通道
     *
     * @param context    上下文
     * @param launcherId 通知小图标资源
     */
    public void init(Context context, int launcherId) {
        // The icon is stored on every API level, even where no channels are created.
        NotifyManager.launcherId = launcherId;
        // Notification channels exist only from API 26, so older versions skip this block.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel callChannelName = new NotificationChannel(NORMAL_CHANNEL_ID, "" + "定位服务", NotificationManager.IMPORTANCE_DEFAULT);
            callChannelName.setDescription("获取当期设备的位置。");
            callChannelName.enableVibration(false);
            // Vibration is turned off and the pattern is a single zero delay, which keeps location
            // updates silent to the touch.
            callChannelName.setVibrationPattern(new long[]{0});

            NotificationChannel trackChannelName = new NotificationChannel(TRACK_CHANNEL_ID, "" + "轨迹服务", NotificationManager.IMPORTANCE_HIGH);
            trackChannelName.setDescription("后台记录调查人员的轨迹。");


            NotificationChannel downloadChannelName = new NotificationChannel(DOWNLOAD_CHANNEL_ID, "影像下载", NotificationManager.IMPORTANCE_HIGH);
            downloadChannelName.setDescription("将在线影像下载到本地");
            // Passing null removes the sound, so this channel can still vibrate and light up.
            downloadChannelName.setSound(null, null);
            downloadChannelName.enableLights(true);//是否开启指示灯
            downloadChannelName.setLightColor(Color.RED);//指示灯颜色
            downloadChannelName.enableVibration(true);
            // The first value is the wait before vibrating. The rest alternate vibrate and pause
            // times in milliseconds.
            downloadChannelName.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose ID already exists does not reset its importance or the
            // settings the user has changed, so calling init again is harmless.
            manager.createNotificationChannel(downloadChannelName);
            manager.createNotificationChannel(callChannelName);
            manager.createNotificationChannel(trackChannelName);

        }

    }

    public static void closeServiceNotification(Context context) {
        // Starts CloseNotifyService, which posts and then removes a notification under ID 2000,
        // the ID shared by the normal and call-service notifications.
        CloseNotifyService.start(context);
    }
}
