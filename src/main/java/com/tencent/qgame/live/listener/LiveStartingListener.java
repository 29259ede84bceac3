package com.tencent.qgame.live.listener;

/**
 * Result of a start-live request: 0 on success, else the server's error code and text.
 */
public interface LiveStartingListener {
    void onResult(int code, String msg);
}
