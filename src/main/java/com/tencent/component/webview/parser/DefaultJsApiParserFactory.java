package com.tencent.component.webview.parser;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.component.webview.webviewplugin.WebViewPlugin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the parser of the JS bridge form jsbridge://&lt;business&gt;/&lt;method&gt;?p=&lt;URL-encoded
 * arg0&gt;&amp;p=&lt;arg1&gt;...
 */
public class DefaultJsApiParserFactory implements JsApiParserFactory {

    @Override
    public List<JsApiParser> generatePluginParsers() {
        List<JsApiParser> parsers = new ArrayList<JsApiParser>();
        parsers.add(new JsBridgeParser());
        return parsers;
    }

    static class JsBridgeParser extends JsApiParser {

        @Override
        public String getScheme() {
            return "jsbridge";
        }

        /**
         * Offers the request to each plugin through the engine until one handles it. A URL of
         * another scheme, without business or method, or with a badly encoded argument is not
         * handled.
         */
        @Override
        public boolean parse(CustomWebView webView, String url) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (!getScheme().equals(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())
                    || path == null || path.length() < 2) {
                return false;
            }
            // Each p=<arg> in order; "+" and %20 both decode to a space.
            List<String> args = new ArrayList<String>();
            String query = uri.getEncodedQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("p=")) {
                        try {
                            args.add(URLDecoder.decode(pair.substring(2), "UTF-8"));
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            return false;
                        }
                    }
                }
            }
            JsBridgeParserResult result = new JsBridgeParserResult(url, uri.getHost(), path.substring(1),
                    args.toArray(new String[0]));
            for (WebViewPlugin plugin : mEngine.getPluginMap().values()) {
                if (mEngine.handleJsRequest(webView, plugin, result)) {
                    return true;
                }
            }
            return false;
        }
    }
}
