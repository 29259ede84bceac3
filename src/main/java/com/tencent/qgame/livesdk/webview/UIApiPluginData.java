/*
 * Holds a plugin's web view state: weak references to the web views that asked for live start,
 * live stop and keyboard events, the callback strings to call back on each, and one subscription
 * group per event kind.
 */
package com.tencent.qgame.livesdk.webview;

import com.tencent.component.webview.ui.CustomWebView;

import java.lang.ref.WeakReference;

import rx.subscriptions.CompositeSubscription;

public class UIApiPluginData {
    /**
     * Weak references let a web view be collected while this object still points at it, so get()
     * may return null.
     */
    public WeakReference<CustomWebView> webViewWeakReference;
    public CompositeSubscription startLiveSubscriber = new CompositeSubscription();
    public CompositeSubscription endLiveSubscriber = new CompositeSubscription();
    public CompositeSubscription keyboardSubscriber = new CompositeSubscription();
    public String callback;
    public String stopLiveCallback;
    public WeakReference<CustomWebView> stopLiveWebViewWeakReference;
    public WeakReference<CustomWebView> keyboardWebViewWeakReference;
    public String keyboardCallback;
}
