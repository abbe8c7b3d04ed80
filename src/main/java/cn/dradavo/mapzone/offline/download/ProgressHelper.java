/*
 * Turns tile-download callbacks for one offline download task into system notifications and
 * listener events. The constructor seeds the counters from the task, shows a start notice and then
 * the progress notification under the task's notification id. onDownloadChange adds up finished
 * tiles and refreshes progress in throttled steps. onDownloadTop runs when the download stops: it
 * freezes progress and picks a pause, interrupt, service-error or completion outcome from the
 * task's flags. The callbacks share the counters and the isClose/isPause flags inside
 * synchronized(this) blocks, and close() ends further updates by setting isClose and cancelling
 * notifications.
 */
package cn.dradavo.mapzone.offline.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.bean.Notify;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineMapActivity;

import com.calvira.dradavo.error.TryRunMethod;

public class ProgressHelper implements TileConsumer.IDownloadListen {

    /**
     * Overwritten in the constructor with the task's notification id before any notification is
     * shown, so every notice from this helper uses that id.
     */
    private int DEFAULT_DOWLOAD_NOTIFY_ID = 100023;

    private Context context;
    private long totalCount;
    private long downloadCount;
    /**
     * Tiles already done when this helper was built; the averages subtract it so only tiles from
     * this run count.
     */
    private final long startDownloadCount;
    /**
     * Tiles finished since the last progress refresh; reset to 0 after each refresh.
     */
    private int addCount;
    private int UPDATE_PROGRESS_SIZE;
    /**
     * Time in ms of the last refresh; starting at 0 means the first refresh is gated only by the
     * tile count.
     */
    private long refresh_time = 0;

    private DownloadListener downloadListener;

    private final MzOfflineDownloadTask downloadTask;
    private final Notify downloadNotify;

    private boolean isClose;
    /**
     * Set by onDownloadTop, after which onDownloadChange drops further tile counts.
     */
    private boolean isPause = false;

    public ProgressHelper(Context context, MzOfflineDownloadTask downloadTask) {

        this.context = context;
        this.isClose = false;
        this.downloadTask = downloadTask;

        downloadCount = downloadTask.getDownloadCount().get();
        startDownloadCount = downloadCount;
        totalCount = downloadTask.getTileCount();
        addCount = 0;

        // Rounds totalCount/10000 to the nearest int. For 250000 tiles, 25.0+0.5 gives 25, so
        // progress moves in steps of 25 tiles. For 4000 tiles, 0.9 gives 0, which the check below
        // raises to 1.
        UPDATE_PROGRESS_SIZE = (int) ((totalCount / 10000d) + 0.5);
        if (UPDATE_PROGRESS_SIZE < 1) {
            UPDATE_PROGRESS_SIZE = 1;
        }

        // Must be set before startDownload and createProgressNotify, because both show their
        // notification under this id.
        DEFAULT_DOWLOAD_NOTIFY_ID = downloadTask.getNotifyId();
        // The start notice is shown first; the progress notification is then created and shown
        // under the same id.
        startDownload();
        downloadNotify = createProgressNotify(context);
        downloadNotify.setProgress(totalCount, downloadCount);
    }


