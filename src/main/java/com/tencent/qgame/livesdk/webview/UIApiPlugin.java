/*
 * Handles web page calls to the "ui" bridge and answers them through JavaScript callbacks.
 * doHandleJsRequest picks the method, reads its JSON argument, and then either posts an RxBus
 * event or starts a listener. startLive and stopLive subscribe to the RxBus for the outcome before
 * asking LiveBroadcastManager to act, and answer sends the result to the page only if the web view
 * still exists. mData keeps one weak web view reference and one callback name per method, so a
 * newer call of the same method replaces the older call's target. onDestroy clears all listeners.
 */
package com.tencent.qgame.livesdk.webview;

import android.app.Activity;

import com.tencent.component.utils.RxBus;
import com.tencent.component.webview.parser.JsBridgeParserResult;
import com.tencent.component.webview.parser.ParserResult;
import com.tencent.component.webview.plugin.WebUiPlugin;
import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.qgame.live.rxevent.EndLiveEvent;
import com.tencent.qgame.live.rxevent.StartLiveEvent;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Bridge plugin for business name "ui": startLive / stopLive run a live broadcast and answer the
 * page's callback with {"result":code,"msg":msg} when the live has started or stopped (code 0) or
 * failed; listenKeyboard answers {"result":height} at every keyboard change; openUrl loads another
 * page and popBack goes back one page. Arguments come as one JSON object in args[0].
 */
public class UIApiPlugin extends WebUiPlugin {

    private static final String TAG = "UIApiPlugin";
    private static final String BUSINESS_NAME = "ui";

    /**
     * Shared by all calls: each handler reads the web view and callback from here when its event
     * arrives, not when it subscribed.
     */
    private final UIApiPluginData mData = new UIApiPluginData();

    @Override
    protected boolean canHandleJsRequest(CustomWebView webView, ParserResult parserResult) {
        if (webView == null || !(parserResult instanceof JsBridgeParserResult))
            return false;
        return BUSINESS_NAME.equals(((JsBridgeParserResult) parserResult).businessName);
    }

