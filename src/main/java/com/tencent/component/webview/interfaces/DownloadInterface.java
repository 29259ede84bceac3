package com.tencent.component.webview.interfaces;

import com.tencent.component.webview.ui.CustomWebView;

/**
 * Handles a download that a page starts.
 */
public interface DownloadInterface {
    void onWebViewDownload(CustomWebView webView, String url, String userAgent, String contentDisposition,
                           String mimetype, long contentLength);
}