    /**
     * 创建通知控制
     *
     * @param context Context
     * @return Notify
     */
    private Notify createProgressNotify(Context context) {
        // Tapping the notice opens OfflineMapActivity.
        Intent intent = new Intent(context, OfflineMapActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notify notify = new Notify(context, null, "下载离线影像", "下载准备中……", pendingIntent);
        notify.setNoClear(true);
        notify.setAutoCancel(false);
        notify.closeShake();
        notify.show(DEFAULT_DOWLOAD_NOTIFY_ID);
        return notify;
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        Notify notify = new Notify(context, "离线影像开始下载", "影像下载", "离线影像正在后台下载中", null);
        notify.show(DEFAULT_DOWLOAD_NOTIFY_ID);

    }


    @Override
    public void onDownloadChange(final long downComplate) {
        synchronized (this) {
            new TryRunMethod(context) {
                @Override
                public void run_try(Context context) throws Exception {
                    // Once paused or closed, late tile callbacks are ignored so they cannot
                    // overwrite the final notice.
                    if (isClose || isPause) {
                        return;
                    }

                    downloadCount += downComplate;
                    addCount += downComplate;
                    // Refreshes only when at least UPDATE_PROGRESS_SIZE tiles have built up and 50
                    // ms have passed. With a step of 25, 30 tiles arriving 20 ms after a refresh
                    // are held back and stay in addCount until a later call passes both checks.
                    if (addCount < UPDATE_PROGRESS_SIZE || System.currentTimeMillis() - refresh_time < 50) {
                        return;
                    }
                    downloadNotify.setProgress(totalCount, downloadCount);
                    if (downloadListener != null) {
                        downloadListener.onProgress(downloadTask, downloadCount);
                    }
                    // Reset only after a refresh, so counts from skipped calls carry into the next
                    // step.
                    addCount = 0;
                    refresh_time = System.currentTimeMillis();
                }
            };
        }
    }


    @Override
    public void onDownloadTop(final MzOfflineDownloadTask downloadTask, final long downloadCount) {
        synchronized (this) {
            new TryRunMethod(context) {
                @Override
                public void run_try(Context context) throws Exception {
                    setActionInfo("");
                    // A closed helper shows nothing further, although setActionInfo has already
                    // run.
                    if (isClose) {
                        return;
                    }
                    // Stops onDownloadChange from changing progress while the final notice is
                    // built.
                    isPause = true;
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 重新计算一下 下载数量
                    downloadTask.getDownloadCount().set((int) downloadCount);
                    Intent intent = new Intent(context, OfflineMapActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    // Flags are checked in the order pause, interrupt, service exception; a task
                    // with none of them set is treated as finished.
                    if (downloadTask.isPause()) {
                        // 暂停
                        DownloadManager.getInstance().onDownloadPause(context, downloadTask);
                        // Elapsed whole seconds since the task's start time.
                        long downloadTime = (System.currentTimeMillis() - downloadTask.getStartTime()) / 1000;
                        float avg = 0;
                        if (downloadTime > 0) {
                            // Long division keeps one decimal, truncated. 1234 new tiles in 100 s
                            // gives 12340/100 = 123, then 12.3 tiles per second. With downloadTime
                            // 0 the average stays 0, so there is no division by zero.
                            avg = (downloadCount - startDownloadCount) * 10 / downloadTime;
                            avg = avg / 10f;
                        }
                        String timeInfo = getTime(downloadTime);
                        String tips = "本次下载耗时" + timeInfo + ";  平均每秒下载" + avg + "张瓦片;";
                        Notify notify = new Notify(context, "离线影像下载暂停", "下载暂停", tips, pendingIntent);
                        notify.show(DEFAULT_DOWLOAD_NOTIFY_ID);
                        ProgressHelper.this.vibrator(context);

                        if (downloadListener != null) {
                            downloadListener.onPaused(downloadTask);
                        }
                    } else if (downloadTask.isInterrupt()) {
                        //  中断
                        DownloadManager.getInstance().onDownloadInterrupt(downloadTask);

                        String tips;
                        // With a network available, the stop is put down to the app's download
                        // setting; without one, the tip asks the user to check the network.
                        if (DownloadManager.getInstance().hasNetwork(context)) {
                            // 全局中断
                            tips = "当前网络不允许下载，请检查设置项：我的->设置->离线影像下载";
                        } else {
                            // 网络中断
                            tips = "离线影像下载已暂停: " + " 请检查网络环境！";
                        }
                        Notify notify = new Notify(context, "离线影像下载暂停", "下载暂停", tips, pendingIntent);
                        notify.show(DEFAULT_DOWLOAD_NOTIFY_ID);
                        ProgressHelper.this.vibrator(context);

                        if (downloadListener != null) {
                            downloadListener.onInterrupt(downloadTask);
                        }
                    } else if (downloadTask.isServiceException()) {
                        // 服务异常
                        DownloadManager.getInstance().onDownloadServiceException(downloadTask);
                        String tips = "大量瓦片下载出错，请检查影像服务是否正常！";

                        Notify notify = new Notify(context, "离线影像下载暂停", "下载出错", tips, pendingIntent);
                        notify.show(DEFAULT_DOWLOAD_NOTIFY_ID);
                        ProgressHelper.this.vibrator(context);

                        if (downloadListener != null) {
                            downloadListener.onServiceException(downloadTask);
                        }
                    } else {
                        // 下载完成
                        DownloadManager.getInstance().onDownloadFinish(downloadTask);
                        downloadFinish(downloadTask);

                        if (downloadListener != null) {
                            downloadListener.onSuccess(downloadTask);
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onServiceException(MzOfflineDownloadTask downloadTask) {
        synchronized (this) {
            DownloadManager.getInstance().downloadError();
        }
    }

    @Override
    public void onNetworkError(MzOfflineDownloadTask downloadTask) {
        synchronized (this) {
            DownloadManager.getInstance().interruptDownload(context);
        }
    }

    /**
     * 下载完成
     */
    private void downloadFinish(MzOfflineDownloadTask downloadTask) {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, OfflineMapActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // Same elapsed-seconds and one-decimal average as the pause notice, but it reads the
        // downloadCount field built up by onDownloadChange, not a count passed in.
        long downloadTime = (System.currentTimeMillis() - downloadTask.getStartTime()) / 1000;
        float avg = 0;
        if (downloadTime > 0) {
            avg = (downloadCount - startDownloadCount) * 10 / downloadTime;
            avg = avg / 10f;
        }

        String timeInfo = getTime(downloadTime);
        String tips = "本次下载耗时" + timeInfo + ";  平均每秒下载" + avg + "张瓦片;";
        Notify notify = new Notify(context, "离线影像下载完成", "下载完成", tips, pendingIntent);
        notify.show(DEFAULT_DOWLOAD_NOTIFY_ID);

        vibrator(context);
    }


    private void vibrator(Context context) {
        // Vibration is tried only on API 26 and later. Any failure getting or using the vibrator
        // is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Vibrator vibrator;
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(400);    // 震动0.4s
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Formats seconds as hours, minutes and seconds, leaving out a zero hour or minute part but
     * always writing seconds. 3725 gives 62 min 5 s, then 1 h 2 min, so "1小时2分钟5秒"; 45 gives
     * "45秒"; 120 gives "2分钟0秒".
     */
    private String getTime(long time) {
        String timeInfo = "";
        int min = 0;
        int sec = 0;
        if (time >= 60) {
            min = (int) (time / 60);
            sec = (int) (time % 60);
        } else {
            sec = (int) time;
        }

        int hour = 0;
        if (min >= 60) {
            hour = min / 60;
            min = min % 60;
        }

        if (hour > 0) {
            timeInfo = timeInfo + hour + "小时";
        }
        if (min > 0) {
            timeInfo = timeInfo + min + "分钟";
        }
        timeInfo = timeInfo + sec + "秒";
        return timeInfo;
    }


    /**
     * 注册下载监听
     *
     * @param downloadListener DownloadListener
     */
    public void registerDownloadLister(DownloadListener downloadListener) {
        // Holds one listener at a time; a new registration replaces the previous one.
        this.downloadListener = downloadListener;
    }

    public void unRegisterDownloadLister() {
        this.downloadListener = null;
    }

    /**
     * Tells the listener that the task started; does nothing when none is registered.
     */
    public void onStartDownload() {
        if (downloadListener != null) {
            downloadListener.onStart(downloadTask);
        }
    }


    /**
     * Setting isClose under the same lock as the callbacks makes later callbacks skip their notice
     * and listener work. cancelAll then removes every notification this app has posted, not only
     * this task's.
     */
    public void close() {
        synchronized (this) {
            isClose = true;
        }
        unRegisterDownloadLister();
        NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(DEFAULT_DOWLOAD_NOTIFY_ID);
        mNotificationManager.cancelAll();
    }
}
