/*
 * Base class that sets up a WebView for an activity. It connects the view's client callbacks to
 * overridable hooks and to a shared plugin engine, and it handles activity lifecycle and
 * fullscreen video. A subclass assigns webView and then calls buildBaseWebView. That call creates
 * the engine, configures settings and the user agent, and binds a view client and a chrome client.
 * Page, request and error callbacks first consult the engine held by the CustomWebView and then
 * call same-named methods of this class, most of which do nothing or return false or null. Timing
 * values for page loads and build steps are stored as extras on the activity's intent, and request
 * and response details are logged with cookie values masked.
 */
package com.tencent.component.webview.build;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.tencent.component.webview.WebViewManager;
import com.tencent.component.webview.parser.JsApiParserFactory;
import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.component.webview.ui.IWebViewProgress;
import com.tencent.component.webview.ui.VideoContainer;
import com.tencent.component.webview.ui.WebViewProgressController;
import com.tencent.component.webview.utils.Util;
import com.tencent.component.webview.webviewplugin.CustomWebChromeClient;
import com.tencent.component.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.component.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;
import java.util.Set;

public abstract class AbsWebView {
    public static final String TAG = "AbsWebView";
    /**
     * When true, showCustomView and onHideCustomView leave the window's fullscreen flag untouched
     * and change only the requested orientation.
     */
    public boolean mIsDisableFullScreen = false;
    private String mWebUrl = "";
    /**
     * Starts at 1. doInterceptRequest adds one for each CustomWebView request that gets no
     * replacement response; requests the engine swallows as JS or plugin requests are not counted.
     */
    protected int mResourceCount = 1;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Taken from the activity's application context, so it holds no reference to the activity
     * itself.
     */
    protected Context mContext;
    /**
     * Used for window, decor view, orientation and intent access; all timing extras are written to
     * this activity's intent.
     */
    protected Activity mInActivity;
    /**
     * Not created here: a subclass must assign it before buildBaseWebView, because initWebView and
     * both bind methods dereference it without a null check.
     */
    public CustomWebView webView;
    public IWebViewProgress loadingProgressBar;
    /**
     * Driven through status bytes 0, 1 and 2 by the client callbacks. It is reset to 0 on each
     * page start after the first, moved from 0 to 1 on a progress report, and set to 2 on every
     * page finish.
     */
    public WebViewProgressController progressBarController;
    /**
     * Optional; showProgressBar ignores calls while it is null, and the chrome client hides it
     * when progress reaches 100.
     */
    protected ProgressBar mLoadProgress;
    /**
     * Built once by bindWebChromeClient and reused if that method runs again; doOnDestroy clears
     * its dialogs.
     */
    private CustomWebChromeClient mChromeClient;
    //判断是否为第一个请求
    protected boolean isFirst = true;
    /**
     * Wall-clock time of the first onPageStarted only; later page starts leave it unchanged.
     */
    public long mStartLoadUrlMilliTimeStamp;
    /**
     * Rewritten by shouldOverrideUrlLoading each time an http or https navigation passes through
     * it.
     */
    public long mTimeBeforeLoadUrl = 0L;
    public boolean mIsFirstOnPageStart = true;
    /**
     * Shared client read once from the WebViewManager singleton; its log, thread, download and
     * app-setting members are used throughout this class.
     */
    protected WebViewPluginClient client;

    /**
     * The activity must be non-null, since its application context is read immediately.
     */
    public AbsWebView(Activity activity) {
        mContext = activity.getApplicationContext();
        mInActivity = activity;
        client = WebViewManager.getInstance().getClient();
    }

    public CustomWebView getWebView() {
        return webView;
    }

