package com.tencent.qgame.live.listener;

/**
 * Result of an end-live request: 0 on success, else the server's error code and text.
 */
public interface LiveStoppingListener {
    void onResult(int code, String msg);
}
