package com.tencent.qgame.livesdk.webview;

/**
 * Posted on the RxBus when a page asks to go back one page.
 */
public class PopBackEvent {
}
