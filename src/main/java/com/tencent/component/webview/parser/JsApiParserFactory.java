package com.tencent.component.webview.parser;

import java.util.List;

/**
 * Makes the parsers a WebViewPluginEngine uses, one per scheme.
 */
public interface JsApiParserFactory {
    List<JsApiParser> generatePluginParsers();
}
