package com.tencent.qgame.livesdk.webview;

import com.tencent.component.webview.interfaces.LogInterface;
import com.tencent.qgame.live.util.LiveLog;

/**
 * Sends the web view framework's log lines to LiveLog, so they reach the game's LogListener too.
 */
public class WebViewLogger implements LogInterface {

    @Override
    public void d(String tag, String msg) {
        LiveLog.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        LiveLog.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        LiveLog.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        LiveLog.e(tag, msg);
    }
}
