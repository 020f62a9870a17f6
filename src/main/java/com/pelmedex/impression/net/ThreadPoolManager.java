/*
 * Creates a single fixed thread pool on first use. addTask hands each runnable to it without
 * waiting for the result.
 */
package com.pelmedex.impression.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One process-wide pool that runs the network tasks off the main thread.
 */
public class ThreadPoolManager {

    private static ThreadPoolManager ourInstance;

    private ExecutorService service;

    private ThreadPoolManager() {
        // At most four tasks run at once, and further tasks wait in the pool's queue.
        service = Executors.newFixedThreadPool(4);
    }

    /**
     * Synchronized, so concurrent first calls still build only one pool.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new ThreadPoolManager();
        }
        return ourInstance;
    }

    public void addTask(Runnable runnable) {
        service.execute(runnable);
    }
}
