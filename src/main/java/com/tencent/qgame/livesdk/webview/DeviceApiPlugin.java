/*
 * Answers the "device" bridge call getNetworkType. canHandleJsRequest accepts JsBridgeParserResult
 * requests carrying that business name, doHandleJsRequest passes them to handleJsBridgeResult, and
 * the answer goes back to the page's named callback through webView.callJs.
 */
package com.tencent.qgame.livesdk.webview;

import com.tencent.component.utils.NetworkUtils;
import com.tencent.component.webview.parser.JsBridgeParserResult;
import com.tencent.component.webview.parser.ParserResult;
import com.tencent.component.webview.plugin.WebUiPlugin;
import com.tencent.component.webview.ui.CustomWebView;

import org.json.JSONObject;

public class DeviceApiPlugin extends WebUiPlugin {


    private static final String BUSINESS_NAME = "device";

    @Override
    protected boolean canHandleJsRequest(CustomWebView webView, ParserResult parserResult) {
        if (webView == null || parserResult == null || !(parserResult instanceof JsBridgeParserResult))
            return false;
        JsBridgeParserResult result = (JsBridgeParserResult) parserResult;
        String businessName = result.businessName;
        return BUSINESS_NAME.equals(businessName);
    }

    @Override
    protected void doHandleJsRequest(CustomWebView webView, ParserResult parserResult) {
        if (webView == null || !(parserResult instanceof JsBridgeParserResult)) {
            return;
        }


        JsBridgeParserResult result = (JsBridgeParserResult) parserResult;
        handleJsBridgeResult(webView, result);

    }

    private boolean handleJsBridgeResult(CustomWebView webView, JsBridgeParserResult result) {
        String businessName = result.businessName;
        String methodName = result.methodName;
        String[] args = result.args;

        // Only getNetworkType is served; any other method under this name returns without a
        // callback.
        if (BUSINESS_NAME.equals(businessName) && "getNetworkType".equals(methodName)) {
            try {
                // args[0] must be a JSON object holding a callback key; a missing argument, bad
                // JSON or an absent type field throws, and the trace is printed, so the page gets
                // no reply.
                JSONObject params = new JSONObject(args[0]);
                String callback = params.getString("callback");
                JSONObject result_json = NetworkUtils.getNetworkInfo(webView.getContext());
                JSONObject call_json = new JSONObject();
                // Only the integer type field from NetworkUtils is passed on, so the reply has the
                // form {"result":<type>}.
                call_json.put("result", result_json.getInt("type"));
                webView.callJs(callback, call_json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Always false; doHandleJsRequest ignores it.
        return false;
    }

    @Override
    public String getBusinessName() {
        return BUSINESS_NAME;
    }
}
