/*
 * Holds two process-wide executors: the AsyncTask pool, reused for tasks, and a fixed worker pool
 * that initialize creates on demand.
 */
package com.pelneto.helpers;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background threads: TASK_EXECUTOR runs AsyncTasks side by side, WORKER_POOL runs
 * plain jobs such as building notifications.
 */
public class ThreadPools {

    public static final Executor TASK_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * Null until initialize has run.
     */
    public static ExecutorService WORKER_POOL;

    /** Makes the worker pool, again after it was shut down. */
    public static synchronized void initialize() {
        if (WORKER_POOL == null || WORKER_POOL.isShutdown()) {
            // At least two threads: one processor gives 2, and eight processors give 8.
            WORKER_POOL = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
    }
}
