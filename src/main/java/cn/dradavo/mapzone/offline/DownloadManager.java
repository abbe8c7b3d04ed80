/*
 * Coordinates offline downloads through a single eagerly created instance that tracks at most one
 * running task. Starting, tile calculation and pausing are sent to DownloadService as Intents
 * whose actionType is 0, 2 and 1, and a non-null downloadTask is what marks a download as running.
 * Each state change is written through MzOfflineTaskManager. Service callbacks, network changes
 * and setting changes lead back to downloadNext, which picks a task from getDownloadableTask or
 * shuts the service down. The stored context is set by startDownloadTask and downloadAllTask and
 * reused by methods that take none.
 */
package cn.dradavo.mapzone.offline;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.download.DownloadListener;
import cn.dradavo.mapzone.offline.download.DownloadService;
import cn.dradavo.mapzone.offline.download.MzOfflineTaskManager;
import cn.dradavo.mapzone.offline.download.NetworkListen;
import cn.dradavo.mapzone.offline.download.ProgressHelper;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

public class DownloadManager {


    public static final String TAG = "TAG";
    public static final boolean IS_DEBUG = false;
    /**
     * Half the processor count plus one: 8 cores give 5, 1 core gives 1.
     */
    private final int DEFAULT_THREAD_SIZE = getAvailableProcessors();
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static DownloadManager instance = new DownloadManager();
    private DownloadListener downloadListener;
    private MzOfflineDownloadTask downloadTask;
    private NetworkListen networkListen;
    private ProgressHelper progressHelper;
    /**
     * app退出标识，所有下载任务下载一次后不再自动下载任务
     */
    private boolean isExitApp = false;
    /**
     * Saved by startDownloadTask and downloadAllTask; methods without a context parameter use it
     * and see null until one of those has run.
     */
    private Context context;

