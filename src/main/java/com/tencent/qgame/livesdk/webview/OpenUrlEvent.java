package com.tencent.qgame.livesdk.webview;

/**
 * Posted on the RxBus when a page opens another URL in the web view.
 */
public class OpenUrlEvent {
    public final String url;

    public OpenUrlEvent(String url) {
        this.url = url;
    }
}
