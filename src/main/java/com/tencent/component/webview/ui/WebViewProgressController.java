package com.tencent.component.webview.ui;

/**
 * The load state of a page: 0 started, 1 loading, 2 finished.
 */
public class WebViewProgressController {
    private byte mCurStatus;

    public byte getCurStatus() {
        return mCurStatus;
    }

    public void enterStatus(byte status) {
        mCurStatus = status;
    }
}