    private static int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors() / 2 + 1;
    }

    private DownloadManager() {
    }


    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * The listener is kept so a ProgressHelper set later through setProgressHelper also receives
     * it.
     */
    public void registerDownloadLister(DownloadListener listener) {
        this.downloadListener = listener;
        if (progressHelper != null) {
            progressHelper.registerDownloadLister(listener);
        }
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void unRegisterDownloadLister() {
        this.downloadListener = null;
        if (progressHelper != null) {
            progressHelper.unRegisterDownloadLister();
        }
    }

    /**
     * 计算需要下载的瓦片数量
     */
    private int calcDownloadTiles(Context context, MzOfflineDownloadTask task) {
        // Uses the field, which startDownloadTask has already set to this task, and saves state 5
        // before the service is started.
        updateTaskState(downloadTask, 5);
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("actionType", 2);
        intent.putExtra("taskId", task.getId());
        // From Android O, background code must use startForegroundService, and the service then
        // has to call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        // Always 0: work done inside the service is not reported through this return value.
        return 0;
    }


    /**
     * 开始下载任务，成功返回0，否则返回错误码
     */
    public int startDownloadTask(Context context, MzOfflineDownloadTask downloadTask) {
        this.context = context;
        // Error codes match getErrorMessage: -11 no task, -13 or -14 from checkNetWork, -21 busy,
        // -12 already finished.
        if (downloadTask == null) {
            return -11;
        }
        // The network is checked before the busy test, so with no usable network -13 or -14 is
        // returned even while another task runs.
        int networkCode = checkNetWork(context);
        if (networkCode != 0) {
            return networkCode;
        }
        if (isDownloading()) {
            return -21;
        }
        if (downloadTask.isDownloadFinish()) {
            return -12;
        }

        // Storing the task first makes isDownloading true before the service is started.
        this.downloadTask = downloadTask;
        if (downloadTask.isCalcTile())
            return calcDownloadTiles(context, downloadTask);
        else
            return startDownloadTiles(downloadTask);

    }


    /**
     * 开始下载瓦片
     */
    private int startDownloadTiles(MzOfflineDownloadTask downloadTask) {
        // State 1 is saved and the network listener registered before the service is told to
        // download.
        updateTaskState(downloadTask, 1);
        registerNetworkListen(context);


        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("actionType", 0);
        intent.putExtra("taskId", downloadTask.getId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        return 0;
    }

    /**
     * Registers at most once; close() clears the field so a later start registers again.
     */
    private NetworkListen registerNetworkListen(Context context) {
        if (networkListen == null) {
            networkListen = new NetworkListen(context);
            networkListen.register(context);
        }
        return networkListen;
    }

    /**
     * A task counts as running while it is stored; pauseDownloadServer and onDownloadFinish clear
     * it.
     */
    public boolean isDownloading() {
        return downloadTask != null;
    }

    public int checkNetWork() {
        return checkNetWork(this.context);
    }

    public int checkNetWork(Context context) {
        // Setting 1, also the default, means Wi-Fi only; any other value accepts any available
        // network. In Wi-Fi-only mode on mobile data the result is -14.
        int networkType = MapzoneConfig.getInstance().getIntValue("offlineDownloadType", 1);
        boolean downloadForWifi = (networkType == 1);
        ConnectivityManager systemService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (systemService == null) {
            return -13;
        }

        NetworkInfo activeNetworkInfo = systemService.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            return -13;
        } else {
            //无线网络下载，但当前网络不可用
            if (downloadForWifi && activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return -14;
            }
        }
        return 0;
    }


    /**
     * 用户主动暂停下载
     */
    public void pauseDownload(Context context) {
        // Pauses and saves the task; pauseDownloadServer then clears it and sends actionType 1.
        if (null != downloadTask) {
            downloadTask.pause();
            MzOfflineTaskManager.getInstance().save(downloadTask);
            pauseDownloadServer(context);
        }
    }


    /**
     * 网络问题引起的被动中断下载
     */
    public void interruptDownload(Context context) {
        if (null != downloadTask) {
            // State 8 is saved before the service is paused.
            updateTaskState(downloadTask, 8);
            pauseDownloadServer(context);
        }
    }

    /**
     * 服务端返回错误，服务异常导致中断下载
     */
    public void downloadError() {
        // Uses the stored context; saves state 9 before pausing the service.
        if (null != downloadTask) {
            updateTaskState(downloadTask, 9);
            pauseDownloadServer(context);
        }
    }

    private void pauseDownloadServer(Context context) {
        if (downloadTask != null) {
            // Cleared before the Intent is sent, so isDownloading is already false when the pause
            // is handled and a callback can start another task.
            downloadTask = null;
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("actionType", 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * stopService ends the service outright instead of sending it an action.
     */
    private void stopDownloadService(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        context.stopService(intent);
    }

    /**
     * Stops the service and drops the network listener, so a later start registers a fresh one.
     */
    public void close(Context context) {
        stopDownloadService(context);

        if (null != networkListen) {
            networkListen.unRegister(context);
            networkListen = null;
        }


    }

    /**
     * Each state change is persisted immediately.
     */
    public void updateTaskState(MzOfflineDownloadTask currentTask, int state) {
        currentTask.setState(state);
        MzOfflineTaskManager.getInstance().save(currentTask);
    }

    public int getDefaultThreadSize() {
        return DEFAULT_THREAD_SIZE;
    }

    public MzOfflineDownloadTask getDownloadTask() {
        return downloadTask;
    }


    public void setProgressHelper(ProgressHelper progressHelper) {
        this.progressHelper = progressHelper;
        if (downloadListener != null) {
            progressHelper.registerDownloadLister(downloadListener);
        }
    }

    /**
     * 网络变化时，网络可用且当前无下载任务则继续下载
     */
    public void networkChange(Context context) {
        if (checkNetWork(context) == 0) {
            //下载服务中正常下载中
            if (isDownloading()) {
                return;
            }
            downloadNext();
        }
    }

    /**
     * 离线下载设置变化时，按当前网络状态继续或暂停下载
     */
    public void offlineSettingChange(Context context) {
        if (checkNetWork(context) == 0) {
            if (isDownloading()) {
                return;
            }
            //当前无下载任务继续下载
            MzOfflineDownloadTask downloadableTask = getDownloadableTask();
            if (downloadableTask != null) {
                // Starts directly rather than through downloadNext, so an empty queue leaves the
                // service as it is and the result code is not checked here.
                startDownloadTask(context, downloadableTask);
            }
        } else {
            // When the new setting no longer allows the current network, the running task is
            // interrupted.
            if (isDownloading()) {
                interruptDownload(context);
            }
        }

    }


    public void onDownloadPause(Context context, MzOfflineDownloadTask task) {
        // A pause hands control to the next queued task.
        downloadNext();
        getDownloadableTask();

    }

    public void onDownloadInterrupt(MzOfflineDownloadTask task) {
        // Stops the service using the stored context.
        stopDownloadService(context);
    }

    public void onDownloadServiceException(MzOfflineDownloadTask task) {
        downloadNext();
    }

    public void onDownloadFinish(MzOfflineDownloadTask task) {
        // Clearing the task and helper before downloadNext keeps startDownloadTask from returning
        // -21 for the next task.
        downloadTask = null;
        progressHelper = null;
        updateTaskState(task, 3);
        downloadNext();
    }

    /**
     * Does nothing once exitApp has run. With no candidate task the service is stopped and the
     * network listener dropped; if the start returns an error code, the service is stopped as
     * well.
     */
    private void downloadNext() {
        if (isExitApp) {
            return;
        }
        MzOfflineDownloadTask downloadableTask = getDownloadableTask();
        if (downloadableTask == null) {
            close(context);
            return;
        }
        int i = startDownloadTask(context, downloadableTask);
        if (i != 0) {
            stopDownloadService(context);
        }
    }


    /**
     * Like checkNetWork but without the Wi-Fi-only setting: true whenever an available active
     * network exists.
     */
    public boolean hasNetwork(Context context) {
        ConnectivityManager systemService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (systemService != null) {
            NetworkInfo activeNetworkInfo = systemService.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取可下载的下载任务
     */
    public MzOfflineDownloadTask getDownloadableTask() {
        // Two passes: first the first interrupted task in list order, otherwise the first task
        // that is neither paused nor in service-exception state. Returns null for a missing or
        // empty list or when no task qualifies.
        ArrayList<MzOfflineDownloadTask> downloadingTask = MzOfflineTaskManager.getInstance().getDownloadingTask();
        MzOfflineDownloadTask task = null;
        if (downloadingTask == null || downloadingTask.isEmpty()) {
            return null;
        }
        for (MzOfflineDownloadTask uploadTask : downloadingTask) {
            //优先继续被中断的任务
            if (uploadTask.isInterrupt()) {
                task = uploadTask;
                break;
            }
        }
        if (task == null) {
            for (MzOfflineDownloadTask uploadTask : downloadingTask) {
                if (uploadTask.isServiceException() || uploadTask.isPause()) {
                    continue;
                } else {
                    task = uploadTask;
                    break;
                }
            }
        }
        return task;
    }


    public void exitApp(Context context) {
        // Set first so the pause that follows cannot start another task through downloadNext;
        // nothing in this class resets it.
        this.isExitApp = true;
        if (progressHelper != null) {
            progressHelper.close();

        }
        pauseDownload(context);
    }


    /**
     * Resets each queued task, giving those that still need a tile count state 6 and the others
     * state 0, then starts the first eligible one.
     */
    public void downloadAllTask(Context context) {
        this.context = context;
        ArrayList<MzOfflineDownloadTask> downloadingTask = MzOfflineTaskManager.getInstance().getDownloadingTask();
        if (downloadingTask == null || downloadingTask.isEmpty()) {
            return;
        }
        for (MzOfflineDownloadTask task : downloadingTask) {
            if (task.isCalcTile()) {
                updateTaskState(task, 6);
                continue;
            }
            updateTaskState(task, 0);

        }
        downloadNext();


    }

    /**
     * Maps the codes returned above to messages; any code without a case gives an empty string.
     */
    public String getErrorMessage(int i) {
        String message = "";
        switch (i) {
            case -1:
                message = "下载任务瓦片数据库不存在，无法新建下载任务。";
                break;
            case -11:
                message = "当前下载的任务不存。";
                break;
            case -12:
                message = "当前下载的任务已经下载完成，无需再次下载。";
                break;
            case -13:
                message = "当前网络环境不可用。";
                break;
            case -14:
                message = "离线影像下载设置为仅WIFI下载，当前网络不允许下载。";
                break;
            case -21:
                message = "已有任务正在下载，请先停止下载中的任务，再做尝试。";
                break;
            case -22:
                message = "当前下载队列中没有下载任务。";
                break;
            case -23:
                message = "下载任务的数据丢失，无法进行下载。";
                break;

        }
        return message;
    }

}
