/*
 * Supplies the common JavaScript bridge plugins for the web view framework: each call returns a
 * new list with fresh UIApiPlugin, GetKeyPlugin, DataPlugin and DeviceApiPlugin instances.
 */
package com.tencent.qgame.livesdk.webview;

import com.tencent.component.webview.plugin.GetKeyPlugin;
import com.tencent.component.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.component.webview.webviewplugin.WebViewPlugin;

import java.util.ArrayList;
import java.util.List;

public class LiveJsPluginFactory extends WebAccelerateHelper.CommonJsPluginFactory {

    @Override
    public List<WebViewPlugin> getCommonJsPlugin() {

        List<WebViewPlugin> list = new ArrayList<>();
        list.add(new UIApiPlugin());
        list.add(new GetKeyPlugin());
        list.add(new DataPlugin());
        list.add(new DeviceApiPlugin());

        return list;
    }
}
