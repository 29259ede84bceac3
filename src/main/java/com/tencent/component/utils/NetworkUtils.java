package com.tencent.component.utils;

import android.content.Context;

import com.tencent.component.utils.netinfo.NetInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the device's network connection.
 */
public class NetworkUtils {
    /** Network types: index into TYPE_NAMES, and the "type" of {@link #getNetworkInfo(Context)}. */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_2G = 2;
    private static final int TYPE_3G = 3;
    private static final int TYPE_4G = 4;
    private static final int TYPE_UNKNOWN = 5;
    private static final String[] TYPE_NAMES = {"NONE", "WIFI", "2G", "3G", "4G", "UNKNOWN"};

    public static boolean isNetworkAvailable(Context context) {
        return NetInfoUtil.getActiveNetwork(context) != null;
    }

    /**
     * @return one of the TYPE_ constants for the active network
     */
    private static int getNetworkType(Context context) {
        if (!isNetworkAvailable(context)) {
            return TYPE_NONE;
        }
        if (NetInfoUtil.isWifiConn(context)) {
            return TYPE_WIFI;
        }
        int mobile = NetInfoUtil.getMobileInfo(context);
        return mobile >= NetInfoUtil.MOBILE_2G && mobile <= NetInfoUtil.MOBILE_4G ? TYPE_2G + mobile : TYPE_UNKNOWN;
    }

    /**
     * @return the name of the active network type: NONE, WIFI, 2G, 3G, 4G or UNKNOWN
     */
    public static String getNetWorkName(Context context) {
        return TYPE_NAMES[getNetworkType(context)];
    }

    /**
     * @return {"type": one of the TYPE_ constants, "name": its name}
     */
    public static JSONObject getNetworkInfo(Context context) throws JSONException {
        int type = getNetworkType(context);
        return new JSONObject().put("type", type).put("name", TYPE_NAMES[type]);
    }
}
