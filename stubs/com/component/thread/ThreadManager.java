// Stand-in for the thread library: runs posted work on a small executor.
package com.component.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "thread-manager");
        t.setDaemon(true);
        return t;
    });

    /**
     * Runs job on a worker thread at once; then callback, if any, on the main thread when
     * callbackOnMain is set, else on that worker.
     */
    public static void postImmediately(final Runnable job, final Runnable callback, final boolean callbackOnMain) {
        EXECUTOR.execute(() -> {
            job.run();
            if (callback != null && callbackOnMain) {
                new Handler(Looper.getMainLooper()).post(callback);
            } else if (callback != null) {
                callback.run();
            }
        });
    }
}
