package com.tencent.qgame.livesdk.bridge;

/**
 * Receives every log line the SDK writes.
 */
public interface LogListener {

    void log(String line);
}
