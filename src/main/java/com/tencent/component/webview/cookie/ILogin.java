package com.tencent.component.webview.cookie;

import com.tencent.component.webview.ui.CustomWebView;

/**
 * Told when the user logs in or out, so the page's plugins can follow.
 */
public interface ILogin {
    void onLoginFinished(CustomWebView webview, int result);

    void onLogout(CustomWebView webview);
}
