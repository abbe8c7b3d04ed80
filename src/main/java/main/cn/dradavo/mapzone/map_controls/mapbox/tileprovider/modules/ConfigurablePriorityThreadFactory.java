/*
 * Creates daemon threads for an executor, each with a fixed priority and, when a name is given, a
 * numbered name.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂：给定优先级与名称的后台线程
 */
public class ConfigurablePriorityThreadFactory implements ThreadFactory {
    private final int mPriority;
    private final String mName;
    private final AtomicInteger count = new AtomicInteger();

    public ConfigurablePriorityThreadFactory(int priority, String name) {
        mPriority = priority;
        mName = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // Thread.setPriority throws IllegalArgumentException outside 1 to 10, so the constructor
        // value must be in that range.
        thread.setPriority(mPriority);
        if (mName != null) {
            // The atomic counter is shared by every thread from this factory, so names stay unique
            // under concurrent creation: "tiles-1", then "tiles-2", for the name "tiles".
            thread.setName(mName + "-" + count.incrementAndGet());
        }
        // Daemon threads do not keep the VM from exiting.
        thread.setDaemon(true);
        return thread;
    }
}
