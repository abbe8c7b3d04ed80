/*
 * Queues per-layer feature query tasks and runs them on a background executor. executeTaskAsync
 * puts a task into a bounded, access-ordered pending map and submits a new requester runnable.
 * Each requester drains the pending map one task at a time, moves the task into mWorking while it
 * runs, and drops it from both maps when it succeeds or fails. Within this class every access to
 * the two maps happens under mQueueLockObject. The shared serial counter lets a running query see
 * that it has been superseded, and the task whose decrement brings its counter to zero asks the
 * GeoMap for a redraw.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MZLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.ConfigurablePriorityThreadFactory;

/**
 * 功能描述：地图图层数据请求服务
 */
public class MapRequestDataService {

    /**
     * TAG
     */
    private static final String TAG = MapRequestDataService.class.getName();

    /**
     * 请求序号计数器
     */
    private AtomicInteger requestSerialId;

    /**
     * 线程数
     */
    public static final int NUMBER_OF_THREADS = 1;
    /**
     * 请求队列长度
     */
    public static final int TASK_QUEUE_SIZE = 40;

    // ===========================================================
    // Fields
    // ===========================================================

    private final ExecutorService mExecutor;
    /**
     * Holds the tasks a requester has taken from pending and not yet finished, keyed by the task
     * itself; clearQueue and detach empty it.
     */
    protected final HashMap<MapRequestTask, MapRequestTask> mWorking;
    /**
     * Keyed by the task object itself, so putting the same task twice keeps a single entry, and
     * with access order enabled that second put moves it to the end.
     */
    protected final LinkedHashMap<MapRequestTask, MapRequestTask> mPending;
    /**
     * Guards both mPending and mWorking, so that a task moves from one to the other in a single
     * step.
     */
    protected final Object mQueueLockObject = new Object();

    /**
     * Only the single-argument constructor sets this; requestData calls addMapRedrawTask on it
     * when a task counter reaches zero.
     */
    private GeoMap geoMap;

    // ===========================================================
    // Methods
    // ===========================================================
    public MapRequestDataService(final GeoMap geoMap) {
        // Uses the defaults of one worker thread and a pending limit of 40.
        this(NUMBER_OF_THREADS, TASK_QUEUE_SIZE);
        this.geoMap = geoMap;

    }


    public MapRequestDataService(final int numberOfThreads, final int pPendingQueueSize) {
        requestSerialId = new AtomicInteger();

        // The thread count is capped at the pending limit, so the defaults 1 and 40 give one
        // thread; a limit of 0 would give 0 threads, which newFixedThreadPool rejects with
        // IllegalArgumentException.
        final int maximumNumberOfThreads = pPendingQueueSize < numberOfThreads ? pPendingQueueSize
                : numberOfThreads;
        // 为创建的线程池指定线程名
        mExecutor = Executors.newFixedThreadPool(maximumNumberOfThreads,
                new ConfigurablePriorityThreadFactory(5, getThreadGroupName()));
        mWorking = new HashMap<MapRequestTask, MapRequestTask>();
        // 内部类，
        // 继承LinkedHashMap<MapRequestTask,MapRequestTask>,重写removeEldestEntry方法，限制pending的大小
        // 初始化的长度是pPendingQueueSize+2,负载因子为0.1f,构造方法中的参数accessOrder设置为true
        // 表示按照访问的顺序进行排序
        mPending =
            new LinkedHashMap<MapRequestTask, MapRequestTask>(pPendingQueueSize + 2, 0.1f, true) {
                /**
                 * 序列化ID 
                 */
                private static final long serialVersionUID = 6455337315681858866L;

                // Runs after every put; rather than returning true, it pops from the front in a
                // loop until the size is back at the limit and then returns false so the map
                // removes nothing more. With a limit of 40, the 41st put pops the least recently
                // accessed task, which no requester will then run.
                @Override
                protected boolean removeEldestEntry(Map.Entry<MapRequestTask, MapRequestTask> eldest) {

                    while (this.size() > pPendingQueueSize) {
                        popFirstPending();
                    }
                    return false;
                }
            };

    }