    public void showProgressBar(boolean show) {
        if (mLoadProgress != null)
            mLoadProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only logs the core version reported by QbSdk and the SDK version reported by WebView.
     */
    protected final void doOnCreate(Intent intent) {
        client.mLog.d(TAG, "doOnCreate");
        client.mLog.d(TAG, "x5Ver:" + QbSdk.getTbsVersion(mContext.getApplicationContext()) + " tbsVer:" +
                WebView.getTbsSDKVersion(mContext.getApplicationContext()));
    }

    /**
     * Resumes the view, then sends event code 5 with the current URL to the view's plugin engine;
     * does nothing while webView is null.
     */
    protected final void doOnResume() {
        client.mLog.d(TAG, "doOnResume");
        if (webView != null) {
            webView.onResume();
            WebViewPluginEngine engine = webView.getPluginEngine();
            if (engine != null) {
                engine.handleEvent(webView, webView.getUrl(), 5, null);
            }
        }
    }

    /**
     * Mirror of doOnResume: pauses the view and sends event code 6.
     */
    protected final void doOnPause() {
        client.mLog.d(TAG, "doOnPause");
        if (webView != null) {
            webView.onPause();
            WebViewPluginEngine engine = webView.getPluginEngine();
            if (engine != null) {
                engine.handleEvent(webView, webView.getUrl(), 6, null);
            }
        }
    }

    /**
     * Teardown order: dialogs are cleared first, and the engine is destroyed while the view is
     * still usable. Loading is then stopped, a blank page is loaded, and the view is cleared.
     * destroy comes last, because the view cannot be used after it.
     */
    protected final void doOnDestroy() {
        client.mLog.d(TAG, "doOnDestroy");
        if (mChromeClient != null) {
            mChromeClient.clearDialogs();
        }
        if (webView != null) {
            WebViewPluginEngine engine = webView.getPluginEngine();
            if (engine != null) {
                engine.onDestroy(webView);
            }
            // A failure in stopLoading is swallowed so that the rest of the teardown still runs.
            try {
                webView.stopLoading();
            } catch (Exception e) {
            }
            webView.loadUrlOriginal("about:blank");
            webView.clearView();
            webView.destroy();
        }
    }

    protected final void doOnBackPressed() {
        client.mLog.d(TAG, "doOnBackPressed");
    }

    /**
     * Needs webView to be set; there is no null check.
     */
    public void refresh() {
        webView.reload();
    }

    /**
     * If the WebView cache flag is off and a preloaded engine exists, the method only tells that
     * engine the runtime is ready for this activity. Otherwise it posts work to the client's
     * thread, which creates an engine only if none existed when this method was called. The engine
     * reference is captured before posting, so with the cache flag on and an engine present,
     * nothing is created.
     */
    protected final void preInitPluginEngine(final JsApiParserFactory parserFactory, final WebAccelerateHelper.CommonJsPluginFactory factory) {
        final WebViewPluginEngine pluginEngine = WebAccelerateHelper.getInstance().getEngine();
        client.mLog.d(TAG, "preInitPluginEngine");
        if (!WebAccelerateHelper.isWebViewCache && pluginEngine != null) {
            client.mLog.d(TAG, "use preloaded web engine!");
            pluginEngine.onPluginRuntimeReady(mInActivity);
            return;
        } else {
            client.mLog.d(TAG, "WebAccelerateHelper.isWebViewCache:" + WebAccelerateHelper.isWebViewCache
                    + ",mPluginEngine=" + pluginEngine);
            WebViewManager.getInstance().getClient().mThread.postImmediately(new Runnable() {
                @Override
                public void run() {
                    // Only an actual creation is timed and logged; when an engine already existed,
                    // no cost line is written.
                    long bTime = SystemClock.uptimeMillis();
                    if (pluginEngine == null) {
                        initPluginEngine(parserFactory, factory);
                        bTime = SystemClock.uptimeMillis() - bTime;
                        client.mLog.d(TAG, "initPluginEngine cost= " + bTime);
                    }
                    Thread.yield();
                }
            });
        }
    }

    /**
     * Creates the engine through WebAccelerateHelper with a null second argument. initWebView
     * reads it back via getEngine and returns early when it is absent, so this must run first.
     */
    private void initPluginEngine(JsApiParserFactory parserFactory, WebAccelerateHelper.CommonJsPluginFactory factory) {
        client.mLog.d(TAG, "initPluginEngine");
        WebAccelerateHelper.getInstance().createWebViewPluginEngine(factory, null, parserFactory);
    }

    //保存当前加载的URL地址
    protected void setWebUrl(String url) {
        // shouldOverrideUrlLoading also writes mWebUrl directly for http and https URLs, so
        // getWebUrl returns whichever of this call or the latest such navigation came last.
        mWebUrl = url;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    /**
     * When no engine exists, returns without touching the view, leaving the user agent, settings,
     * download listener and client extension at their defaults. Otherwise it configures scrolling,
     * builds the user agent, sets storage paths and cache mode, and attaches the download listener
     * and, on the X5 core, the client extension.
     */
    @SuppressWarnings("deprecation")
    private void initWebView(Context context) {
        WebViewPluginEngine pluginEngine = WebAccelerateHelper.getInstance().getEngine();
        client.mLog.d(TAG, "initWebView");
        if (pluginEngine == null) {
            client.mLog.d(TAG, "initWebView error, pluginEngine is Null");
            return;
        }
        webView.setPluginEngine(pluginEngine);
        //不使用单独的绘制层
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.setVerticalScrollbarOverlay(false);
        //禁止越界滚动效果
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //禁止view的垂直滚动条
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // A non-empty network string from the app settings is used as-is; only an empty one is
        // derived from Util.getNetWorkType.
        String netWorkType = client.mAppSetting.getNetWorkTypeString();
        if (TextUtils.isEmpty(netWorkType)) {
            // Example: code 1 gives " NetType/WIFI", and code -1 gives " NetType/UNKNOWN". A code
            // outside -1, 1, 2, 3 and 4 gives an empty string, and an empty netWorkType later
            // selects LOAD_CACHE_ONLY instead of LOAD_DEFAULT.
            switch (Util.getNetWorkType(context)) {
                case -1:
                    netWorkType = " NetType/UNKNOWN";
                    break;
                case 1:
                    netWorkType = " NetType/WIFI";
                    break;
                case 2:
                    netWorkType = " NetType/2G";
                    break;
                case 3:
                    netWorkType = " NetType/3G";
                    break;
                case 4:
                    netWorkType = " NetType/4G";
                    break;
                default:
                    netWorkType = "";
                    break;
            }
        }
        // Used only when the view has no X5 extension: a result of {0, 4, 1} yields " WebP/0.4.1",
        // while null leaves the WebP part empty.
        int[] versionField = Util.getDecoderVersion();
        String webpUA = "";
        String tbsUA = "";
        String channelUA = "";
        // With the X5 extension present, the fixed WEBP_DECODER_VERSION_OF_X5 text is used instead
        // of the decoder version.
        if (webView.getX5WebViewExtension() != null) {
            webpUA = WEBP_DECODER_VERSION_OF_X5;
        } else if (versionField != null) {
            webpUA = String.format(" WebP/%d.%d.%d", versionField[0], versionField[1],
                    versionField[2]);
        }
        // Without the X5 extension this part reads " X5Core/0".
        tbsUA = " X5Core/" +
                (webView.getX5WebViewExtension() != null ? QbSdk.getTbsVersion(webView.getContext()) : "0");
        channelUA = " ChannelName/" + client.mAppSetting.getChannelName();
        // A null base agent is treated as empty so that the appended parts still form a valid
        // string.
        if (userAgent == null) {
            userAgent = "";
        }
        // Resulting shape: base agent, a space, extra UA, a space, then
        // appName/subVersion_versionCode, followed by the network, WebP, X5Core and ChannelName
        // parts. The parts built in this method each begin with their own space.
        webSettings.setUserAgentString(
                new StringBuilder(userAgent).append(" ").append(client.mAppSetting.getExtraUA()).append(" ")
                        .append(client.mAppSetting.getAppName()).append("/").append(client.mAppSetting.getSubVersion())
                        .append("_").append(client.mAppSetting.getVersionCode())
                        .append(netWorkType).append(webpUA).append(tbsUA).append(channelUA).toString());
        client.mLog.d(TAG, "webSettings UserAgent " + webSettings.getUserAgentString());
        //不保存密码和表单数据
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        //支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Zoom buttons are shown only when neither multitouch feature is reported. A
        // RuntimeException from the package manager leaves isSupportMultiTouch false, so the
        // buttons are shown.
        PackageManager pm = mContext.getPackageManager();
        boolean isSupportMultiTouch = false;
        try {
            isSupportMultiTouch = pm != null && (pm.hasSystemFeature("android.hardware.touchscreen.multitouch") || pm.hasSystemFeature("android.hardware.faketouch.multitouch.distinct"));
        } catch (RuntimeException e) {
        }
        webSettings.setDisplayZoomControls(!isSupportMultiTouch);
        webSettings.setPluginsEnabled(true);
        //启用JS
        webSettings.setJavaScriptEnabled(true);
        //允许访问Content Provider
        webSettings.setAllowContentAccess(true);
        //启用数据库存储API
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        //设置缓存模式，无网络时只读缓存
        if (TextUtils.isEmpty(netWorkType))
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        else
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Gives each process separate storage. A name such as "app:web" yields suffix "_web" and
        // directories "database_web" and "appcache_web"; a name without a colon, or a null name,
        // uses plain "database" and "appcache".
        String processName = client.mAppSetting.getProcessName();
        String suffix = "";
        if (processName != null) {
            int pos = processName.lastIndexOf(':');
            if (pos > -1) {
                suffix = "_" + processName.substring(pos + 1);
            }
        }
        String dbPath = mContext.getApplicationContext().getDir("database" + suffix, Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);
        String appCacheDir = mContext.getApplicationContext().getDir("appcache" + suffix, Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        //设置媒体是否可由用户手势启动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // A failure to take focus is ignored; focusable-in-touch-mode is still set afterwards.
        try {
            webView.requestFocus();
        } catch (Exception e) {
        }
        webView.setFocusableInTouchMode(true);
        // The view does not handle downloads itself; each one is passed with its URL, agent,
        // disposition, MIME type and length to the client's download handler.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                client.mLog.d(TAG, "AbsWebView initWebView start download webview");
                client.mDownload.onWebViewDownload(webView, url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
        // Creates the cookie sync singleton for the application context before any page is loaded.
        CookieSyncManager.createInstance(mContext.getApplicationContext());
        // The extension is installed only on the X5 core. On the system core, the touch and scroll
        // forwarding, misc callbacks and response logging in DownloadQQBrowserExtension are
        // therefore not active.
        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setWebViewClientExtension(new DownloadQQBrowserExtension(webView));
            if (client.mAppSetting.isDebugVersion()) {
                client.mLog.i("Web_qqbrowser_core", "Current WebView core is X5");
            }
        } else {
            if (client.mAppSetting.isDebugVersion()) {
                client.mLog.i("Web_qqbrowser_core", "Current WebView core is System");
            }
        }
    }

    /**
     * Extends WebViewClientImpl with three shouldInterceptRequest overloads that all end in
     * doInterceptRequest. The two request-object overloads return null, meaning no interception,
     * when isReduceToLowerVersion is true; the URL-string overload does not consult it.
     */
    private void bindWebViewClient() {
        WebViewClient webViewClient = new WebViewClientImpl() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (isReduceToLowerVersion()) {
                    client.mLog.d(TAG, "shouldInterceptRequest.." + "return");
                    return null;
                }
                client.mLog.d(TAG, "new shouldInterceptRequest");
                return doInterceptRequest(view, request.getUrl().toString());
            }

            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
                if (isReduceToLowerVersion()) {
                    client.mLog.d(TAG, "shouldInterceptRequest..." + "return");
                    return null;
                }
                client.mLog.d(TAG, "new shouldInterceptRequest");
                return doInterceptRequest(webView, webResourceRequest.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                client.mLog.d(TAG, "new shouldInterceptRequest");
                // Passes the outer webView field rather than the view argument, so
                // doInterceptRequest sees the bound CustomWebView.
                return doInterceptRequest(webView, url);
            }
        };
        //客户端加载url
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Creates the chrome client only once, so a second call rebinds the same instance. Each
     * callback logs where shown and forwards to the same-named overridable method of this class.
     */
    private void bindWebChromeClient() {
        if (mChromeClient == null) {
            mChromeClient = new CustomWebChromeClient() {
                //进度处理
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    client.mLog.d(TAG, "onProgressChanged:" + newProgress);
                    // Moves the controller from status 0 to 1 on a progress report after a reset;
                    // any other status is left as it is here.
                    if (progressBarController != null &&
                            progressBarController.getCurStatus() == 0) {
                        progressBarController.enterStatus((byte) 1);
                    }
                    if (newProgress == 100) {
                        showProgressBar(false);
                    }
                    AbsWebView.this.onProgressChanged(view, newProgress);
                }

                @Override
                @SuppressLint("InlinedApi")
                public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                    // The two-argument form passes orientation value 10 through to
                    // setRequestedOrientation.
                    showCustomView(view, 10, callback);
                }

                @Override
                public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
                    showCustomView(view, requestedOrientation, callback);
                }


                private void showCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
                    client.mLog.d(TAG, "show custom view called");
                    AbsWebView.this.showCustomView(view, requestedOrientation, callback);
                }

                @Override
                public void onHideCustomView() {
                    client.mLog.d(TAG, "hide custom view called");
                    AbsWebView.this.onHideCustomView();
                }

                @Override
                public View getVideoLoadingProgressView() {
                    return AbsWebView.this.getVideoLoadingProgressView();
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                    client.mLog.d(TAG, "onGeolocationPermissionsShowPrompt:" + origin);
                    AbsWebView.this.onGeolocationPermissionsShowPrompt(origin, callback);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    AbsWebView.this.onReceivedTitle(view, title);
                }

                @Override
                public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                    client.mLog.d(TAG, "openFileChooser");
                    AbsWebView.this.openFileChooser(uploadFile, acceptType, capture);
                }

