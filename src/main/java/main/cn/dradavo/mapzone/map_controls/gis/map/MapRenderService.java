/*
 * Runs map redraws off the UI thread. executeTaskAsync puts each task into a bounded,
 * access-ordered pending map and submits a fresh worker. Each worker drains pending tasks one at a
 * time, moving each into the working map under mQueueLockObject, drawing it through
 * geoMap.drawMapInCache and then removing it. A successful draw posts an invalidate of the map
 * control, while a cancelled draw just drops the task. The shared serial counter is handed to
 * MapRenderCancel with each task's id.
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
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.ConfigurablePriorityThreadFactory;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class MapRenderService  {
  
  public static final int TASK_QUEUE_SIZE = 40;
  public static final int NUMBER_OF_THREADS = 1;
  private static final String TAG = MapRenderService.class.getName();
  
  public MapRenderService(GeoMap geoMap) {
    
    this(NUMBER_OF_THREADS, TASK_QUEUE_SIZE);
    this.geoMap = geoMap;
  }
  
  public MapRenderService(int aNumberOfThreads, int aTaskQueueSize) {
    
    // Never starts more threads than the queue can hold; the defaults of 1 thread and 40 slots
    // give one thread.
    int threads = aTaskQueueSize < aNumberOfThreads ? aTaskQueueSize : aNumberOfThreads;
    
    renderSerialId = new AtomicInteger();
    
    mExecutor = Executors.newFixedThreadPool(threads, new ConfigurablePriorityThreadFactory(Thread.NORM_PRIORITY,
        getThreadGroupName()));
    
    mWorking = new HashMap<MapRenderTask, MapRenderTask>();
    // TMS: FIFO Strategy, so use a LRU queue
    mPending = new LinkedHashMap<MapRenderTask, MapRenderTask>(aTaskQueueSize + 2, 0.1f, true) {
      
      private static final long serialVersionUID = 6455337315681858866L;
      
      @Override
      protected boolean removeEldestEntry(Map.Entry<MapRenderTask, MapRenderTask> pEldest) {
        // Pops the oldest entries until at most aTaskQueueSize remain, so with the default size a
        // 41st task pushes out the oldest. Returning false stops LinkedHashMap from removing
        // another entry. Because of access order, a task put again moves to the back.
        while (this.size() > aTaskQueueSize) {
          popFirstPending();
        }
        return false;
      }
    };
  }
  
  private GeoMap geoMap;
  
  protected Runnable getTaskRunnable() {
    return new MapRender();
  }
  
  public int getRequestSerialId() {
    
    // Each call advances the shared counter and returns the new value, starting at 1; getSerialId
    // does the same.
    return renderSerialId.addAndGet(1);
  }
  
  public MapRenderTask popFirstPending() {
    // Takes the first key in iteration order, which is the least recently put or read. Callers
    // hold mQueueLockObject, as nextTask and the put in executeTaskAsync do.
    Iterator<MapRenderTask> it = mPending.keySet().iterator();
    if (it.hasNext()) {
      MapRenderTask key = it.next();
      return mPending.remove(key);
    }
    return null;
  }
  
  public void executeTaskAsync(final MapRenderTask pState) {
    
    synchronized (mQueueLockObject) {
      mPending.put(pState, pState);
    }
    
    try {
      
      GISLog.sysLog("", "Refresh Track MapRenderService-executeTaskAsync.");
      // Every call submits a worker even though one worker drains the whole queue, so extra
      // workers find nothing pending and exit. A rejection is only logged and leaves the task
      // pending.
      mExecutor.execute(getTaskRunnable());
    } catch (final RejectedExecutionException e) {
      Log.w(TAG, "RejectedExecutionException", e);
    }
  }
  
  /**
   * Remove a task from the queues.
   * 
   * @param pState
   */
  void removeTaskFromQueues(final MapRenderTask pState) {
    synchronized (mQueueLockObject) {
      mPending.remove(pState);
      mWorking.remove(pState);
    }
  }
  
  protected void clearQueue() {
    synchronized (mQueueLockObject) {
      mPending.clear();
      mWorking.clear();
    }
  }
  
  public void detach() {
    // The queues are cleared before shutdown, so workers already submitted find no task and end.
    this.clearQueue();
    mExecutor.shutdown();
  }
  
  private AtomicInteger renderSerialId;
  
  public int getSerialId() {
    return renderSerialId.addAndGet(1);
  }
  
  private String getThreadGroupName() {
    return "MapDataRequestExccutor";
  }
  
  private final ExecutorService mExecutor;
  protected final HashMap<MapRenderTask, MapRenderTask> mWorking;
  protected final LinkedHashMap<MapRenderTask, MapRenderTask> mPending;
  protected final Object mQueueLockObject = new Object();
  
  // ===========================================================
  // Inner and Anonymous Classes
  // ===========================================================
  
  public class CantContinueException extends Exception {
    
    private static final long serialVersionUID = 146526524087765133L;
    
    public CantContinueException(String string) {
      super(string);
    }
    
    public CantContinueException(Throwable pCause) {
      super(pCause);
    }
    
  }
  
  protected abstract class BaseMapRender extends MzRunnable {
    
    public BaseMapRender() {
      super(null);
    }
    
    protected abstract MapRenderData renderMap(MapRenderTask task);
    
    @Override
    public void run_try(Context context) throws Exception {
      
      // Render threads run at background priority.
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      
      MapRenderTask nextTask;
      MapRenderData result;
      
      this.onTileLoaderInit();
      
      // Loops until the pending map is empty. A null result counts as a failure, so no invalidate
      // is posted.
      while ((nextTask = nextTask()) != null) {
        result = renderMap(nextTask);
        if (result == null) {
          renderFailed(nextTask);
        } else {
          renderCompleted(nextTask, result);
        }
      }
      
      this.onTileLoaderShutdown();
    }
    
    protected void onTileLoaderInit() {
      
    }
    
    protected void onTileLoaderShutdown() {
      
    }
    
    protected void renderCompleted(final MapRenderTask aState, final MapRenderData renderData) {
      MapRenderService.this.removeTaskFromQueues(aState);      
      
      GISLog.sysLog("", "Refresh Track BaseMapRender-renderCompleted.");
      geoMap.postMapControlInvalidate();
    }
    
    protected void renderFailed(final MapRenderTask aState) {
      MapRenderService.this.removeTaskFromQueues(aState);      
    }
    
    protected MapRenderTask nextTask() {
      synchronized (mQueueLockObject) {
        final MapRenderTask task = popFirstPending();
        // The task is recorded as working before the lock is released, so removeTaskFromQueues can
        // drop it from either map.
        if (task != null) {
          mWorking.put(task, task);
        }
        return task;
      }
    }
    
    @Override
    public boolean onError(Exception e, Context context, View view) {
      return true;
    }
  }
  
  protected class MapRender extends BaseMapRender {
    protected MapRender() {
      super();
    }
    
    @Override
    public MapRenderData renderMap(MapRenderTask task) {
      
      // Built from this task's id and the shared counter that later requests advance.
      MapRenderCancel cancel = new MapRenderCancel(task.getSerialId(), renderSerialId);
      
      // 视图轻变换直接返回
      if (cancel.isCanceled()) {
        return null;
      }
      GISLog.sysLog("", "Refresh Track MapRender-renderMap.");
      MapViewTransform transform = task.getTransform();
      
      long startTime = System.currentTimeMillis();
      
      geoMap.drawMapInCache(transform, cancel);
 
      long endTime = System.currentTimeMillis();
      
      MapRenderData data = null;
      // Cancellation is checked again after drawing; a cancelled draw returns null and so counts
      // as failed.
      boolean isCanceled = cancel.isCanceled();
      
      int serialId = task.getSerialId();
      if (isCanceled) {
        MZLog.MZStabilityLog("本次绘制矢量层操作被取消：本次任务id为" + serialId);
      }
      
      // The id is read before the task's serial id is reset to 0, so the returned data still
      // carries the original id.
      task.setSerialId(0);
      
      return isCanceled ? data : new MapRenderData(serialId);
    }
  }
  
}
