/*
 * Callbacks for host Activity lifecycle events, with a boolean result for back presses.
 */
package com.tencent.qgame.livesdk.bridge;

public interface ActivityLifecycleListener {
    void doOnCreate();
    void doOnResume();
    void doOnPause();
    void doOnDestroy();
    boolean doOnBackPressed();
}
