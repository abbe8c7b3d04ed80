/*
 * Android service that runs offline tile downloads on command from intents. Each start command
 * carries an action type and a task id, and the id is looked up in MzOfflineTaskManager. The
 * calc-tile action shows a "preparing" notification, then builds the task's tile database through
 * DownloadTaskUtil; when that finishes, the task is saved as waiting and the download begins. A
 * download checks the network, takes a partial wake lock and starts a two-thread pool: one thread
 * resets the stored states and runs a TileProducer, the other runs a TileConsumer. Both threads
 * share a TileStorage and a SqliteHelper on the task's zdb file. Pausing releases the lock and
 * shuts the pool down; onDestroy also stops it at once.
 */
package cn.dradavo.mapzone.offline.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.bean.TileStorage;
import cn.dradavo.mapzone.offline.db.CreateTilesDBListen;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineMapActivity;

import com.calvira.dradavo.error.TryRunMethod;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class DownloadService extends Service {

    public static final String INTENT_KEY_ACTION_TYPE = "actionType";

    public static final String INTENT_KEY_TASK_ID = "taskId";

    /**
     * Action codes carried under INTENT_KEY_ACTION_TYPE. An intent without that extra is treated
     * as ACTION_TYPE_PAUSE.
     */
    public static final int ACTION_TYPE_DOWNLOAD = 0;

    public static final int ACTION_TYPE_PAUSE = 1;

    public static final int ACTION_TYPE_CALC_TILE = 2;

    /**
     * Non-null only while a lock is held; acquireWakeLock and releaseWakeLock keep it that way.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * The task named by the last command that had a valid id. A later command without an id acts
     * on this same task.
     */
    private MzOfflineDownloadTask downloadTask;

    /**
     * Built on first use by getOkHttp and reused by every download this service instance starts.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Seconds, used for the connect, read and write timeouts; the ping interval is 30 - 10 = 20
     * seconds.
     */
    private static final int TIME_OUT = 30;//超时参数


    /**
     * Replaced on every startDownload, after the previous pool is stopped.
     */
    private ExecutorService threadPoolExecutor;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with intents, never bound, so it returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new TryRunMethod(this) {

            @Override
            public void run_try(Context tryContext) throws Exception {
                setActionInfo("下载服务界面初始化");
                // NotificationChannel and the channel-based foreground notification are only used
                // from Android O on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setForegroundService();
                }
            }
        };
    }

    /**
     * Channel shared by the foreground notification and the O-and-later preparing notification.
     */
    private String CHANNEL_ID = "10000";

    /**
     * Notification for versions before O, where the builder's channel id is not used. Posting
     * again with the same notifyID replaces the task's earlier notification.
     */
    private void showNotify(Context ctx, int notifyID) {
        String tickString = "下载准备中……";
        String contentTitle = "影像下载";
        String contentString = "下载准备中：正在计算所有需要下载的瓦片。";
        // Tapping the notification opens OfflineMapActivity; request code and flags are both 0.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, OfflineMapActivity.class), 0);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "");
        builder.setContentTitle(contentTitle)//
                .setTicker(tickString)
                .setContentText(contentString)//
                .setAutoCancel(false)//
                .setContentIntent(contentIntent)//
                .setDefaults(Notification.DEFAULT_VIBRATE)//
                .setWhen(System.currentTimeMillis())//
                .setSmallIcon(R.mipmap.ic_launcher_round);//
        Notification notify = builder.build();
        manager.notify(notifyID, notify);
    }

    /**
     * Called from onCreate only on O and later. It creates the high-importance channel with no
     * sound and then promotes the service to the foreground.
     */
    public void setForegroundService() {
        String appName = getString(R.string.app_name);
        String serviceName = appName + "离线影像下载";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, serviceName, NotificationManager.IMPORTANCE_HIGH);
        //设置通知渠道的描述
        channel.setDescription("离线影像下载");
        //配置通知渠道的属性
        channel.setSound(null, null);
        channel.enableLights(true); //开启通知指示灯
        channel.setLightColor(Color.RED); //指示灯颜色
        channel.enableVibration(true); //开启振动
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        //创建通知渠道
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        //创建 Notification，并设置 Channel ID
        NotificationCompat.Builder mForegroundServiceNoti = new NotificationCompat.Builder(this, CHANNEL_ID);
        mForegroundServiceNoti.setSmallIcon(R.drawable.ic_launcher);
        mForegroundServiceNoti.setContentTitle("离线影像下载");
        mForegroundServiceNoti.setContentText("离线影像下载");
        mForegroundServiceNoti.setAutoCancel(false);// 点击后不自动取消
        mForegroundServiceNoti.setOngoing(true);// 设置常驻
        //开启前置服务
        startForeground(21000, mForegroundServiceNoti.build());
    }


    @Override
    public int onStartCommand(Intent args0, int flags, int startId) {
        // A one-element array lets the anonymous run_try write the result back. It stays 0 if
        // startCommand does not return.
        int[] code = new int[]{0};
        new TryRunMethod(this) {

            @Override
            public void run_try(Context tryContext) throws Exception {
                setActionInfo("");
                code[0] = startCommand(args0, flags, startId);
            }
        };
        return code[0];
    }

    private int startCommand(Intent args0, int flags, int startId) {
        // The value passed on from here is the superclass's default start mode, not a start id.
        // Every path returns it.
        int startId1 = super.onStartCommand(args0, flags, startId);
        // A null intent carries no action, so the command does nothing.
        if (args0 == null) {
            return startId1;
        }
        // Defaults: no action means pause, and no id means -1, which keeps the current
        // downloadTask.
        int actionType = args0.getIntExtra(INTENT_KEY_ACTION_TYPE, ACTION_TYPE_PAUSE);
        long taskId = args0.getLongExtra(INTENT_KEY_TASK_ID, -1);
        // Only a positive id replaces the task. An id that MzOfflineTaskManager does not know ends
        // the command without acting.
        if (taskId > 0) {
            downloadTask = MzOfflineTaskManager.getInstance().getTask(taskId);
            if (downloadTask == null) {
                return startId1;
            }
        }
        // The calc path shows the preparing notification under the task's own id, then computes
        // tiles; the download starts later, from the calculation callback.
        if (actionType == ACTION_TYPE_CALC_TILE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showNotify_O(getBaseContext(), downloadTask.getNotifyId());
            } else {
                showNotify(getBaseContext(), downloadTask.getNotifyId());
            }
            calcDownloadTile();
            return startId1;
        }
        if (actionType == ACTION_TYPE_DOWNLOAD) {
            startDownload(getBaseContext(), downloadTask);
        } else if (actionType == ACTION_TYPE_PAUSE) {
            pauseDownload();
        }
        return startId1;
    }

    /**
     * Version for O and later: it vibrates once, posts on CHANNEL_ID and adds the default sound to
     * the vibration.
     */
    private void showNotify_O(Context ctx, int notifyID) {
        vibrator(ctx);
        String tickString = "下载准备中……";
        String contentTitle = "影像下载";
        String contentString = "下载准备中：正在计算所有需要下载的瓦片。";
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, OfflineMapActivity.class), 0);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(contentTitle)
                .setTicker(tickString)
                .setContentText(contentString)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification);
        Notification notify = builder.build();
        manager.notify(notifyID, notify);
    }

    /**
     * 震动提示
     */
    private void vibrator(Context ctx) {
        // If vibrating fails, the error is only printed and the notification is still shown.
        try {
            // 开启震动
            Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //创建任务计算瓦片数
    private void calcDownloadTile() {
        Log.i("TAG", "开始计算瓦片");
        long start_time = System.currentTimeMillis();
        DownloadListener downloadListener = DownloadManager.getInstance().getDownloadListener();
        if (downloadListener != null) {
            downloadListener.onCalcTileStart(downloadTask);
        }
        DownloadTaskUtil.calcTiles(this.getBaseContext(), downloadTask, new CreateTilesDBListen() {
            @Override
            public void onCreateTileDBFinish(long tileTotalSize) {
                // Elapsed time uses integer division, so 2500 ms is logged as 2 seconds.
                Log.i("TAG", "下载瓦片数据库创建完成，瓦片总量：" + tileTotalSize + "    耗时：" + (System.currentTimeMillis() - start_time) / 1000 + "秒");
                downloadTask.setTileCount(tileTotalSize);
                // The waiting state is saved together with the tile count. The downloading state
                // is set only in memory before the download starts.
                downloadTask.setState(MzOfflineDownloadTask.TASK_STATE_WAITING);
                MzOfflineTaskManager.getInstance().save(downloadTask);
                DownloadListener downloadListener = DownloadManager.getInstance().getDownloadListener();
                if (downloadListener != null) {
                    downloadListener.onCalcTileFinish(downloadTask);
                }
                downloadTask.setState(MzOfflineDownloadTask.TASK_STATE_DOWNLOADING);
                // The download starts straight from the callback with the same task object, whose
                // state is DOWNLOADING only in memory.
                startDownload(getBaseContext(), downloadTask);
            }
        });
    }

    //开始下载瓦片
    private int startDownload(Context context, MzOfflineDownloadTask downloadTask) {
        ProgressHelper progressHelper;
        if (downloadTask == null) {
            return -10;
        }
        //下载进度
        progressHelper = new ProgressHelper(context, downloadTask);
        // The helper is registered before the network check, so a failed check still reports
        // through it.
        DownloadManager.getInstance().setProgressHelper(progressHelper);
        // Any non-zero result stops here. The task gets the interrupted state and progress is
        // reported at the current count.
        int support = DownloadManager.getInstance().checkNetWork();
        if (support != 0) {
            DownloadManager.getInstance().updateTaskState(downloadTask, MzOfflineDownloadTask.TASK_STATE_EXCEPTION_INTERRUPT);
            progressHelper.onDownloadTop(downloadTask, downloadTask.getDownloadCount().get());
            return -1;
        }
        downloadTask.setStartTime(System.currentTimeMillis());
        // A task whose downloaded count already equals its tile count, for example 500 of 500, is
        // reported finished without taking a wake lock or starting threads.
        if (downloadTask.getDownloadCount().get() == downloadTask.getTileCount()) {
            progressHelper.onDownloadTop(downloadTask, downloadTask.getTileCount());
            return 0;
        }
        acquireWakeLock();
        progressHelper.onStartDownload();
        // The path is plain string concatenation, so getZdbDir() must end with a path separator.
        SqliteHelper sqliteHelper = new SqliteHelper(downloadTask.getZdbDir() + downloadTask.getZdbName());
        //瓦片存储
        TileStorage storage = new TileStorage(4);
        // Two threads: one resets the download states and then runs the producer, the other
        // runs the consumer.
        if (threadPoolExecutor != null) {
            // shutdownNow interrupts the threads of a previous download before the new pool takes
            // over.
            threadPoolExecutor.shutdownNow();
        }
        threadPoolExecutor = Executors.newFixedThreadPool(2, sThreadFactory);
        // The tile count is split in two and capped. For example, 150 tiles give 75, 300 tiles
        // give 100, and a single tile gives 0.
        int groupSize = getGroupSize(downloadTask, 2);
        //瓦片生成
        TileProducer tileProducer = new TileProducer(storage, sqliteHelper, downloadTask, groupSize);
        //重置下载状态
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sqliteHelper.clearState();
                tileProducer.run();
            }
        });
        OkHttpClient okHttpClient = getOkHttp();
        // The static counter is reset before any consumer runs, so counts from an earlier download
        // are not carried over.
        TileConsumer.runAction = new AtomicInteger(0);
        //瓦片下载
        for (int i = 0; i < 1; i++) {
            // The loop runs once, so exactly one consumer uses the second thread of the two-thread
            // pool.
            TileConsumer tileConsumer = new TileConsumer(storage, okHttpClient, downloadTask, sqliteHelper,
                    groupSize);
            tileConsumer.setDownloadListen(progressHelper);
            threadPoolExecutor.execute(tileConsumer);
        }
        return 0;
    }

    //创建线程工厂用于创建线程
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Threads are numbered from 1 across every pool this class creates, since the factory is
        // static.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "离线影像" + " #" + mCount.getAndIncrement());
        }
    };

    //计算瓦片分组数量
    private int getGroupSize(MzOfflineDownloadTask downloadTask, int groupSize) {
        // Integer division of the tile count by groupSize, capped at 100. The size < 0 branch is
        // reached only if the tile count is negative.
        int size = (int) (downloadTask.getTileCount() / groupSize);
        if (size > 100) {
            size = 100;
        }
        if (size < 0) {
            size = 1;
        }
        return size;
    }

    /**
     * shutdown() still runs the tasks already queued. The wake lock is released here and taken
     * again when a download starts.
     */
    public void pauseDownload() {
        // The pool is shut down only when a task is current. Clearing downloadTask means the next
        // command must carry a task id.
        releaseWakeLock();
        if (downloadTask != null) {
            downloadTask = null;
            if (threadPoolExecutor != null) {
                threadPoolExecutor.shutdown();
            }
        }
    }

    /**
     * The client is built once with the TIME_OUT settings and follows redirects.
     */
    private OkHttpClient getOkHttp() {
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .pingInterval(TIME_OUT - 10, TimeUnit.SECONDS)
                    .followRedirects(true);
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }

    //保持CPU唤醒
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // Taken at most once, with no timeout. It stays held until releaseWakeLock runs in
        // pauseDownload or onDestroy.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // ON_AFTER_RELEASE is combined with the partial lock, and the tag is a fixed string.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    //释放唤醒锁
    private void releaseWakeLock() {
        // Nulling the field lets the next acquireWakeLock take a fresh lock.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unlike pause, shutdownNow here also interrupts the producer and consumer threads that
        // are running.
        releaseWakeLock();
        if (threadPoolExecutor != null) {
            threadPoolExecutor.shutdownNow();
        }
        super.onDestroy();
    }

}
