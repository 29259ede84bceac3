package com.tencent.component.webview.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.component.utils.netinfo.NetInfoUtil;

/**
 * Helpers of the web view framework.
 */
public class Util {

    /**
     * The active network: 0 none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G, -1 another kind.
     */
    public static int getNetWorkType(Context context) {
        if (NetInfoUtil.getActiveNetwork(context) == null) {
            return 0;
        }
        if (NetInfoUtil.isWifiConn(context)) {
            return 1;
        }
        int mobile = NetInfoUtil.getMobileInfo(context);
        return mobile >= NetInfoUtil.MOBILE_2G && mobile <= NetInfoUtil.MOBILE_4G ? 2 + mobile : -1;
    }

    /**
     * The version (major, minor, revision) of the WebP decoder, or null when it is not known, as
     * with the platform decoder.
     */
    public static int[] getDecoderVersion() {
        return null;
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /**
     * The URL with the values of its key and token parameters masked, for logs.
     */
    public static String filterKeyForLog(String url) {
        return url == null ? null : url.replaceAll("(?i)((?:key|token)=)[^&#]*", "$1*");
    }
}
