/*
 * Reduces the active network to two codes, Wi-Fi or other, by asking the system
 * ConnectivityManager.
 */
package com.tencent.gsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备信息
 */
public class DevicesInfo {
    private static final int NETWORK_OTHER = 0;
    private static final int NETWORK_WIFI = 4;

    /**
     * 当前网络状态（NetworkUtils 只区分 Wi-Fi）
     *
     * @return 已连接 Wi-Fi 为 4，其他（移动网络、无网络或无 context）为 0
     */
    public static int getNetworkState(Context context) {
        if (context == null) {
            return NETWORK_OTHER;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so both end as
        // 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A Wi-Fi network that is known but not yet connected still counts as other.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI
                ? NETWORK_WIFI : NETWORK_OTHER;
    }
}
