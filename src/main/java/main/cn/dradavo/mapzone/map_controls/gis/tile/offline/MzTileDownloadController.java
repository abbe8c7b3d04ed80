/*
 * Runs one offline tile download task. start() opens a fixed pool of MAXIMUM_POOLSIZE workers and
 * a one-thread UpdateProgressTask loop; that loop pulls batches of pending tiles from the task's
 * TaskTilesDataHelper and submits a MzTileDownloadWork for each through commit(). Workers call
 * back onFinish, which records each tile's result, retries failures and calls
 * onTileDownloadFinish. That method feeds the progress loop, refills work or completes the task.
 * The isStop flag, guarded by lock, is shared by commit and stop so that nothing is queued after
 * shutdown. States set here are 1 on start, 2 on pause, 0 on wait and 3 on completion.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.calvira.dradavo.error.MzRunnable;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileConstants;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.CalcTileCountManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.TaskTilesDataHelper;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import okhttp3.OkHttpClient;

public class MzTileDownloadController implements MzTileConstants,
        MzTileDownloadListener {

    public static int MAXIMUM_POOLSIZE = 10;
    /**
     * Evaluated once at class load from MAXIMUM_POOLSIZE (10 * 1.5 = 15), so changing
     * MAXIMUM_POOLSIZE later leaves it at 15. The progress loop asks for a new batch when the pool
     * queue falls below it.
     */
    private static int MIN_QUEUE_COUNT = (int) (MAXIMUM_POOLSIZE * 1.5);
    private FileWriter writer;

    private OkHttpClient client;
    private Context context;
    private String url;
    private String tileDir;
    /**
     * counter is the number of tiles finished, whether they succeeded or failed for good, and
     * start() seeds it from the database. taskCount is the number of works submitted and not yet
     * finished.
     */
    private AtomicLong counter = new AtomicLong(0);// 记录下载次数
    private AtomicLong taskCount = new AtomicLong(0);// 记录任务队列数量
    private TileSchema schema;
    private List<TilesIndexBound> bounds = new ArrayList<>();
    private ITileFilter filter;
    private MzThreadPoolExecutor executor;
    private ExecutorService updateThreadPool;
    private UpdateProgressTask updateProgressTask;
    private MzTaskDownloadListen downloadListener = null;
    private MzOfflineDownloadTask task;

    private BlockingQueue<Runnable> workQueue;

    private volatile boolean isStop = false;
    /**
     * Guards isStop together with submission to, and shutdown of, the executor.
     */
    private Object lock = new Object();

    private final TaskTilesDataHelper taskDataBase;

    /**
     * Only reads settings from the task; no thread starts until start().
     */
    public MzTileDownloadController(Context context, OkHttpClient client, MzOfflineDownloadTask task) {
        this.context = context;
        this.task = task;
        this.client = client;
        url = task.getUrl();
        tileDir = task.getDownloadPath();
        schema = task.getSchema();
        IGeometry geometry = task.getGeometry();
        filter = new MzTileFilter(schema, geometry);
        bounds = task.getDownloadBound();
        taskDataBase = MzOfflineTaskManager.getInstance().getTaskDataBase(task);
    }

    /**
     * Can be called before or after start(). A running progress loop gets the new listener, and
     * the listener receives the current counts at once.
     */
    public void setDownloadTaskListen(MzTaskDownloadListen listener) {
        this.downloadListener = listener;
        if (updateProgressTask != null) {
            updateProgressTask.setDownloadListener(listener);
        }

        if (listener != null) {
            listener.onTileCountChange(task, task.getTileCount(), counter.get());
        }
    }

    public void setState(int newState) {
        GISLog.sysLog("offline", "setState(" + newState + ")");
        task.setState(newState);
        // 触发状态改变事件
        if (downloadListener != null) {
            downloadListener.onStateChangeListen(task, newState);
        }
    }

    /**
     * Order matters. The stop flag is cleared before any work is submitted. counter is seeded from
     * the database so a resumed task continues its count. The thread factory is set before the
     * progress loop, the first caller of commit, starts. THREAD_PRIORITY_URGENT_AUDIO lies within
     * the -20..19 range that MzThread checks, so the workers get it.
     */
    public void start() {
        try {
            setState(1);
            setDownloadStop(false);
            CalcTileCountManager.getInstance().switchWork(task);
            taskCount.set(0);

            taskDataBase.clear();
            counter.set(taskDataBase.getDownloadCount());
            GISLog.sysLog("offline", "initTitleCount : counter = " + counter.get());

            executor = MzThreadPoolExecutor.newFixedThreadPool(MAXIMUM_POOLSIZE);
            executor.setThreadFactory(new MzThreadFactory("离线影像下载", android.os.Process.THREAD_PRIORITY_URGENT_AUDIO));

            // Kept so that setProgress can see how many works are still waiting.
            workQueue = executor.getQueue();

            updateThreadPool = Executors.newSingleThreadExecutor();
            updateProgressTask = new UpdateProgressTask(downloadListener, task);
            // The loop begins in WORK_STATE_ADD_TASK, so its first pass submits the first batch.
            updateThreadPool.execute(updateProgressTask);
        } catch (Exception exception) {
            MapControl.saveError(exception);
        }
    }

    private void setDownloadStop(boolean isStop) {
        synchronized (lock) {
            this.isStop = isStop;
        }
    }

    /**
     * Pause and wait differ only in the state (2 or 0) reported before stopping.
     */
    public void pauseDownload() {
        setState(2);
        stop();
        GISLog.sysLog("offline", "pauseDownload()");
    }

    public void waitDownload() {
        setState(0);
        stop();
        GISLog.sysLog("offline", "waitDownload()");
    }

    private void stop() {
        try {
            synchronized (lock) {
                try {
                    isStop = true;
                    // The flag is set and the pool shut down under one lock, so a concurrent
                    // commit either submits before shutdown or sees isStop. shutdownNow interrupts
                    // running works and drops queued ones.
                    executor.shutdownNow();
                } catch (Exception e) {
                    MapControl.saveError(e);
                }
            }
            // close() clears the loop condition, and shutdownNow interrupts the loop thread to
            // break it out of wait(). close() alone would leave the thread waiting.
            if (updateProgressTask != null) {
                updateProgressTask.close();
                updateThreadPool.shutdownNow();
            }

            // 立即把缓存写入数据库
            taskDataBase.updateCache();
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * A request made after stop is dropped and not counted, so taskCount tracks only works the
     * executor accepted.
     */
    public void commit(MzTileDownloadWork request) {
        synchronized (lock) {
            if (!isStop) {
                taskCount.incrementAndGet();
                executor.execute(request);
            }
        }
    }

    /**
     * Runs on worker threads and is synchronized on the controller; after stop it returns without
     * touching the counts. A failed tile is resubmitted while its error count stays below 5. The
     * first four failures raise the count to 1..4 and retry, and the fifth reaches 5 and is final,
     * so each tile gets five attempts.
     */
    @Override
    public synchronized void onFinish(MzTileDownloadWork request, MzTileBean tile,
                                      boolean isSuccess) {

        try {
            if (isStop) {
                return;
            }

            // Decremented before a retry because commit increments it again, which keeps the count
            // level while a tile is retried.
            taskCount.decrementAndGet();

            if (isSuccess) {
                tile.setState(1);
                taskDataBase.updateCache(tile);

                counter.incrementAndGet();
                onTileDownloadFinish();
            } else {
                if (++request.downloadErrorTime < 5) {
                    commit(request);
                    return;
                }

                // With no active network, a final failure is neither recorded nor counted.
                if (!checkNetWork(context)) {
                    return;
                }

                tile.setState(2);
                taskDataBase.updateCache(tile);

                counter.incrementAndGet();
                onTileDownloadFinish();

                long tileCount = task.getTileCount();
                GISLog.sysLog(
                        "offline",
                        "下载失败 : counter = " + counter.get() + "/" + tileCount
                                + " level = " + tile.level + " x=" + tile.x + " y="
                                + tile.y);
                // Appends the tile's URL to ErrorList.txt in the download folder.
                saveErrorDataRecord(tile);
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * Returns true only when there is an active network that reports itself available;
     * getActiveNetworkInfo returns null when there is none.
     */
    private boolean checkNetWork(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            if (mNetworkInfo.isAvailable())
                return true;
        }
        return false;
    }

    private void onTileDownloadFinish() {
        long tileCount = task.getTileCount();
        long downCount = counter.get();
        // 执行UI更新通知
        if (updateProgressTask != null) {
            // The queue size lets the loop decide whether to fetch another batch.
            updateProgressTask.setProgress(tileCount, downCount, workQueue.size());
        }

        // Runs only when no submitted work is outstanding. If fewer tiles are finished than the
        // total and the database still has pending tiles, the next batch is queued. Otherwise the
        // task is finished, stopped and set to state 3, and the error file is closed. Example:
        // with a total of 2500, counter at 1000 after the first batch and taskCount at 0, a refill
        // follows.
        if ((tileCount >= 0) && taskCount.get() <= 0) {
            GISLog.i(
                    "offline",
                    "tilesCount = " + tileCount + ", downloadCount = "
                            + downCount + " taskCount = " + taskCount.get());
            if (downCount < tileCount && taskDataBase.hasDownloadTask()) {
                taskDataBase.clear();
                addWorks();
            } else {
                taskDataBase.downloadFinish();
                stop();
                setState(3);
                close();// 下载完成，关闭错误记录文件
            }
        }

    }

    /**
     * Fetches up to 1000 pending tiles and commits one work for each. It runs on the loop thread,
     * or through onFinish on a worker thread that already holds the controller monitor.
     * synchronized(this) keeps onFinish on other workers from running while a batch is submitted.
     * After stop, commit drops every tile.
     */
    private void addWorks() {
        try {
            ArrayList<MzTileBean> tiles = taskDataBase.getDownloadTask(1000);
            if (tiles.size() > 0) {
                synchronized (this) {
                    for (MzTileBean tile : tiles) {
                        // 将瓦片加入下载工作列表
                        commit(new MzTileDownloadWork(tile, url, tileDir, client,
                                this));
                    }
                }
            }
        } catch (InterruptedException e) {
            MapControl.saveError(e);
        }
    }

    /**
     * Opens the file on first use in append mode and flushes after every line. Example: a template
     * ending in {z}/{x}/{y} with level 12, x 3401 and y 1702 writes .../12/3401/1702.
     */
    private void saveErrorDataRecord(MzTileBean tile) {
        try {
            if (writer == null) {
                writer = new FileWriter(tileDir + "/ErrorList.txt", true);
            }
            String src = url.replace("{z}", Integer.toString(tile.level))
                    .replace("{x}", Long.toString(tile.x))
                    .replace("{y}", Long.toString(tile.y));
            writer.write(src + "\n");
            writer.flush();
        } catch (IOException e) {
            MapControl.saveError(e);
        }
    }

    public boolean isDownloading() {
        // True while the task state is 1, the value that start() sets.
        return task.getState() == 1;
    }

    public void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                MapControl.saveError(e);
            }
        }
        // Only the controller's reference is cleared; the progress loop keeps its own copy of the
        // listener.
        downloadListener = null;
    }

    /**
     * 获取下载进度
     */
    public long getDownloadProgress() {
        // Reads the count from the database rather than from counter.
        return taskDataBase.getDownloadCount();
    }

    public MzOfflineDownloadTask getTask() {
        return task;
    }

    /**
     * 处理UI更新的线程任务
     *
     */
    private class UpdateProgressTask extends MzRunnable {
        private MzTaskDownloadListen downloadListener;

        /**
         * These are requests passed from setProgress to the loop. work_state changes only while
         * the UpdateProgressTask monitor is held, the same monitor that wait() and notifyAll()
         * use.
         */
        private static final int WORK_STATE_EMPTY = 0;// 空任务
        private static final int WORK_STATE_UPDATE_UI = 1;// 更新UI
        private static final int WORK_STATE_ADD_TASK = 2;// 任务数不足，增加任务

        private boolean isRunning = false;
        private volatile int work_state = WORK_STATE_ADD_TASK;// 初始添加工作
        private Progress progress;
        /**
         * Limits listener updates to one per 200 ms.
         */
        private long lastUpdateTime;// 记录上次更新的时间
        private MzOfflineDownloadTask task;

        public UpdateProgressTask(MzTaskDownloadListen downloadListener, MzOfflineDownloadTask task) {
            super(null);
            this.downloadListener = downloadListener;
            this.task = task;
        }

        /**
         * Each pass submits a batch if one was requested, then delivers any pending UI update,
         * then waits until setProgress posts new work. The loop ends when isRunning is cleared and
         * the thread is interrupted out of wait().
         */
        @Override
        public void run_try(Context context) throws Exception {
            isRunning = true;
            try {
                lastUpdateTime = System.currentTimeMillis();
                while (isRunning) {
                    if (work_state == WORK_STATE_ADD_TASK) {
                        addWorks();
                        synchronized (this) {
                            // setProgress may have requested another batch while addWorks ran. The
                            // request is kept so the loop adds again instead of sleeping.
                            if (work_state == WORK_STATE_ADD_TASK) {
                                work_state = WORK_STATE_EMPTY;
                            }
                        }
                    }

                    boolean update;
                    synchronized (this) {
                        update = work_state == WORK_STATE_UPDATE_UI;
                        if (update) {
                            work_state = WORK_STATE_EMPTY;
                        }
                    }
                    if (update) {
                        // The listener is called outside the monitor, so workers calling
                        // setProgress are not held up by it.
                        updateProgress(getProgress());
                    }

                    synchronized (this) {
                        if (work_state == WORK_STATE_EMPTY) {
                            wait();
                        }
                    }
                }
            } catch (InterruptedException exception) {
                MapControl.saveError(exception);
            }
            updateProgress(getProgress());// 确保最后一次做更新
        }

        private void updateProgress(Progress arg) {
            if (isRunning && arg != null) {
                if (downloadListener != null) {
                    downloadListener.onTileCountChange(task, arg.tilesCount, arg.downloadCount);
                }
            }
        }

        /**
         * Always stores the latest counts, but posts a UI update only when 200 ms have passed
         * since the last one. A batch is requested when fewer than MIN_QUEUE_COUNT works are
         * waiting: with the default pool, 14 queued asks for more and 15 does not. A batch request
         * overwrites a UI update posted just before; the stored counts remain for the next update.
         */
        public synchronized void setProgress(long tileResponse, long downCount, int queueSize) {
            progress = new Progress(tileResponse, downCount);
            if (System.currentTimeMillis() - lastUpdateTime >= 200) {
                work_state = WORK_STATE_UPDATE_UI;
                notifyAll();
                lastUpdateTime = System.currentTimeMillis();
            }

            if (work_state == WORK_STATE_ADD_TASK) {
                // 有工作的话就不会执行添加工作，因此此处要检查一下工作任务，如果需要添加就直接添加
            } else if (queueSize < MIN_QUEUE_COUNT) {
                work_state = WORK_STATE_ADD_TASK;
                notifyAll();
            }
        }

        private Progress getProgress() {
            return progress;
        }

        public void close() {
            isRunning = false;
        }

        public void setDownloadListener(MzTaskDownloadListen downloadListener) {
            this.downloadListener = downloadListener;
        }

        @Override
        public boolean onError(Exception e, Context context, View view) {
            return true;
        }

        /**
         * A snapshot of the total tile count and the finished count, passed to the listener.
         */
        private class Progress {
            long tilesCount;
            long downloadCount;

            public Progress(long tileResponse, long downCount) {
                this.tilesCount = tileResponse;
                downloadCount = downCount;
            }
        }
    }
}
