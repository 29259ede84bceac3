package com.tencent.component.webview.plugin;

import com.tencent.component.webview.parser.ParserResult;
import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.component.webview.webviewplugin.WebViewPlugin;

/**
 * A plugin that answers the page's JS requests: a request it can handle is handled, and counts as
 * handled.
 */
public abstract class WebUiPlugin extends WebViewPlugin {

    @Override
    public boolean handleJsRequest(CustomWebView webView, ParserResult parserResult) {
        if (!canHandleJsRequest(webView, parserResult)) {
            return false;
        }
        doHandleJsRequest(webView, parserResult);
        return true;
    }

    protected abstract boolean canHandleJsRequest(CustomWebView webView, ParserResult parserResult);

    protected abstract void doHandleJsRequest(CustomWebView webView, ParserResult parserResult);
}
