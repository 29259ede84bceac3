package com.tencent.component.webview.interfaces;

import com.tencent.component.webview.cookie.WebCookie;

import java.util.ArrayList;

/**
 * The host app's login state, and the cookies that carry it to web pages.
 */
public interface AuthorInterface {
    /**
     * The login cookies to write for the page at url.
     */
    ArrayList<WebCookie> getWebCookie(String url);

    boolean isLogin();

    int getIsPreGetKey();

    int getIsCheckCookie();
}
