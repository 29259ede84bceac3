package com.tencent.component.webview.cookie;

/**
 * One cookie to write for a page: name, value, path and domain (an empty path or domain is left
 * out).
 */
public class WebCookie {
    public final String name;
    public final String value;
    public final String path;
    public final String domain;

    public WebCookie(String name, String value, String path, String domain) {
        this.name = name;
        this.value = value;
        this.path = path;
        this.domain = domain;
    }
}
