/*
 * Queues offline download tasks whose tile count is unknown and computes those counts one at a
 * time on a shared thread pool. One static instance holds the pending list, the task in progress
 * and the isRunning flag. The flag and currentTask are guarded by the instance lock, and the list
 * by its own lock. calcTileCount either starts a computation or queues the task. When a
 * computation ends, the task calls onCalcTileCountFinish, which notifies listeners and starts the
 * next queued task, so the queue drains itself. switchWork moves a chosen task ahead of the
 * running one.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzThreadFactory;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class CalcTileCountManager implements CalcTileCountTask.OnCalcFinishListen {
    private static CalcTileCountManager instance;
    // 这个队列保存了所有等待计算瓦片总数的任务
    private List<MzOfflineDownloadTask> taskList;
    private List<ICalcTileCountListen> calcTileCountListens;
    private ThreadPoolExecutor executorService;
    // 用于标记当前计算的任务
    private MzOfflineDownloadTask currentTask;
    // 正在计算中
    private boolean isRunning;
    private CalcTileCountTask calcTilesCountTask;

    static {
        instance = new CalcTileCountManager();
    }

    private CalcTileCountManager() {
        taskList = new ArrayList<>();
        calcTileCountListens = new CopyOnWriteArrayList<>();
        isRunning = false;
    }

    public static CalcTileCountManager getInstance() {
        return instance;
    }

    /**
     * 配置手动排序的任务，需要控制，首先，正在计算中的任务就不能调节顺序了
     */
    public void switchWork(MzOfflineDownloadTask task) {
        // A task with a positive tile count has already been computed, so it is neither queued nor
        // started.
        if (task.getTileCount() > 0) {
            return;
        }
        MzOfflineDownloadTask running;
        synchronized (this) {
            // Read under the instance lock so the flag and the running task are seen together.
            running = isRunning ? currentTask : null;
        }
        if (running != null) {
            if (running.equals(task)) {
                return;
            }
            // Preempts the running task. close stops it and discards the pool, and the task is put
            // back at the head of the queue so it is computed right after the chosen one.
            close();
            addTask(0, running);
        }
        // The chosen task leaves the queue first so it is not computed a second time when the
        // queue drains.
        removeTask(task);
        calcTileCount(task);
    }

    private void removeTask(MzOfflineDownloadTask task) {
        synchronized (taskList) {
            if (taskList.contains(task)) {
                taskList.remove(task);
            }
        }
    }

    public void calcTileCount(MzOfflineDownloadTask task) {
        if (task.getTileCount() > 0) {
            return;
        }
        // This check is only a fast path; the deciding check is repeated under the lock inside
        // syncCalcTileCount.
        if (isRunning()) {
            addTask(task);
        } else {
            syncCalcTileCount(task);
        }
    }

    private boolean isRunning() {
        synchronized (this) {
            return isRunning;
        }
    }

    private void addTask(MzOfflineDownloadTask task) {
        addTask(-1, task);
    }

    /**
     * An index of 0 puts the task at the head and a negative index appends it; a task already
     * queued keeps its place.
     */
    private void addTask(int index, MzOfflineDownloadTask task) {
        synchronized (taskList) {
            if (taskList.contains(task)) {
                return;
            }
            if (index >= 0) {
                taskList.add(index, task);
            } else {
                taskList.add(task);
            }
        }
    }

    /**
     * The listener list is safe to iterate while it changes. A listener that is already registered is ignored.
     */
    public void registerTileCountListen(ICalcTileCountListen listen) {
        if (calcTileCountListens.contains(listen)) {
            return;
        }
        calcTileCountListens.add(listen);
    }

    public void unRegisterTileCountListen(ICalcTileCountListen listen) {
        if (calcTileCountListens.contains(listen)) {
            calcTileCountListens.remove(listen);
        }
    }

    /**
     * The check and the set happen under one lock, so only one caller starts a computation. A
     * caller that loses queues its task and returns.
     */
    private void syncCalcTileCount(MzOfflineDownloadTask currentTask) {
        synchronized (this) {
            if (this.isRunning) {
                addTask(currentTask);
                return;
            }
            this.isRunning = true;
            this.currentTask = currentTask;
        }
        ThreadPoolExecutor executorService = getExecutorService();
        // The task gets this manager as its finish listener, so its completion drives
        // calcNextTask.
        calcTilesCountTask = new CalcTileCountTask(this.currentTask, executorService, this);
        executorService.execute(calcTilesCountTask);

        // Listeners are told after submission, on the calling thread. For queued tasks, that is
        // the pool thread that finished the previous computation.
        for (ICalcTileCountListen listen : calcTileCountListens) {
            listen.onStartCalcTileCount(currentTask.getId());
        }
    }

    private MzOfflineDownloadTask getTask(int index) {
        synchronized (taskList) {
            return taskList.get(index);
        }
    }

    private MzOfflineDownloadTask nextTask() {
        synchronized (taskList) {
            if (taskList.size() > 0) {
                return taskList.remove(0);
            }
        }
        return null;
    }

    public ThreadPoolExecutor getExecutorService() {
        // Created lazily, with core and maximum size both set to the processor count. close
        // discards the pool, so the next computation builds a fresh one.
        if (this.executorService == null) {
            int availableProcessors = getAvailableProcessors();
            executorService = new ThreadPoolExecutor(availableProcessors, availableProcessors, 0L,
                    TimeUnit.MILLISECONDS, new CustomBlockingQueue());
            executorService.setThreadFactory(new MzThreadFactory("计算瓦片总数", 10));
        }
        return this.executorService;
    }

    private static int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    // 根据id删除计算任务
    public void deleteTask(long id) {
        // The break right after the removal ends the for-each, so iteration never continues over
        // the changed list.
        synchronized (taskList) {
            for (MzOfflineDownloadTask task : taskList) {
                if (task.getId() == id) {
                    taskList.remove(task);
                    break;
                }
            }
        }
        // A matching running task is only told to stop; the flag and the queue are not touched
        // here.
        if (calcTilesCountTask != null) {
            if (calcTilesCountTask.getTask().getId() == id) {
                calcTilesCountTask.stop();
            }
        }
    }

    /**
     * 关闭当前的计算任务及线程池
     */
    public void close() {
        // Does nothing when no pool exists. Otherwise it stops the running loop, interrupts the
        // pool threads with shutdownNow and clears the flag. currentTask and the queue are left as
        // they are.
        if (executorService != null) {
            if (calcTilesCountTask != null) {
                calcTilesCountTask.stop();
            }
            try {
                executorService.shutdownNow();
                executorService = null;
            } catch (Exception e) {
                MapControl.saveError(e);
            }
            setRunState(false);
        }
    }

    @Override
    public boolean onCalcTileCountFinish(long taskId, long tileCount) {
        // State is cleared before listeners run and before the next task starts, so
        // syncCalcTileCount finds the manager idle.
        calcTilesCountTask = null;
        synchronized (this) {
            currentTask = null;
            isRunning = false;
        }
        for (ICalcTileCountListen listen : calcTileCountListens) {
            listen.onCalcTileCountFinish(taskId, tileCount);
        }
        calcNextTask();
        return false;
    }

    private void setRunState(boolean runState) {
        synchronized (this) {
            this.isRunning = runState;
        }
    }

    private void calcNextTask() {
        MzOfflineDownloadTask nextTask = nextTask();
        if (nextTask != null) {
            syncCalcTileCount(nextTask);
        } else {
            // onAllTaskFinish fires only when a finished computation leaves the queue empty.
            for (ICalcTileCountListen listen : calcTileCountListens) {
                listen.onAllTaskFinish();
            }
        }
    }

    public long getCalcTaskId() {
        synchronized (this) {
            // Returns the id of the task being computed, or -1 when idle.
            if (isRunning) {
                return currentTask.getId();
            }
        }
        return -1;
    }

}