    @Override
    protected void doHandleJsRequest(CustomWebView webView, ParserResult parserResult) {
        if (webView == null || !(parserResult instanceof JsBridgeParserResult)) {
            return;
        }
        JsBridgeParserResult result = (JsBridgeParserResult) parserResult;
        String methodName = result.methodName;
        try {
            // Checked before args[0] is read, so popBack needs no arguments.
            if ("popBack".equals(methodName)) {
                RxBus.getInstance().post(new PopBackEvent());
                return;
            }
            // A missing args[0], unparsable JSON or a missing required key throws; the catch below
            // only logs it, and the page gets no answer.
            JSONObject params = new JSONObject(result.args[0]);
            if ("startLive".equals(methodName)) {
                startLive(webView, params.optString("title"), params.optString("description"), params.getString("callback"));
            } else if ("stopLive".equals(methodName)) {
                stopLive(webView, params.getString("callback"));
            } else if ("listenKeyboard".equals(methodName)) {
                listenKeyboard(webView, params.getString("callback"));
            } else if ("openUrl".equals(methodName)) {
                String url = params.getString("url");
                RxBus.getInstance().post(new OpenUrlEvent(url));
                // The event is posted before loading, so listeners hear of the URL first.
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            // Also catches the cast in startLive when the web view's context is not an Activity.
            LiveLog.e(TAG, "bad call ", methodName, ": ", e.getMessage());
        }
    }

    private void startLive(CustomWebView webView, String title, String description, String callback) {
        mData.webViewWeakReference = new WeakReference<>(webView);
        mData.callback = callback;
        // Any listener from an earlier startLive is cleared first, and the handler clears itself
        // on the first matching event, so each call is answered once.
        mData.startLiveSubscriber.clear();
        mData.startLiveSubscriber.add(liveEvents("start_live_event")
                .subscribe(new Action1<StartLiveEvent>() {
                    @Override
                    public void call(StartLiveEvent event) {
                        mData.startLiveSubscriber.clear();
                        // On success event.code is 0; with a null message the page receives
                        // {"result":0,"msg":""}.
                        answer(mData.webViewWeakReference, mData.callback, event.code, event.message);
                    }
                }));
        LiveBroadcastManager manager = LiveBroadcastManager.instance();
        // Subscribing before this call means an event posted while the call runs is still caught.
        manager.startLiveBroadcast((Activity) webView.getContext(), title, description, manager.getGameID(), 0);
    }

    private void stopLive(CustomWebView webView, String callback) {
        mData.stopLiveWebViewWeakReference = new WeakReference<>(webView);
        mData.stopLiveCallback = callback;
        // Both listeners below share one container, so whichever event comes first clears both,
        // and the page gets a single answer.
        mData.endLiveSubscriber.clear();
        // The stop ends with the backend's end-live answer, or with a failed stop.
        mData.endLiveSubscriber.add(RxBus.getInstance().toObservable(EndLiveEvent.class)
                .subscribe(new Action1<EndLiveEvent>() {
                    @Override
                    public void call(EndLiveEvent event) {
                        mData.endLiveSubscriber.clear();
                        answer(mData.stopLiveWebViewWeakReference, mData.stopLiveCallback, event.code, event.message);
                    }
                }));
        // The stop outcome can also arrive as a StartLiveEvent whose eventName is
        // "stop_live_event".
        mData.endLiveSubscriber.add(liveEvents("stop_live_event")
                .subscribe(new Action1<StartLiveEvent>() {
                    @Override
                    public void call(StartLiveEvent event) {
                        mData.endLiveSubscriber.clear();
                        answer(mData.stopLiveWebViewWeakReference, mData.stopLiveCallback, event.code, event.message);
                    }
                }));
        LiveBroadcastManager.instance().stopLiveBroadcast();
    }

    private void listenKeyboard(CustomWebView webView, String callback) {
        mData.keyboardWebViewWeakReference = new WeakReference<>(webView);
        mData.keyboardCallback = callback;
        mData.keyboardSubscriber.clear();
        // Unlike the live listeners, this one is not cleared after an event. The page is answered
        // at every keyboard change, for example {"result":300} for a height of 300, until another
        // listenKeyboard call or onDestroy.
        mData.keyboardSubscriber.add(RxBus.getInstance().toObservable(KeyboardEvent.class)
                .subscribe(new Action1<KeyboardEvent>() {
                    @Override
                    public void call(KeyboardEvent event) {
                        CustomWebView view = mData.keyboardWebViewWeakReference.get();
                        if (view != null) {
                            view.callJs(mData.keyboardCallback, "{\"result\":" + event.height + "}");
                        }
                    }
                }));
    }

    /**
     * StartLiveEvents of the given type (callJs hands the answer to the main thread).
     */
    private static Observable<StartLiveEvent> liveEvents(final String type) {
        return RxBus.getInstance().toObservable(StartLiveEvent.class)
                .filter(new Func1<StartLiveEvent, Boolean>() {
                    @Override
                    public Boolean call(StartLiveEvent event) {
                        // Events are matched by exact eventName; "start_live_event" and
                        // "stop_live_event" are the two names used here.
                        return type.equals(event.eventName);
                    }
                });
    }

    private static void answer(WeakReference<CustomWebView> ref, String callback, int code, String msg) {
        // A null reference or a web view that has already been collected drops the answer without
        // any error.
        CustomWebView webView = ref == null ? null : ref.get();
        if (webView == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("result", code);
            json.put("msg", msg == null ? "" : msg);
            webView.callJs(callback, json.toString());
        } catch (JSONException e) {
            LiveLog.e(TAG, "answer failed: ", e.getMessage());
        }
    }

    @Override
    public void onDestroy(CustomWebView webView) {
        mData.startLiveSubscriber.clear();
        mData.endLiveSubscriber.clear();
        mData.keyboardSubscriber.clear();
    }

    @Override
    public String getBusinessName() {
        return BUSINESS_NAME;
    }
}
