/*
 * Gives RxJava a scheduler that runs its work on Android's main thread, by wrapping an executor
 * that posts each task to a handler on the main looper.
 */
package com.calvira.dradavo.bean;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava2 的主线程调度器：任务投递到主线程的 Looper 执行
 */
public final class AndroidSchedulers {

    /**
     * Bound to the main looper when the class loads, so posting works from any thread and tasks
     * run in the order they were posted.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN_HANDLER.post(command);
        }
    });

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
