/*
 * Task queue bounded to 64 whose offer blocks in put until a slot frees, so an executor using it
 * makes submitters wait instead of rejecting.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 有界任务队列：队列满时提交方等待而不是被拒绝
 */
public class CustomBlockingQueue extends LinkedBlockingQueue<Runnable> {
    private static final int CAPACITY = 64;

    public CustomBlockingQueue() {
        super(CAPACITY);
    }

    @Override
    public boolean offer(Runnable runnable) {
        try {
            put(runnable);
            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can see it; returning false then lets the
            // executor reject the task.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
