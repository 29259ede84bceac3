/*
 * Serves JavaScript bridge calls sent by a web page under the "data" business name.
 * canHandleJsRequest accepts a request only when it is a JsBridgeParserResult carrying that name,
 * and doHandleJsRequest passes it to handleJsBridgeResult, which picks a branch by method name.
 * setShareInfo forwards a ShareContent to the share listener held by LiveBroadcastManager.
 * isSupportLive, isSupportShare and getModelConfig answer the page through webView.callJs with a
 * JSON object whose "result" key holds the answer. Each branch reads its JSON parameters from the
 * first bridge argument.
 */
package com.tencent.qgame.livesdk.webview;

import android.os.Build;

import com.tencent.component.utils.DeviceInfoUtil;
import com.tencent.component.webview.parser.JsBridgeParserResult;
import com.tencent.component.webview.parser.ParserResult;
import com.tencent.component.webview.plugin.WebUiPlugin;
import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.livesdk.bridge.ShareListener;
import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;

import org.json.JSONObject;

public class DataPlugin extends WebUiPlugin {


    private static final String BUSINESS_NAME = "data";

    @Override
    protected boolean canHandleJsRequest(CustomWebView webView, ParserResult parserResult) {
        // Rejects null and non-bridge results so the cast below cannot fail; the instanceof test
        // alone already excludes a null parserResult.
        if (webView == null || parserResult == null || !(parserResult instanceof JsBridgeParserResult))
            return false;
        JsBridgeParserResult result = (JsBridgeParserResult) parserResult;
        String businessName = result.businessName;
        return BUSINESS_NAME.equals(businessName);
    }

    @Override
    protected void doHandleJsRequest(CustomWebView webView, ParserResult parserResult) {
        // Guards the cast again independently of canHandleJsRequest; without a webView there would
        // be no page to answer through callJs.
        if (webView == null || !(parserResult instanceof JsBridgeParserResult)) {
            return;
        }


        JsBridgeParserResult result = (JsBridgeParserResult) parserResult;
        handleJsBridgeResult(webView, result);

    }

    /**
     * Picks a branch by methodName; unknown methods and other business names fall through with no
     * reply to the page. The return value is always false, and doHandleJsRequest ignores it.
     */
    private boolean handleJsBridgeResult(CustomWebView webView, JsBridgeParserResult result) {
        String businessName = result.businessName;
        String methodName = result.methodName;
        String[] args = result.args;

        if (BUSINESS_NAME.equals(businessName)) {
            if ("setShareInfo".equals(methodName)) {
                try {
                    // args[0] must be a JSON object string; an empty args array or malformed JSON
                    // throws, and the catch below drops the request after printing the stack
                    // trace.
                    JSONObject params = new JSONObject(args[0]);
                    ShareContent content = new ShareContent();
                    // title uses optString, so a missing title becomes an empty string, while
                    // desc, share_url and image_url use getString, where a missing key throws
                    // JSONException and no share happens.
                    content.title = params.optString("title");
                    content.description = params.getString("desc");
                    content.targetUrl = params.getString("share_url");
                    content.imageUrl = params.getString("image_url");

                    // With no listener registered the share info is dropped without notice;
                    // isSupportShare reports that same condition to the page.
                    ShareListener listener = LiveBroadcastManager.instance().getShareListener();
                    if (listener != null) {
                        listener.share(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("isSupportLive".equals(methodName)) {
                try {
                    // Any failure here, including a missing callback key, is swallowed, and the
                    // page receives no callback.
                    JSONObject params = new JSONObject(args[0]);
                    String callback = params.getString("callback");
                    // The boolean is concatenated into the JSON text, giving for example
                    // {"result":true}.
                    webView.callJs(callback, "{\"result\":" + LiveBroadcastManager.instance().isLiveBroadcastSupported() + "}");
                } catch (Exception e) {
                }
            } else if ("isSupportShare".equals(methodName)) {
                try {
                    JSONObject params = new JSONObject(args[0]);
                    String callback = params.getString("callback");
                    // Reports true only while a ShareListener is registered, so the page gets
                    // {"result":false} when none is.
                    webView.callJs(callback, "{\"result\":" + (LiveBroadcastManager.instance().getShareListener() != null) + "}");
                } catch (Exception e) {
                }
            } else if ("getModelConfig".equals(methodName)) {
                try {
                    JSONObject params = new JSONObject(args[0]);
                    String callback = params.getString("callback");
                    // osVersion stays an int, while the other values are strings: the numeric ones
                    // pass through String.valueOf.
                    JSONObject modelConfig = new JSONObject();
                    modelConfig.put("osVersion", Build.VERSION.SDK_INT);
                    modelConfig.put("sys_memory", String.valueOf(DeviceInfoUtil.getSystemTotalMemory()));
                    modelConfig.put("cpu_abi", Build.CPU_ABI);
                    modelConfig.put("cpu_abi2", Build.CPU_ABI2);
                    modelConfig.put("cpu_cores", String.valueOf(DeviceInfoUtil.getCpuNumber()));
                    // The OpenGL ES version is read with the application context from
                    // LiveSdkManager, while density below uses the web view's own context.
                    modelConfig.put("openGLES_version", String.valueOf(DeviceInfoUtil.getOpenGlEsVersion(LiveSdkManager.getInstance().getApplication().getApplicationContext())));
                    modelConfig.put("brand", Build.BRAND);
                    modelConfig.put("model", Build.MODEL);
                    modelConfig.put("fingerprint", Build.FINGERPRINT);
                    modelConfig.put("density", String.valueOf(DeviceInfoUtil.getDisplayDpi(webView.getContext())));
                    // The config object is nested under result, giving
                    // {"result":{"osVersion":...,"brand":...}}.
                    webView.callJs(callback, "{\"result\":" + modelConfig.toString() + "}");
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * The same name canHandleJsRequest matches against.
     */
    @Override
    public String getBusinessName() {
        return BUSINESS_NAME;
    }
}
