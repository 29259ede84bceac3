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

/**
 * Bridge plugin for calls whose business name is "data". Each method reads one JSON object from
 * args[0], and failures are swallowed, so the page's callback never fires.
 */
public class DataPlugin extends WebUiPlugin {


    private static final String BUSINESS_NAME = "data";

    @Override
    protected boolean canHandleJsRequest(CustomWebView webView, ParserResult parserResult) {
        // Only JS bridge results are claimed, and only those with this plugin's business name.
        if (webView == null || parserResult == null || !(parserResult instanceof JsBridgeParserResult))
            return false;
        JsBridgeParserResult result = (JsBridgeParserResult) parserResult;
        String pkgName = result.businessName;
        return BUSINESS_NAME.equals(pkgName);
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
        String pkgName = result.businessName;
        String methodName = result.methodName;
        String[] args = result.args;
        String url = result.url;

        if (BUSINESS_NAME.equals(pkgName)) {
            if ("setShareInfo".equals(methodName)) {
                try {
                    // A missing args[0] or bad JSON throws into the catch. The title may be
                    // absent, but desc, share_url and image_url are required: if any is missing,
                    // nothing is shared.
                    JSONObject obj = new JSONObject(args[0]);
                    ShareContent content = new ShareContent();
                    content.title = obj.optString("title");
                    content.description = obj.getString("desc");
                    content.targetUrl = obj.getString("share_url");
                    content.imageUrl = obj.getString("image_url");

                    // With no share listener registered, setShareInfo does nothing and reports
                    // nothing back.
                    ShareListener listener = LiveBroadcastManager.instance().getShareListener();
                    if (listener != null) {
                        listener.share(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("isSupportLive".equals(methodName)) {
                try {
                    JSONObject obj = new JSONObject(args[0]);
                    String callback = obj.getString("callback");
                    // The reply has the form {"result":true} or {"result":false}.
                    webView.callJs(callback, "{\"result\":" + LiveBroadcastManager.instance().isLiveBroadcastSupported() + "}");
                } catch (Exception e) {
                }
            } else if ("isSupportShare".equals(methodName)) {
                try {
                    JSONObject obj = new JSONObject(args[0]);
                    String callback = obj.getString("callback");
                    // True only when a share listener is set at the moment of the call.
                    webView.callJs(callback, "{\"result\":" + (LiveBroadcastManager.instance().getShareListener() != null) + "}");
                } catch (Exception e) {
                }
            } else if ("getModelConfig".equals(methodName)) {
                try {
                    JSONObject obj = new JSONObject(args[0]);
                    String callback = obj.getString("callback");
                    JSONObject object = new JSONObject();
                    // osVersion goes out as a JSON number, while memory, core count, GLES version
                    // and density go out as strings.
                    object.put("osVersion", Build.VERSION.SDK_INT);
                    object.put("sys_memory", String.valueOf(DeviceInfoUtil.getSystemTotalMemory()));
                    object.put("cpu_abi", Build.CPU_ABI);
                    object.put("cpu_abi2", Build.CPU_ABI2);
                    object.put("cpu_cores", String.valueOf(DeviceInfoUtil.getCpuNumber()));
                    object.put("openGLES_version", String.valueOf(DeviceInfoUtil.getOpenGlEsVersion(LiveSdkManager.getInstance().getApplication().getApplicationContext())));
                    object.put("brand", Build.BRAND);
                    object.put("model", Build.MODEL);
                    object.put("fingerprint", Build.FINGERPRINT);
                    object.put("density", String.valueOf(DeviceInfoUtil.getDisplayDpi(webView.getContext())));
                    // The device object is nested under "result", as in
                    // {"result":{"osVersion":23,...}}.
                    webView.callJs(callback, "{\"result\":" + object.toString() + "}");
                } catch (Exception e) {
                }
            }
        }
        // Always false, and doHandleJsRequest ignores the value.
        return false;
    }

    @Override
    public String getBusinessName() {
        return BUSINESS_NAME;
    }
}
