package com.tencent.component.webview.interfaces;

/**
 * The host app's data reporting, held by WebViewPluginClient. The framework reports nothing
 * through it yet.
 */
public interface ReportInterface {
}
