package com.tencent.component.webview.build;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.tencent.component.webview.interfaces.AppSettingInterface;
import com.tencent.component.webview.interfaces.AuthorInterface;
import com.tencent.component.webview.interfaces.DownloadInterface;
import com.tencent.component.webview.interfaces.LogInterface;
import com.tencent.component.webview.interfaces.ReportInterface;
import com.tencent.component.webview.interfaces.ThreadInterface;

/**
 * The handlers the web view framework calls, set through WebViewManager. Log, thread, download and
 * report start with working defaults; app setting and author come from the host app.
 */
public class WebViewPluginClient {
    public AppSettingInterface mAppSetting;
    public AuthorInterface mAuthor;
    public LogInterface mLog = new LogInterface() {
        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    };
    public ReportInterface mReport = new ReportInterface() {
    };
    /**
     * Each task runs on a thread of its own.
     */
    public ThreadInterface mThread = new ThreadInterface() {
        @Override
        public void postImmediately(Runnable task) {
            new Thread(task, "WebViewPluginClient").start();
        }
    };
    /**
     * Hands the download to whatever app views the URL.
     */
    public DownloadInterface mDownload = (webView, url, userAgent, contentDisposition, mimetype, contentLength) -> {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            webView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mLog.e("WebViewPluginClient", "no app for download " + url);
        }
    };

    public WebViewPluginClient() {
    }

    public WebViewPluginClient(WebViewPluginClient client) {
        mAppSetting = client.mAppSetting;
        mAuthor = client.mAuthor;
        mLog = client.mLog;
        mReport = client.mReport;
        mThread = client.mThread;
        mDownload = client.mDownload;
    }
}
