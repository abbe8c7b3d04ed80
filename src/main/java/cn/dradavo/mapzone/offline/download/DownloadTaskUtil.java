/*
 * Starts the tile calculation for a download task on a background pool. calcTiles goes through
 * calcTiles_b, which sizes a fixed pool to the processor count and submits one CalcTileTask with a
 * DataHelper for the task's zdb file and the caller's listener. calcTiles_a is another route: it
 * splits the task's bound among processors-minus-one CalcDownloadTileTask workers that fill a
 * shared TileCache, while a SaveTileTask writes that cache through a TilesDBHelper. close stops
 * the current pool at once and clears the run flag.
 */
package cn.dradavo.mapzone.offline.download;

import android.content.Context;

import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.db.BoundCache;
import cn.dradavo.mapzone.offline.db.CalcDownloadTileTask;
import cn.dradavo.mapzone.offline.db.CalcTileTask;
import cn.dradavo.mapzone.offline.db.CreateTilesDBListen;
import cn.dradavo.mapzone.offline.db.SaveTileTask;
import cn.dradavo.mapzone.offline.db.TileCache;
import cn.dradavo.mapzone.offline.db.TilesDBHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzThreadFactory;

/**
 * Each call replaces the static executorService. The previous one is shut down, so a task still
 * running there finishes and its threads then end.
 */
public class DownloadTaskUtil {

    public static final int VERSION = 1;

    /**
     * Read by isCreateTask and reset to false by close.
     */
    private static AtomicBoolean isRun = new AtomicBoolean(false);
    private static ThreadPoolExecutor executorService;


    public static void calcTiles(Context context, MzOfflineDownloadTask task, CreateTilesDBListen listen) {
        calcTiles_b(context, task, listen);
    }


    private static void calcTiles_b(Context context, MzOfflineDownloadTask task, CreateTilesDBListen listen) {
        // The pool gets one thread per processor even though only one task is submitted here.
        int runSize = getAvailableProcessors();
        executorService = createExecutorService(runSize);
        // A DataHelper opens the file without deleting it, unlike the TilesDBHelper constructor
        // used in calcTiles_a.
        TilesDBHelper.DataHelper tilesDBHelper = new TilesDBHelper.DataHelper(context, task.getZdbDir(), task.getZdbName());
        executorService.execute(new CalcTileTask(task, tilesDBHelper, listen));
    }

    private static void calcTiles_a(Context context, MzOfflineDownloadTask task, CreateTilesDBListen listen) {
        int availableProcessors = getAvailableProcessors();
        executorService = createExecutorService(availableProcessors);
        // One thread is kept for SaveTileTask. With 4 processors that gives 3 calc workers plus 1
        // saver, filling the pool. With 1 processor there are no calc workers.
        int downSize = availableProcessors - 1;
        //准备任务
        BoundCache bounds = new BoundCache(task.getDownloadBound(), downSize);
        TileCache tileCache = new TileCache();
        // 准备第一阶段的线程池运行
        CalcDownloadTileTask.runSize = new AtomicInteger(0);
        for (int i = 0; i < downSize; i++) {
            executorService.execute(new CalcDownloadTileTask(task, bounds, tileCache));
        }
        TilesDBHelper tilesDBHelper = new TilesDBHelper(context, task.getZdbDir(), task.getZdbName());
        executorService.execute(new SaveTileTask(task, tileCache, tilesDBHelper, listen));
    }

    static ThreadPoolExecutor createExecutorService(int corePoolSize) {
        if (executorService != null) {
            // shutdown lets a task that is already running finish before its threads end.
            executorService.shutdown();
        }
        // 固定大小的线程池，线程数由调用方指定
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(corePoolSize);
        // The factory is set after the pool is created, which still works because a fixed pool
        // starts its threads only on the first execute.
        executor.setThreadFactory(new MzThreadFactory("创建任务数据库", Thread.MAX_PRIORITY));
        return executor;
    }

    public boolean isCreateTask() {
        return isRun.get();
    }

    private static int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }


    /**
     * shutdownNow interrupts running work. Nulling the field means the next calcTiles call finds
     * nothing to shut down.
     */
    public static void close() {
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
        isRun.set(false);
    }
}
