// Stand-in for the X5 web SDK: its DownloadListener, told of each download the system web view starts.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
