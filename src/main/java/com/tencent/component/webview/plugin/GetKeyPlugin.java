package com.tencent.component.webview.plugin;

import com.tencent.component.webview.WebViewManager;
import com.tencent.component.webview.cookie.WebCookie;
import com.tencent.component.webview.interfaces.AuthorInterface;
import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.component.webview.webviewplugin.WebViewPlugin;
import com.tencent.smtt.sdk.CookieManager;

import java.util.List;
import java.util.Map;

/**
 * Carries the login to pages: writes the author's login cookies for the page's URL before it
 * loads, and again when a login finishes.
 */
public class GetKeyPlugin extends WebViewPlugin {
    private static final String BUSINESS_NAME = "getKey";
    /** Sent by WebViewPluginEngine.handleBeforeLoad. */
    private static final int EVENT_BEFORE_LOAD = 11;
    /** Sent by WebViewBaseBuilder.onLoginFinished. */
    private static final int EVENT_LOGIN_FINISHED = 14;

    @Override
    public String getBusinessName() {
        return BUSINESS_NAME;
    }

    /**
     * Never takes the event, so the page still loads and later plugins still hear it.
     */
    @Override
    public boolean handleEvent(CustomWebView webView, String url, int event, Map<String, Object> data) {
        if (event == EVENT_BEFORE_LOAD || event == EVENT_LOGIN_FINISHED) {
            writeLoginCookies(url);
        }
        return false;
    }

    /**
     * Writes the cookies of WebViewManager's author for an http(s) URL; without an author nothing
     * is written.
     */
    public static void writeLoginCookies(String url) {
        AuthorInterface author = WebViewManager.getInstance().getClient().mAuthor;
        if (author == null || url == null || !url.startsWith("http")) {
            return;
        }
        List<WebCookie> cookies = author.getWebCookie(url);
        if (cookies == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        for (WebCookie cookie : cookies) {
            StringBuilder sb = new StringBuilder(cookie.name).append('=').append(cookie.value == null ? "" : cookie.value);
            if (cookie.path != null && !cookie.path.isEmpty()) {
                sb.append("; path=").append(cookie.path);
            }
            if (cookie.domain != null && !cookie.domain.isEmpty()) {
                sb.append("; domain=").append(cookie.domain);
            }
            cookieManager.setCookie(url, sb.toString());
        }
        cookieManager.flush();
    }
}