    /**
     * 递增并返回请求序号
     */
    public int getRequestSerialId() {
        // Pre-increments, so the first call returns 1; the same counter is passed to every
        // MapRequestCancel built in requestData.
        return requestSerialId.addAndGet(1);
    }

    /** 移除并返回队列的第一个任务 */
    public MapRequestTask popFirstPending() {
        // Key order follows access order, so the first key is the least recently inserted or read
        // task; returns null when pending is empty. Callers in this class already hold the queue
        // lock.
        final Iterator<MapRequestTask> iterator = this.mPending.keySet().iterator();
        if (!iterator.hasNext()) {
            return null;
        }

        final MapRequestTask firstPending = iterator.next();
        // The removed value is the same task object as the key.
        return this.mPending.remove(firstPending);
    }


    protected Runnable getTaskRunnable() {
        // A new runnable is built for every submission; subclasses can override this to supply a
        // different requester.
        return new MapDataRequester();
    }

    public void executeTaskAsync(MapRequestTask task) {
        synchronized (mQueueLockObject) {
            mPending.put(task, task);
        }
        try {
            // Each submission adds one runnable, but each runnable drains the whole pending map,
            // so later runnables often find it empty and return at once. With one thread they run
            // one after another.
            mExecutor.execute(getTaskRunnable());
        } catch (RejectedExecutionException e) {
            // The pool's work queue is unbounded, so rejection happens once the executor is shut
            // down; the task then stays in pending and is only logged.
            Log.w(TAG, "RejectedExecutionException", e);
            GISLog.d("GISLog", this, "executeTaskAsync", "!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    /** 从pending和working中移除task */
    void removeTaskFromQueues(final MapRequestTask pMapMapRequestTask) {
        synchronized (this.mQueueLockObject) {
            this.mPending.remove(pMapMapRequestTask);
            this.mWorking.remove(pMapMapRequestTask);
        }
    }

    protected void clearQueue() {
        synchronized (this.mQueueLockObject) {
            this.mPending.clear();
            this.mWorking.clear();
        }
    }

    public void detach() {
        this.clearQueue();
        // Because the queues were cleared first, requesters still waiting in the executor find
        // nothing to run, and later submissions are rejected.
        this.mExecutor.shutdown();
    }

    // ===========================================================
    // 内部类 对应getTaskRunnable（）的实现
    // ===========================================================
    protected class MapDataRequester extends DataRequester {

        // ===========================================================
        // Methods
        // ===========================================================

        @Override
        public MapRequestData requestData(MapRequestTask pMapRequestTask)
                throws CantContinueException {
            // 用于判断请求是否已经废弃
            GISLog.sysLog("", "Refresh Track MapDataRequester-requestData.");
            // The cancel check is built from the task's serial id as it stands now and from the
            // shared service counter.
            final MapRequestCancel cancelRequest = new MapRequestCancel(
                    pMapRequestTask.getSerialId(), requestSerialId);
            // A task already superseded skips the layer query completely.
            if (cancelRequest.isCanceled()) {
                return null;
            }
            long t1 = System.currentTimeMillis();
            final FeatureLayer featureLayer = pMapRequestTask.getFeautreLayer();
            QueryFilter featuerFilter = pMapRequestTask.getQueryFilter();
            CoordinateSystem mapCoordSystem = pMapRequestTask.getMapCoordinateSystem();
 
            
            MZLog.MZStabilityLog("开始查询图层要素：" + "本次查询的任务id为"+pMapRequestTask.getSerialId()+"  图层为："+featureLayer.getName());

             // The query result is not returned here; the MapRequestData built below only wraps
             // the layer.
             featureLayer.rendererQueryUseObjectPool(featuerFilter, cancelRequest, mapCoordSystem, pMapRequestTask.viewTransform, pMapRequestTask.getSerialId());
            long t2 = System.currentTimeMillis();

            // 依据任务的序号与当前全局请求序号比较，判断任务是否已被取消
            if(cancelRequest.isCanceled()) {
            	MZLog.MZStabilityLog("查询任务被取消：" + "本次查询的任务id为"+pMapRequestTask.getSerialId()+"  图层为："+featureLayer.getName());
            }else {
            	MZLog.MZStabilityLog("完成查询任务：" + "本次查询的任务id为"+pMapRequestTask.getSerialId()+"  图层为："+featureLayer.getName());
            }
            // The task's id is reset once the query is done; cancelRequest keeps the earlier id,
            // which was passed to it by value.
            pMapRequestTask.setSerialId(0);
            // A cancelled task returns null before the decrement, so it never triggers a redraw
            // and its counter is never brought to zero by it.
            if (cancelRequest.isCanceled()) {
                return null;
            }
            // 返回原子类型计数
            AtomicInteger atomicInteger = pMapRequestTask.getAtomicInteger();
            // 先减少后获取
            int reutrnVal = atomicInteger.decrementAndGet();
            MapRequestData mapRequestData = new MapRequestData(featureLayer);
            if (reutrnVal == 0) {
                GISLog.sysLog("", "Refresh Track MapDataRequester-requestData drawTask.");
                // 所有任务都已完成，请求重绘地图
                geoMap.addMapRedrawTask();

            }
            return mapRequestData;
        }

    }

    // ===========================================================
    // 继承类MzRunnable
    // ===========================================================
    protected abstract class DataRequester extends MzRunnable {
        // 实现runnable接口，定义具体实现需要的功能
        public DataRequester() {
            super(null);
        }

        /** 
         * 提供子类获取task方法 
         */
        protected MapRequestTask nextTask() {
            // Popping and marking as working happen under one lock, so two requesters can never
            // take the same task.
            synchronized (mQueueLockObject) {
                final MapRequestTask nextTask = popFirstPending();
                if (nextTask != null) {
                    mWorking.put(nextTask, nextTask);
                }
                return nextTask;
            }

        }

        protected void onTileLoaderInit() {
        }

        protected void onTileLoaderShutdown() {
        }

        @Override
        public void run_try(Context context) throws Exception {
            // Background priority keeps layer queries from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            onTileLoaderInit();
            MapRequestTask nextTask;
            // Keeps going until pending is empty, so a single requester can process tasks that
            // other submissions added.
            while (true) {
                nextTask = nextTask();
                if (nextTask == null)
                    break;
                MapRequestData loadedObject = null;
                try {
                    loadedObject = requestData(nextTask);
                } catch (CantContinueException e) {
                    // Empties both queues; loadedObject stays null, so the current task goes
                    // through requestFailed.
                    clearQueue();
                }
                // A null result covers cancelled tasks as well as real failures.
                if (loadedObject == null) {
                    requestFailed(nextTask);
                } else {
                    requestCompleted(nextTask, loadedObject);
                }
            }

            onTileLoaderShutdown();

        }

        @Override
        public boolean onError(Exception ex, Context context, View view) {
            return true;
        }

        /** 
         * 抽象方法，由子类实现请求数据的具体实现 
         * 
         * @param pMapRequestTask
         * @throws CantContinueException
         */
        protected abstract MapRequestData requestData(MapRequestTask pMapRequestTask)
                throws CantContinueException;

        /** 
         * 请求数据成功，进行一些必要操作 
         */
        protected void requestCompleted(final MapRequestTask pMapRequestTask,
                final MapRequestData pMapRequestData) {
            // Both outcomes only drop the task from the queues; subclasses can override either
            // hook to add handling.
            removeTaskFromQueues(pMapRequestTask);
        }

        /** 
         * 请求数据失败，进行一些必要操作 
         */
        protected void requestFailed(final MapRequestTask pMapRequestTask) {
            removeTaskFromQueues(pMapRequestTask);
        }
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public class CantContinueException extends Exception {

        private static final long serialVersionUID = 146526524087765133L;

        // ===========================================================
        // Constructors
        // ===========================================================

        public CantContinueException(String pDetailMessage) {
            super(pDetailMessage);
        }

        public CantContinueException(Throwable pThrowable) {
            super(pThrowable);
        }

    }

    private String getThreadGroupName() {
        // Passed with priority 5 to the thread factory when the pool is built.
        return "MapDataRequestExccutor";
    }

}
