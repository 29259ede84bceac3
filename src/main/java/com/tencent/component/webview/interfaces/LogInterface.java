package com.tencent.component.webview.interfaces;

/**
 * Log output of the web view framework.
 */
public interface LogInterface {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
