package com.tencent.component.webview.webviewplugin;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * The chrome client AbsWebView sets. It opens no dialogs of its own, so there are none to clear.
 */
public class CustomWebChromeClient extends WebChromeClient {

    /**
     * Dismisses the dialogs this client opened; called when the page is destroyed.
     */
    public void clearDialogs() {
    }
}
