package com.tencent.component.webview.webviewplugin;

import android.content.Intent;

import com.tencent.component.webview.parser.ParserResult;
import com.tencent.component.webview.ui.CustomWebView;

import java.util.Map;

/**
 * A JS API plugin of a WebViewPluginEngine, keyed by its business name. The engine calls the
 * lifecycle methods and offers it requests and events; by default each is ignored.
 */
public abstract class WebViewPlugin {

    /**
     * The &lt;business&gt; part of the jsbridge URLs this plugin answers; never null.
     */
    public abstract String getBusinessName();

    public void onAppRuntimeReady() {
    }

    public void onCreate() {
    }

    public void onActivityReady() {
    }

    public void onWebViewCreated(CustomWebView webView) {
    }

    public void onDestroy(CustomWebView webView) {
    }

    public void onActivityResult(CustomWebView webView, Intent data, int requestCode, int resultCode) {
    }

    /**
     * Returns true when the plugin takes a URL the page navigates to.
     */
    public boolean handleSchemaRequest(CustomWebView webView, String url, String scheme) {
        return false;
    }

    /**
     * Returns true when the plugin handled a request a JsApiParser read.
     */
    public boolean handleJsRequest(CustomWebView webView, ParserResult result) {
        return false;
    }

    /**
     * Returns true to stop the event reaching later plugins.
     */
    public boolean handleEvent(CustomWebView webView, String url, int event, Map<String, Object> data) {
        return false;
    }

    /**
     * Returns an answer to the event, or null to leave it to later plugins.
     */
    public Object handleEvent(CustomWebView webView, String url, int event) {
        return null;
    }
}