                // Returns false without showing a chooser when isReduceToLowerVersion is true;
                // otherwise the hook's answer is returned, which is false by default.
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    if (isReduceToLowerVersion()) {
                        client.mLog.d(TAG, "onShowFileChooser..." + "return");
                        return false;
                    }
                    client.mLog.d(TAG, "onShowFileChooser");
                    return AbsWebView.this.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
            };
        }
        webView.setWebChromeClient(mChromeClient);
    }

    /**
     * Does nothing when request is null, even if a response is given. The network and error codes
     * are logged first on a separate line. Next comes a request block with the URL and headers,
     * and then the same builder is emptied and reused for a response block with status, encoding,
     * MIME type, reason and headers.
     */
    public void logInterceptedRequest(WebResourceRequest request, WebResourceResponse rsp, int error) {
        if (isReduceToLowerVersion()) {
            client.mLog.d(TAG, "logInterceptedRequest..." + "return");
            return;
        }
        client.mLog.d("QQVIPFunctionHttpAnalyser", "-->catch a http packet.");
        StringBuilder sb;
        if (request != null) {
            // 4096 is only the initial capacity; the builder grows for longer header sets.
            sb = new StringBuilder(4096);
            client.mLog.d("QQVIPFunctionHttpAnalyser",
                    "NET_TYPE:" + Util.getNetWorkType(mContext) + "\nERROR_CODE:" + error + "\n");
            sb.append("URL:").append(request.getUrl().toString()).append("\n");

            Map<String, String> requestHeaders = request.getRequestHeaders();
            if (null == requestHeaders || requestHeaders.size() == 0) {
                client.mLog.d("QQVIPFunctionHttpAnalyser", "-->http request info:\n" + sb.toString());
            } else {
                Set<String> keys = requestHeaders.keySet();
                for (String name : keys) {
                    //cookie内容打码后再输出
                    if (name.equalsIgnoreCase("cookie")) {
                        sb.append(name).append(":").append(encodeCookie(requestHeaders.get(name))).append("\n");
                    } else {
                        sb.append(name).append(":").append(requestHeaders.get(name)).append("\n");
                    }
                }
                client.mLog.d("QQVIPFunctionHttpAnalyser", "-->http request info:\n" + sb.toString());
            }
            if (rsp != null) {
                // Clears the request text so the response block is logged on its own.
                sb.replace(0, sb.length(), "");
                sb.append("STATUS_CODE:").append(rsp.getStatusCode()).append("\n")
                        .append("CONTENT_ENCODING:").append(rsp.getEncoding()).append("\n")
                        .append("MIME_TYPE:").append(rsp.getMimeType()).append("\n")
                        .append("REASON_PHRASE:").append(rsp.getReasonPhrase()).append("\n");
                Map<String, String> responseHeaders = rsp.getResponseHeaders();
                if (responseHeaders == null || responseHeaders.size() == 0) {
                    client.mLog.d("QQVIPFunctionHttpAnalyser", "\n-->http response info:\n" + sb.toString());
                } else {
                    Set<String> keys = responseHeaders.keySet();
                    for (String name : keys) {
                        sb.append(name).append(":").append(responseHeaders.get(name)).append("\n");
                    }
                    client.mLog.d("QQVIPFunctionHttpAnalyser", "\n-->http response info:\n" + sb.toString());
                }
            }
        }
    }

    /**
     * Has three outcomes. An empty text/html response with a null body is returned when the engine
     * claims the URL as a JS or plugin request. Otherwise the WebResourceResponse returned by
     * engine event 7 is used, if there is one. Failing both, null is returned and the view loads
     * the resource normally.
     */
    protected WebResourceResponse doInterceptRequest(WebView view, String url) {
        WebResourceResponse res = null;
        client.mLog.d(TAG, "doInterceptRequest url = " + url);
        if (view instanceof CustomWebView) {
            CustomWebView customWebView = (CustomWebView) view;
            WebViewPluginEngine engine = customWebView.getPluginEngine();
            if (engine != null) {
                try {
                    // handleRequest runs only when canHandleJsRequest is false. This early return
                    // also skips the first-request hook and the resource count.
                    if (engine.canHandleJsRequest(customWebView, url) || engine.handleRequest(customWebView, url)) {
                        return new WebResourceResponse("text/html", "utf-8", null);
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException from the engine is logged, and the request falls through
                    // to event 7 handling.
                    client.mLog.e(TAG, Util.getStackTraceString(e));
                }
            }
            if (engine != null) {
                try {
                    Object answer = engine.handleEvent(customWebView, url, 7);
                    if (answer instanceof WebResourceResponse) {
                        res = (WebResourceResponse) answer;
                    }
                } catch (Exception e) {
                    client.mLog.e(TAG, "shouldInterceptRequest got exception!:" + e.getMessage());
                }
            }
            if (isFirst) {
                isFirst = false;
                onFirstRequest(url);
            }
            // Example: starting from 1, three requests with no replacement response leave the
            // count at 4; a request answered by event 7 is not counted.
            if (res == null)
                mResourceCount++;
        } else {
            // Views that are not CustomWebView are only logged and are never intercepted.
            client.mLog.d(TAG, "doInterceptRequest url = " + url);
        }
        return res;
    }

    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {

    }

    /**
     * Empty hook, called at most once per instance with the URL of the first request that reaches
     * event 7 handling.
     */
    protected void onFirstRequest(String url) {

    }

    /**
     * encode cookie消息
     *
     * @param cookie cookie:key --> AABBCCDD
     * @return cookie:key --> *
     */
    private static String encodeCookie(String cookie) {
        // Null or empty input gives an empty string. Any name ending in "key=", such as skey or
        // pskey, is matched. Its value keeps the first character and the last character before a
        // ";", a space or "$". For example, "skey=ABCDEF; uin=1" becomes "skey=A*F; uin=1",
        // because the lookahead needs one more such character after the masked run. A
        // two-character value like "key=AB" at the end of the string stays unchanged.
        if (cookie == null || cookie.length() == 0) {
            return "";
        }
        cookie = cookie.replaceAll("(?<=key=\\S)\\S+(?=[^; $])", "*");
        return cookie;
    }

    /**
     * Stores an uptime and a wall-clock start time on the activity's intent at every page start;
     * onPageFinished compares its end time against the uptime value.
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mInActivity != null && mInActivity.getIntent() != null) {
            mInActivity.getIntent().putExtra("pageStartTime", SystemClock.uptimeMillis());
            mInActivity.getIntent().putExtra("webPageStartTime", System.currentTimeMillis());
        }
    }

    /**
     * Example: with pageStartTime 1000 and no pageEndTime, the end is set to the current uptime.
     * If a later start moves pageStartTime to 3000 while pageEndTime is 2000, the negative
     * difference lets the end be rewritten; otherwise a second finish for the same start keeps the
     * first end. pageFinishTime and webPageEndTime are overwritten on every finish.
     */
    public void onPageFinished(WebView view, String url) {
        if (mInActivity != null && mInActivity.getIntent() != null) {
            long timeEnd = mInActivity.getIntent().getLongExtra("pageEndTime", 0L);
            long timeStart = mInActivity.getIntent().getLongExtra("pageStartTime", 0L);
            if (timeEnd == 0 || (timeEnd - timeStart) < 0) {
                mInActivity.getIntent().putExtra("pageEndTime", SystemClock.uptimeMillis());
            }
            mInActivity.getIntent().putExtra("pageFinishTime", SystemClock.uptimeMillis());
            mInActivity.getIntent().putExtra("webPageEndTime", System.currentTimeMillis());
        }
    }

    /**
     * Called after the chrome client has updated the progress controller and, at 100, hidden the
     * progress bar.
     */
    public void onProgressChanged(WebView view, int newProgress) {

    }

    /**
     * Returning true makes WebViewClientImpl skip its own scheme handling and report the URL as
     * consumed.
     */
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        return false;
    }

    public void onReceivedTitle(WebView view, String title) {

    }

    /**
     * Called for each load error reported to WebViewClientImpl, before the engine's handleError.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * Created on the first fullscreen request and then kept in the decor view; hiding only sets it
     * GONE and removes its children.
     */
    VideoContainer customContainer;
    private View customView;
    /**
     * Non-null exactly while a custom view is shown; both showCustomView and onHideCustomView use
     * it as the showing flag.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Saved at show time and restored at hide. mOriginFullscreenFlag holds either 0 or
     * FLAG_FULLSCREEN, because it is masked with that flag.
     */
    private int mOriginOrientation;
    private int mOriginFullscreenFlag;
    /**
     * True between showCustomView and the matching onHideCustomView.
     */
    boolean isVideoPlaying;

    /**
     * 显示自定义视图，当播放视频的时候，android系统回调这里，我们把视频容器添加到主窗口就OK了。
     */
    public void showCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        // When a custom view is already shown, the new one is rejected at once by telling its
        // callback it was hidden, and the current view stays.
        if (customViewCallback != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Window state is captured before anything changes so that onHideCustomView can restore
        // it.
        mOriginOrientation = mInActivity.getRequestedOrientation();
        mOriginFullscreenFlag = mInActivity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN;

        if (customContainer == null) {
            customContainer = new VideoContainer(mInActivity);
            customContainer.setBackgroundColor(Color.BLACK);
            ((ViewGroup) mInActivity.getWindow().getDecorView()).addView(customContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!mIsDisableFullScreen) {
            mInActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mInActivity.setRequestedOrientation(requestedOrientation);
        isVideoPlaying = true;
        // The container is made visible only after the view and callback have been stored.
        customContainer.addView(view);
        customView = view;
        customViewCallback = callback;
        customContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏视频View，android系统回调这里,退出全屏状态的窗口的处理，恢复之前的全屏标志和屏幕方向。
     */
    public void onHideCustomView() {
        // Does nothing unless a custom view is showing, so a second hide call has no effect.
        if (customViewCallback != null) {
            // Clears keep-screen-on on the video view before it is detached.
            customView.setKeepScreenOn(false);
            customContainer.setVisibility(View.GONE);
            // The callback is notified before the views are removed; any error from removeAllViews
            // is ignored.
            customViewCallback.onCustomViewHidden();
            try {
                customContainer.removeAllViews();
            } catch (Exception ex) {
            }
            if (!mIsDisableFullScreen) {
                // setFlags with the FLAG_FULLSCREEN mask changes only that bit, putting back the
                // value saved at show time.
                mInActivity.getWindow().setFlags(mOriginFullscreenFlag,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            mInActivity.setRequestedOrientation(mOriginOrientation);
            customView = null;
            customViewCallback = null;
            isVideoPlaying = false;
        }
    }

    /**
     * 可以覆盖他来提醒用户等待
     */
    public View getVideoLoadingProgressView() {
        // Null means the chrome client supplies no loading view for video.
        return null;
    }

    /**
     * 地理位置权限请求，子类可覆盖处理
     */
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {

    }

    /**
     * The default only logs and leaves uploadFile unanswered.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        client.mLog.d(TAG, "openFileChooser");
    }

    /**
     * The default logs the current URL and returns false, meaning no chooser was shown.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        client.mLog.d(TAG, "onShowFileChooser:" + webView.getUrl());
        return false;
    }

    /**
     * Reached only through DownloadQQBrowserExtension, which exists only on the X5 core; the
     * default returns null.
     */
    public Object onMiscCallBack(String method, Bundle bundle) {
        return null;
    }

    /**
     * Requires webView to be assigned already. Runs in dependency order: engine creation, view
     * setup (which needs the engine), the view client, then the chrome client. Each step's
     * duration in milliseconds is stored as an intent extra. Unlike preInitPluginEngine, it
     * creates the engine synchronously on the caller's thread on every call.
     */
    protected final void buildBaseWebView(final JsApiParserFactory parserFactory, final WebAccelerateHelper.CommonJsPluginFactory factory) {
        client.mLog.d(TAG, "buildBaseWebView");
        long now = System.currentTimeMillis();
        initPluginEngine(parserFactory, factory);
        if (mInActivity != null && mInActivity.getIntent() != null) {
            mInActivity.getIntent().putExtra("initPluginEngineTime", System.currentTimeMillis() - now);
        }
        now = System.currentTimeMillis();
        initWebView(mInActivity);
        if (mInActivity != null && mInActivity.getIntent() != null) {
            mInActivity.getIntent().putExtra("buildWebViewTime", System.currentTimeMillis() - now);
        }
        now = System.currentTimeMillis();
        bindWebViewClient();
        if (mInActivity != null && mInActivity.getIntent() != null) {
            mInActivity.getIntent().putExtra("bindWebViewClientTime", System.currentTimeMillis() - now);
        }
        now = System.currentTimeMillis();
        bindWebChromeClient();
        if (mInActivity != null && mInActivity.getIntent() != null) {
            mInActivity.getIntent().putExtra("bindWebChromeClientTime", System.currentTimeMillis() - now);
        }
    }

    /**
     * Default false. An override that returns true makes the request-object interception, file
     * chooser, HTTP error and response logging callbacks return early.
     */
    public boolean isReduceToLowerVersion() {
        return false;
    }

    /**
     * Its callbacks cast the view to CustomWebView without checking, except
     * shouldOverrideUrlLoading, which tests the type first.
     */
    private class WebViewClientImpl extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.mLog.d(TAG, "onPageStarted:" + url);
            //webView页面开始加载，重置进度状态
            if (!mIsFirstOnPageStart) {
                if (progressBarController != null &&
                        progressBarController.getCurStatus() != 0) {
                    progressBarController.enterStatus((byte) 0);
                }
            }
            if (mIsFirstOnPageStart) {
                mIsFirstOnPageStart = false;
                mStartLoadUrlMilliTimeStamp = System.currentTimeMillis();
            }
            // Order: platform default first, then this class's hook, which writes the timing
            // extras, then engine event 0.
            super.onPageStarted(view, url, favicon);
            AbsWebView.this.onPageStarted(view, url, favicon);
            WebViewPluginEngine engine = ((CustomWebView) view)
                    .getPluginEngine();
            if (engine != null) {
                engine.handleEvent(((CustomWebView) view), url, 0, null);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.mLog.d(TAG, "onPageFinished:" + url);
            //网页加载完成
            if (progressBarController != null) {
                // Status 2 is entered on every finish, whatever the current status is.
                progressBarController.enterStatus((byte) 2);
            }
            super.onPageFinished(view, url);
            AbsWebView.this.onPageFinished(view, url);
            WebViewPluginEngine engine = ((CustomWebView) view)
                    .getPluginEngine();
            if (engine != null) {
                engine.handleEvent((CustomWebView) view, url, 1, null);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            SslCertificate cert = error.getCertificate();
            String url = view.getUrl();
            client.mLog.w(TAG, "onReceivedSslError:" + error.getPrimaryError() +
                    ", cert=" + (cert == null ? "null" : cert.toString()) + ", pageUrl=" + Util.filterKeyForLog(url));
            // The load is cancelled for every SSL error. The primary error and certificate are
            // only logged, with the page URL passed through Util.filterKeyForLog.
            handler.cancel();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
            client.mLog.d(TAG, "onReceivedHttpAuthRequest:" + host + " , " + realm);
            // After logging host and realm, defers to the base WebViewClient behaviour.
            super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.mLog.w(TAG, "onReceivedError:" + errorCode + ", desc=" + description + ", url=" + failingUrl);
            AbsWebView.this.onReceivedError(view, errorCode, description, failingUrl);
            // Reports to the engine with error kind 2 and the load error code.
            WebViewPluginEngine engine = ((CustomWebView) view).getPluginEngine();
            if (engine != null) {
                engine.handleError((CustomWebView) view, failingUrl, 2, errorCode);
            }
        }

        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            if (isReduceToLowerVersion()) {
                client.mLog.d(TAG, "onReceivedHttpError..." + "return");
                return;
            }
            // The HTTP status becomes the error code passed to the engine with kind 3; for
            // example, a 404 response leads to handleError(view, url, 3, 404).
            int errorCode = webResourceResponse.getStatusCode();
            String failingUrl = webResourceRequest.getUrl().toString();
            client.mLog.w(TAG, "onReceivedHttpError url:" + webResourceRequest.getUrl().toString() + " method:" + webResourceRequest.getMethod() + " stateCode:" + webResourceResponse.getStatusCode());
            AbsWebView.this.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            WebViewPluginEngine engine = ((CustomWebView) webView).getPluginEngine();
            if (engine != null) {
                engine.handleError((CustomWebView) webView, failingUrl, 3, errorCode);
            }
        }


        /**
         * Returns true, so the view does not load the URL, unless a path below sets false. For a
         * CustomWebView, the engine sees the URL first and then the subclass hook. After that,
         * file, data, http and https URLs go to the view unless engine event 10 claims them, and
         * other schemes are opened with an ACTION_VIEW intent. A view of any other type simply
         * gets true.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            client.mLog.d(TAG, "shouldOverrideUrlLoading " + Util.filterKeyForLog(url));
            boolean ret = true;
            CustomWebView webView = null;
            if (view instanceof CustomWebView) {
                webView = (CustomWebView) view;
                //记录每次请求的url,用以打点
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    mWebUrl = url;
                    webView.mPerfFirstLoadTag = false;
                    mTimeBeforeLoadUrl = System.currentTimeMillis();
                }
                // Empty URLs and about:blank, with or without a trailing semicolon, return true,
                // so the view loads nothing for them.
                if (TextUtils.isEmpty(url) || ("about:blank;".equals(url)) || "about:blank".equals(url)) {
                    return ret;
                } else {
                    // Only URLs starting with "http" or "data:" are added to the context log, and
                    // only in filtered form.
                    if (url.startsWith("http") || url.startsWith("data:")) {
                        CustomWebView.addContextLog(Util.filterKeyForLog(url));
                    }
                }
                try {
                    //优先让插件能够代理请求，拦截掉JS请求
                    WebViewPluginEngine engine = webView
                            .getPluginEngine();

                    // handleRequest is reached only when canHandleJsRequest is false; if either
                    // one accepts the URL, ret stays true.
                    if (engine == null || (!engine.canHandleJsRequest(webView, url) && !engine.handleRequest(webView, url))) {
                        //允许子类拦截，然后交给子类处理
                        if (!AbsWebView.this.shouldOverrideUrlLoading(view, url)) {
                            if (url.startsWith("file://")
                                    || url.startsWith("data:")
                                    || url.startsWith("http://")
                                    || url.startsWith("https://")) {
                                //如果URL是以file:// data: http:// https:// 开头的，我们就选择WebView加载
                                if (engine == null || !engine.handleEvent(webView, url, 10, null)) {
                                    ret = false; //否则浏览器负责加载url
                                }
                            } else {
                                //否则交给外部应用处理，首先解析url
                                Uri uri = Uri.parse(url);
                                // Nothing is launched while the view is not resumed, but the URL
                                // is still reported as handled.
                                if (webView.isResume()) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context
                                    // that is not an activity; a missing handler is only logged.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        webView.getContext().startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        client.mLog.e(TAG, "startActivity error:" + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException from the engine or the hook is logged, and the current
                    // ret is returned, which is true unless it was already set to false.
                    client.mLog.e(TAG, Util.getStackTraceString(e));
                }
            }
            return ret;
        }
    }

    /**
     * Fixed WebP part of the user agent, used when the X5 extension is present.
     */
    public static final String WEBP_DECODER_VERSION_OF_X5 = " WebP/0.3.0";

    /**
     * Bridges X5 client-extension callbacks. Touch and scroll calls go to the CustomWebView's
     * overloads that take a view, response reports go to logInterceptedRequest, and misc callbacks
     * go to onMiscCallBack.
     */
    final class DownloadQQBrowserExtension extends ProxyWebViewClientExtension {
        private CustomWebView webView;

        public DownloadQQBrowserExtension(CustomWebView webView) {
            this.webView = webView;
        }

        /**
         * Skipped when isReduceToLowerVersion is true; otherwise each reported response is passed
         * on with its error code for logging.
         */
        public void onResponseReceived(WebResourceRequest req, WebResourceResponse rsp, int error) {
            if (isReduceToLowerVersion()) {
                client.mLog.d(TAG, "onResponseReceived..." + "return");
                return;
            }
            AbsWebView.this.logInterceptedRequest(req, rsp, error);
        }

        @Override
        public Object onMiscCallBack(String method, Bundle bundle) {
            return AbsWebView.this.onMiscCallBack(method, bundle);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent, View view) {
            return webView.onTouchEvent(motionEvent, view);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent, View view) {
            return webView.onInterceptTouchEvent(motionEvent, view);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent, View view) {
            return webView.dispatchTouchEvent(motionEvent, view);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY,
                                    int scrollX, int scrollY,
                                    int scrollRangeX, int scrollRangeY,
                                    int maxOverScrollX, int maxOverScrollY,
                                    boolean isTouchEvent, View view) {
            return webView.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
            webView.onScrollChanged(l, t, oldl, oldt, view);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            webView.onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
        }

        @Override
        public void computeScroll(View view) {
            webView.computeScroll(view);
        }
    }
}
