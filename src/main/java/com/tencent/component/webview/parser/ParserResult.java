package com.tencent.component.webview.parser;

/**
 * What a JsApiParser read from a page's request; offered to each plugin in turn.
 */
public class ParserResult {
    /**
     * The request URL as the page sent it.
     */
    public String url;
}
