/*
 * Creates the named, non-daemon worker threads for a download pool. Inside each thread it applies
 * an Android thread priority and a traffic-stats tag before running the submitted task, and it
 * logs any exception the task throws.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import android.net.TrafficStats;
import android.util.Log;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class MzThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    /**
     * Integer.MIN_VALUE is both the default and what the one-argument constructor passes; it lies
     * outside -20..19, so MzThread.run leaves the Android priority unchanged.
     */
    private int threadPriority = Integer.MIN_VALUE;

    public MzThreadFactory(String poolName, int threadPriority) {
        this.threadPriority = threadPriority;
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread
                .currentThread().getThreadGroup();
        // The static counter numbers each factory. The first one built with pool name "Tiles"
        // gives threads "P1 Tiles T-1", "P1 Tiles T-2" and so on.
        namePrefix = "P" + poolNumber.getAndIncrement() + " " + poolName + " T-";
    }

    public MzThreadFactory(String poolName) {
        this(poolName, Integer.MIN_VALUE);
    }

    public Thread newThread(Runnable r) {
        Thread t = new MzThread(group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0);
        // Resets any daemon flag or Java priority inherited from the group. The Android priority
        // is applied later, on the new thread itself, in run.
        if (t.isDaemon())
            t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY)
            t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }

    private class MzThread extends Thread {
        public MzThread(ThreadGroup group, Runnable r, String name, long stackSize) {
            super(group, r, name, stackSize);
        }

        public void run() {
            try {
                if (threadPriority >= -20 && threadPriority <= 19) {
                    android.os.Process.setThreadPriority(threadPriority);
                }
                // Tags network traffic made from this thread so that traffic statistics count it
                // separately.
                TrafficStats.setThreadStatsTag(-86);
                super.run();
            } catch (Exception e) {
                // 任务异常时记录日志后线程结束
                Log.e("MzThreadFactory", "Task failed in thread " + getName(), e);
            }
        }
    }
}
