package com.tencent.component.webview.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.component.webview.WebViewManager;
import com.tencent.component.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The framework's web view: carries the plugin engine, lets plugins see each URL before it loads,
 * and answers the page's JS callbacks.
 */
public class CustomWebView extends WebView {
    private static final String TAG = "CustomWebView";

    public boolean mPerfFirstLoadTag = true;

    private WebViewPluginEngine mPluginEngine;
    private volatile boolean mIsResume;
    private volatile boolean mNeedLoadUrl;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public CustomWebView(Context context) {
        super(context);
    }

    /**
     * Notes a URL the page goes to in the framework's log.
     */
    public static void addContextLog(String log) {
        WebViewManager.getInstance().getClient().mLog.d(TAG, "context: " + log);
    }

    public WebViewPluginEngine getPluginEngine() {
        return mPluginEngine;
    }

    /**
     * Tells the engine's plugins about this web view.
     */
    public void setPluginEngine(WebViewPluginEngine engine) {
        mPluginEngine = engine;
        if (engine != null) {
            engine.onWebViewCreate(this);
        }
    }

    /**
     * The plugins see the URL first (under "url"), e.g. to write its cookies; a plugin that takes
     * it stops the load.
     */
    @Override
    public void loadUrl(String url) {
        if (mPluginEngine != null) {
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("url", url);
            if (mPluginEngine.handleBeforeLoad(this, extras)) {
                return;
            }
        }
        mNeedLoadUrl = false;
        super.loadUrl(url);
    }

    /**
     * Loads without asking the plugins.
     */
    public void loadUrlOriginal(String url) {
        super.loadUrl(url);
    }

    /**
     * Answers the page: runs javascript:&lt;callback&gt;(&lt;json&gt;) on the main thread.
     */
    public void callJs(String callback, String json) {
        final String js = "javascript:" + callback + "(" + json + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrlOriginal(js);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrlOriginal(js);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResume = false;
    }

    /**
     * Whether the page is between onResume and onPause.
     */
    public boolean isResume() {
        return mIsResume;
    }

    /**
     * Marks the shown page as stale (e.g. after a login), until the next loadUrl. Safe from any
     * thread.
     */
    public void reset() {
        mNeedLoadUrl = true;
    }

    public boolean isNeedLoadUrl() {
        return mNeedLoadUrl;
    }

    /**
     * Goes back a page if there is one; returns whether it did.
     */
    public boolean handleBackEvent(Map<String, Object> data) {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    // The X5 core's extension hands its touch and scroll events back here; the view's own
    // handling answers them.

    public boolean onTouchEvent(MotionEvent event, View view) {
        return super.onTouchEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent event, View view) {
        return super.onInterceptTouchEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event, View view) {
        return super.dispatchTouchEvent(event);
    }

    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void computeScroll(View view) {
        super.computeScroll();
    }
}
