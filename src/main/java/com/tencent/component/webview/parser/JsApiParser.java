package com.tencent.component.webview.parser;

import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.component.webview.webviewplugin.WebViewPluginEngine;

/**
 * Reads the page's requests of one URL scheme and offers what it read to the engine's plugins.
 */
public abstract class JsApiParser {
    protected WebViewPluginEngine mEngine;

    public void initParser(WebViewPluginEngine engine) {
        mEngine = engine;
    }

    /**
     * The URL scheme this parser reads, without "://".
     */
    public abstract String getScheme();

    /**
     * Returns whether a plugin handled the request.
     */
    public abstract boolean parse(CustomWebView webView, String url);
}
