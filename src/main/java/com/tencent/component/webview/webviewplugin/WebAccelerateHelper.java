package com.tencent.component.webview.webviewplugin;

import android.content.Context;
import android.content.Intent;

import com.tencent.component.webview.parser.JsApiParserFactory;
import com.tencent.component.webview.plugin.GetKeyPlugin;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the plugin engine that the next web view is given, and the set-up that can run before a
 * page opens.
 */
public class WebAccelerateHelper {

    /**
     * When true, builders create their engine instead of reusing one made in advance.
     */
    public static boolean isWebViewCache = false;

    private static volatile WebAccelerateHelper sInstance;

    private volatile WebViewPluginEngine mEngine;

    /**
     * Gives the plugins each new engine starts with; by default none.
     */
    public static class CommonJsPluginFactory {
        public List<WebViewPlugin> getCommonJsPlugin() {
            return new ArrayList<WebViewPlugin>();
        }
    }

    public static WebAccelerateHelper getInstance() {
        if (sInstance == null) {
            synchronized (WebAccelerateHelper.class) {
                if (sInstance == null) {
                    sInstance = new WebAccelerateHelper();
                }
            }
        }
        return sInstance;
    }

    public void preInit(Context context, QbSdk.PreInitCallback callback) {
        QbSdk.preInit(context.getApplicationContext(), callback);
    }

    /**
     * Creates an engine with the factory's plugins and the given ones; it replaces the current one.
     */
    public void createWebViewPluginEngine(CommonJsPluginFactory pluginFactory, List<WebViewPlugin> plugins,
                                          JsApiParserFactory parserFactory) {
        mEngine = new WebViewPluginEngine(pluginFactory, plugins, parserFactory);
    }

    /**
     * Creates an engine with the default plugins and parsers if there is none yet.
     */
    public void initEngine() {
        if (mEngine == null) {
            createWebViewPluginEngine(null, null, null);
        }
    }

    public WebViewPluginEngine getEngine() {
        return mEngine;
    }

    /**
     * Writes the login cookies for the intent's "url" before the page is built.
     */
    public void preGetKey(Intent intent) {
        GetKeyPlugin.writeLoginCookies(intent.getStringExtra("url"));
    }

    /**
     * Drops the session cookies.
     */
    public static void removeSession(Context context) {
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager.getInstance().removeSessionCookie();
    }
}
