package com.tencent.qgame.livesdk.webview;

/**
 * Posted on the RxBus whenever the soft keyboard height seen by a web page changes.
 */
public class KeyboardEvent {
    public final int height;

    public KeyboardEvent(int height) {
        this.height = height;
    }
}
