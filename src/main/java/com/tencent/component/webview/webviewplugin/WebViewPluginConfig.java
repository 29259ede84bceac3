package com.tencent.component.webview.webviewplugin;

/**
 * How plugins are described to WebViewPluginEngine.createPlugin.
 */
public class WebViewPluginConfig {

    public static class PluginInfo {
        /**
         * The plugin class; it needs a public no-argument constructor.
         */
        public Class<?> classType;
    }
}
