package com.tencent.component.webview.interfaces;

/**
 * Runs the framework's background work.
 */
public interface ThreadInterface {
    /**
     * Runs task on a worker thread, starting now.
     */
    void postImmediately(Runnable task);
}
